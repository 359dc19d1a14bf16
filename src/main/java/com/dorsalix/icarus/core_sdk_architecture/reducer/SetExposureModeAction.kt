/*
 * Returns a suspend lambda that applies the given exposure mode via the reducer's executor
 * contract.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyExposureMode
import timber.log.Timber

object SetExposureModeAction {
    operator fun invoke(reducer: TopRightPanelReducer, mode: AutoflyExposureMode): suspend () -> Unit =
        suspend {
            try {
                reducer.executorContract.setExposureMode(mode)
            } catch (t: Throwable) {
                // The lambda then completes normally, so callers see no failure.
                Timber.tag(TopRightPanelReducer.TAG).e(t, "top-right action failed")
            }
        }
}
