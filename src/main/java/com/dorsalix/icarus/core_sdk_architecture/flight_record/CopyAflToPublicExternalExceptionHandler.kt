/*
 * Exception-handler context element, keyed by the caller, for failures while copying AFL files to
 * public external storage.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

class CopyAflToPublicExternalExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Logs a fixed message under the AFLManager tag; the throwable itself is not written.
     */
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) = Timber.tag("AFLManager").e("Error copying AFL files to public external storage")
}
