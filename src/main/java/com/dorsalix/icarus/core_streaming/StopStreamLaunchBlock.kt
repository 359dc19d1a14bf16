package com.dorsalix.icarus.core_streaming

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

// Function to stop the stream
suspend fun CoroutineScope.stopStreamLaunchBlock(result: Ref.ObjectRef<Unit?>, manager: AutoflyBaseStreamManager) {
    // Joining suspends the caller until the stop finishes, so result is filled on return; a
    // missing client stores null.
    launch(context = StopStreamExceptionHandler(result)) {
        // when we are ready to stop, we will call the stopStreaming() method on the native client
        result.element = manager.nativeClient?.stopStreaming()
    }.join()
}
