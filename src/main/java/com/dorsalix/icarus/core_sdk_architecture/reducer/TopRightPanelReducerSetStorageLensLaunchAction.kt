/*
 * Turns one storage lens source on or off through executorContract; a thrown error is logged, not
 * passed back to the caller.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import timber.log.Timber

internal suspend fun TopRightPanelReducer.setStorageLensLaunchAction(
    source: AutoflyStorageLensSource,
    isOn: Boolean,
) {
    runCatching {
        executorContract.setStorageLens(source, isOn)
    }.onFailure { Timber.tag(TopRightPanelReducer.TAG).e(it, "top-right action failed") }
}
