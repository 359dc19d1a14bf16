/*
 * Launches the not-synced file filter in the given scope with an exception handler that sets the
 * shared result to null on failure, then suspends until the launch ends.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SafeLaunchWithRetry(
    private val result: Ref.ObjectRef<Any?>,
    private val i: Int,
    private val manager: AutoflyUploadMediaManager,
    private val files: List<MediaFile>
) {
    suspend fun run(scope: CoroutineScope) {
        val exceptionHandler = SafeLaunchExceptionHandler(CoroutineExceptionHandler.Key, result, i)
        val nullResultFilter = SafeLaunchFileFilter(result, manager, files)
        // join makes the caller read result only after the launched filter has completed or
        // failed.
        scope.launch(exceptionHandler) {
            nullResultFilter.invoke(this)
        }.join()
    }
}
