/*
 * Defers setting ISO by index into a suspend lambda; the index is passed through as given, and any
 * thrown error is only logged.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import timber.log.Timber

object SetIsoIndexAction {
    operator fun invoke(reducer: TopRightPanelReducer, index: Int): suspend () -> Unit =
        suspend {
            try {
                reducer.executorContract.setIsoByIndex(index)
            } catch (t: Throwable) {
                Timber.tag(TopRightPanelReducer.TAG).e(t, "top-right action failed")
            }
        }
}
