package com.dorsalix.icarus.core_streaming

import com.dorsalix.icarus.core_models.local.StreamStats

import kotlinx.coroutines.flow.FlowCollector

internal class InitCatchBlock {
        /**
         * Emits nothing, so a failing stats flow simply ends without a value.
         */
        suspend operator fun FlowCollector<StreamStats>.invoke(e: Throwable) {
                // errors of the stats flow are ignored
        }
}
