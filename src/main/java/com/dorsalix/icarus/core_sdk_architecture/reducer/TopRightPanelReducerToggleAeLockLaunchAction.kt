/*
 * Sets AE lock to the passed target rather than flipping it; failures are logged, not rethrown.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import timber.log.Timber

internal suspend fun TopRightPanelReducer.toggleAeLockLaunchAction(target: Boolean) {
    runCatching {
        executorContract.setAeLockEnabled(target)
    }.onFailure { Timber.tag(TopRightPanelReducer.TAG).e(it, "top-right action failed") }
}
