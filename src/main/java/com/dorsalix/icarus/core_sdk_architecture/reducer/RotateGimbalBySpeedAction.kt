/*
 * Passes yaw and pitchSpeed to the executor's speed-based gimbal rotation; failures are only
 * logged.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

internal suspend fun VideoReducer.rotateGimbalBySpeedAction(yaw: Double, pitchSpeed: Double) = launchAction {
    executorContract.rotateGimbalBySpeed(yaw, pitchSpeed)
}
