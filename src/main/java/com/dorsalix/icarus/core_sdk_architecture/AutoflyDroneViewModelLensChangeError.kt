/*
 * Handles a failing AutoflyCameraVideoStreamSource flow by emitting nothing and rethrowing
 * nothing. The lens stream then ends with its last delivered source.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import kotlinx.coroutines.flow.FlowCollector

// Ignores errors of the flow.
internal class AutoflyDroneViewModelLensChangeError : suspend (FlowCollector<AutoflyCameraVideoStreamSource>, Throwable) ->
        kotlin.Unit {
    override suspend fun invoke(collector: FlowCollector<AutoflyCameraVideoStreamSource>, e: Throwable) {}
}
