/*
 * Forwards a shutter index to executorContract unchanged, catching and logging any exception under
 * the reducer's tag.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import timber.log.Timber

internal suspend fun TopRightPanelReducer.setShutterIndexLaunchAction(index: Int) {
    runCatching {
        executorContract.setShutterByIndex(index)
    }.onFailure { Timber.tag(TopRightPanelReducer.TAG).e(it, "top-right action failed") }
}
