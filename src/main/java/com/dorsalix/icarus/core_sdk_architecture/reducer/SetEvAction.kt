/*
 * Sets exposure compensation by index through the executor; failures are only logged.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

internal suspend fun VideoReducer.setEvAction(index: Int) = launchAction {
    executorContract.setExposureCompensationByIndex(index)
}
