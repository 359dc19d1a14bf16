/*
 * Wraps a gimbal contract and an executor contract into one manager. Attitude, mode and heading
 * are read straight from the gimbal contract as current values or flows. Every movement, reset and
 * mode change goes through suspend calls on the executor. The pitch toggle keeps a private flag
 * between calls, so it can still alternate when there is no attitude reading.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.findClosest
import com.dorsalix.icarus.core_models.local.AutoflyAttitude
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMode
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMoveType
import com.dorsalix.icarus.core_models.local.ParallelMovements
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceGimbalContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

abstract class AutoflyGimbalManager(
    private val gimbalContract: SdkDeviceGimbalContract,
    private val executorContract: SdkExecutorContract
) : BaseManager() {

    abstract fun move(actions: List<ParallelMovements>, callback: ((Boolean) -> Unit)? = null)

    val attitude: AutoflyAttitude? get() = gimbalContract.attitude
    val attitudeFlow: StateFlow<AutoflyAttitude?> = gimbalContract.attitudeFlow

    val gimbalMode get() = gimbalContract.mode
    val gimbalModeFlow: StateFlow<AutoflyGimbalMode?> = gimbalContract.modeFlow

    val gimbalHeadingRelativeAircraft get() = gimbalContract.headingRelativeToAircraft
    val gimbalHeading360 get() = gimbalContract.heading360
    val gimbalHeadingFlow360: Flow<Double?> = gimbalContract.heading360Flow

    /**
     * Sends an absolute pitch over 0.25 s with yaw 0. It passes the current roll through so only
     * pitch changes, and roll falls back to 0.0 when attitude is null.
     */
    suspend fun movePitchToAngle(angle: Double) =
        executorContract.moveGimbal(
            pitchDeg = angle,
            rollDeg = attitude?.roll ?: 0.0,
            yawDeg = 0.0,
            moveType = AutoflyGimbalMoveType.ABSOLUTE_ANGLE,
            durationSeconds = 0.25
        )

    suspend fun resetGimbal() =
        executorContract.resetGimbal()

    suspend fun setGimbalMode(mode: AutoflyGimbalMode) =
        executorContract.setGimbalMode(mode)

    private var lastPitchChangedTo0 = false

    // Toggles the gimbal pitch between level (0°) and straight down (-90°).
    suspend fun movePitch0Or90(): Boolean {
        val pitch = attitude?.pitch
        if (pitch == null) {
            // With no reading, the last target decides: the first call goes to 0 because the flag
            // starts false, the next goes to -90, and so on. The flag flips even when the move
            // fails.
            val newPitch = if (lastPitchChangedTo0) -90.0 else 0.0
            val result = movePitchToAngle(newPitch)
            lastPitchChangedTo0 = lastPitchChangedTo0.not()
            return result
        }

        val possible = listOf(0, -90)
        // A null from findClosest returns false without moving. A result of 0 sends the gimbal to
        // -90, and any other result sends it to 0.
        val new = possible.findClosest(pitch.toInt()) ?: return false

        val changeTo = if (new == 0) -90.0 else 0.0
        val result = movePitchToAngle(changeTo)
        lastPitchChangedTo0 = changeTo == 0.0
        return result
    }
}
