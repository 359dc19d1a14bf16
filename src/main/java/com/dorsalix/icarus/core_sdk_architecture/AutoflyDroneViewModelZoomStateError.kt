/*
 * Lets a FocalZoomState flow end normally after an upstream exception, emitting nothing and
 * passing no error downstream.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.FocalZoomState
import kotlinx.coroutines.flow.FlowCollector

// Ignores errors of the flow.
internal class AutoflyDroneViewModelZoomStateError : suspend (FlowCollector<FocalZoomState>, Throwable) ->
        kotlin.Unit {
    override suspend fun invoke(collector: FlowCollector<FocalZoomState>, e: Throwable) {}
}
