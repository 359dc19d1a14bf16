package com.dorsalix.icarus.app_dji_v5.ui

import kotlinx.coroutines.flow.FlowCollector

/** Error handler for a Boolean flow that swallows the upstream error. */
internal class AutoflyFragmentBooleanCatch {
    /**
     * Emits nothing, so the flow completes quietly instead of throwing.
     */
    suspend operator fun invoke(collector: FlowCollector<Boolean>, e: Throwable) {
    }
}
