/*
 * TimeIntervalRecordsLauncher installs this handler on its load job, so if
 * TimeIntervalRecordsLoader throws, the caller reads null after join instead of records.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

class TimeIntervalExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val result: Ref.ObjectRef<Any?>,
    private val i: Int
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    // A failed load clears the result.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        result.element = null
    }
}
