package com.dorsalix.icarus.core_streaming

import com.dorsalix.icarus.core_models.local.StreamStats

import kotlinx.coroutines.flow.FlowCollector

internal class InitCatchBlock {
        context(FlowCollector<StreamStats>)
        /**
         * Emits nothing, so a failing stats flow simply ends without a value.
         */
        suspend operator fun invoke(e: Throwable) {
                // errors of the stats flow are ignored
        }
}
