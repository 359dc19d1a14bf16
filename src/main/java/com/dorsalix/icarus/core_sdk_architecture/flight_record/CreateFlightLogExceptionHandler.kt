/*
 * Exception-handler context element, keyed by the caller, that logs failures of flight-log
 * creation under the AFLManager tag.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

class CreateFlightLogExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // A throwable without a message is logged with the text "null" through string
        // interpolation.
        Timber.tag("AFLManager").e("Error at createFlightLog: ${exception.message}")
    }
}
