package com.dorsalix.icarus.core_streaming

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

// Function to stop the stream
suspend fun CoroutineScope.stopStreamRetryBlock(result: Ref.ObjectRef<Unit?>, manager: AutoflyBaseStreamManager) {
    // A missing native client also stores null, so callers cannot tell it apart from a failed
    // stop.
    launch(context = StopStreamExceptionHandler(result)) {
            // when we are ready to stop, we will call the stopStreaming() method on the native client
            manager.nativeClient?.let {
                result.element = it.stopStreaming()
            } ?: run { result.element = null }
    }.join()
}
