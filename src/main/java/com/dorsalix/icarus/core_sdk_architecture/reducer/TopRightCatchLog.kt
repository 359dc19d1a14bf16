package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Handler for upstream errors of the top-right panel flows: logs the error as a
 * warning and does not rethrow it.
 */
object TopRightCatchLog {

    /**
     * Emits nothing and does not rethrow, so a flow using this as its catch handler completes
     * normally after the error.
     */
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") collector: FlowCollector<Any?>, e: Throwable) {
        Timber.tag(TopRightPanelReducer.TAG).w(e, "top-right flow error")
    }
}
