/*
 * Wraps a focus-mode change in a suspend lambda that logs failures instead of throwing them.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import timber.log.Timber

object CycleFocusModeAction {
    operator fun invoke(reducer: TopRightPanelReducer, next: AutoflyFocusMode): suspend () -> Unit =
        suspend {
            try {
                // Nothing runs until the caller invokes the returned lambda.
                reducer.executorContract.setFocusMode(next)
            } catch (t: Throwable) {
                Timber.tag(TopRightPanelReducer.TAG).e(t, "top-right action failed")
            }
        }
}
