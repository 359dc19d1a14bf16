/*
 * Turns a batch of gimbal movement actions into one speed-rotation command for the gimbal that
 * matches the current camera. move sums a fixed speed per direction into pitch and yaw, and
 * gimbalIndex picks which gimbal receives it.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.ParallelMovements
import com.dorsalix.icarus.core_sdk_architecture.AutoflyGimbalManager
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceGimbalContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract

import dji.sdk.keyvalue.key.GimbalKey
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.sdk.keyvalue.value.gimbal.CtrlInfo
import dji.sdk.keyvalue.value.gimbal.GimbalSpeedRotation

class GimbalManager(
    private val keyManager: DJIKeyManager,
    private val cameraContract: SdkDeviceCameraContract,
    gimbalContract: SdkDeviceGimbalContract,
    executorContract: SdkExecutorContract
) : AutoflyGimbalManager(gimbalContract, executorContract) {

    override fun move(actions: List<ParallelMovements>, callback: ((Boolean) -> Unit)?) {
        var pitch = 0.0
        var yaw = 0.0
        val speed = 8.0
        // distinct keeps a repeated action from doubling the speed; opposite actions cancel, so UP
        // with DOWN gives pitch 0, while UP with RIGHT gives pitch 8 and yaw 8. Other movement
        // types add nothing.
        actions.distinct().forEach { action ->
            when (action) {
                ParallelMovements.GIMBAL_MOVE_UP -> pitch += speed
                ParallelMovements.GIMBAL_MOVE_DOWN -> pitch -= speed
                ParallelMovements.GIMBAL_MOVE_LEFT -> yaw -= speed
                ParallelMovements.GIMBAL_MOVE_RIGHT -> yaw += speed
                else -> {}
            }
        }
        // Roll is always 0; the callback reports true only when the action result is exactly true,
        // so a null result counts as failure.
        keyManager.action(
            GimbalKey.KeyRotateBySpeed,
            GimbalSpeedRotation(pitch, yaw, 0.0, CtrlInfo()),
            gimbalIndex,
            { callback?.invoke(it == true) }
        )
    }

    /**
     * Recomputed on each access: the camera index is used as a position in ComponentIndexType
     * entries, and a null camera or an index with no entry falls back to LEFT_OR_MAIN.
     */
    private val gimbalIndex: ComponentIndexType
        get() = cameraContract.currentCamera?.toInt()?.run { ComponentIndexType.entries.getOrNull(this) }
            ?: ComponentIndexType.LEFT_OR_MAIN
}
