/*
 * Returns a suspend lambda that, when invoked, sets the aperture by index via the reducer's
 * executor contract; failures are logged, not rethrown.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import timber.log.Timber

object SetApertureIndexAction {
    operator fun invoke(reducer: TopRightPanelReducer, index: Int): suspend () -> Unit =
        suspend {
            try {
                reducer.executorContract.setApertureByIndex(index)
            } catch (t: Throwable) {
                Timber.tag(TopRightPanelReducer.TAG).e(t, "top-right action failed")
            }
        }
}
