/*
 * Coroutine exception handler registered under the CoroutineExceptionHandler key that logs each
 * exception it receives, with its stack trace and message, under the AFLLogsCleaner tag;
 * clearOldDataBaseOnFileSystem installs it on its launched work.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

internal class ClearOldFileSystemExceptionHandler(CoroutineExceptionHandler: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.tag("AFLLogsCleaner").e(exception, "clearOldDataBaseOnFileSystem: error while cleaning old AFL files: ${exception.message}")
    }
}
