package com.dorsalix.icarus.core_sdk_architecture.reducer

/**
 * If stopping fails, the error is only logged and the caller gets none.
 */
internal suspend fun VideoReducer.stopGimbalAction() = launchAction {
    // Zero speed on both axes stops the gimbal.
    executorContract.rotateGimbalBySpeed(0.0, 0.0)
}
