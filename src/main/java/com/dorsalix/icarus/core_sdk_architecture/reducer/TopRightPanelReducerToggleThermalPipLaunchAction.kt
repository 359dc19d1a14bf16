/*
 * Toggles thermal PIP mode through executorContract; any exception is caught and logged, not
 * thrown.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import timber.log.Timber

internal suspend fun TopRightPanelReducer.toggleThermalPipLaunchAction() {
    runCatching {
        executorContract.toggleThermalPipMode()
    }.onFailure { Timber.tag(TopRightPanelReducer.TAG).e(it, "top-right action failed") }
}
