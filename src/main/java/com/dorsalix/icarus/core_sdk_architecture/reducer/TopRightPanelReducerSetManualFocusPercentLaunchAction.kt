/*
 * Sends a manual focus percent, clamped to 0..100 so 150 becomes 100, logging any failure instead
 * of throwing.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import timber.log.Timber

internal suspend fun TopRightPanelReducer.setManualFocusPercentLaunchAction(percent: Int) {
    runCatching {
        executorContract.setManualFocusPercent(percent.coerceIn(0, 100))
    }.onFailure { Timber.tag(TopRightPanelReducer.TAG).e(it, "top-right action failed") }
}
