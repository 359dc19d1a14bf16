/*
 * Adapts the DJI SDK v5 virtual stick manager to the app's AutoflyMovementManager contract.
 * initVirtualStick registers a listener that records the latest stick state and turns each
 * authority change reason into an AutoflyFlightAuthorityChange on the base class flow, so it must
 * run before callers expect those events. setVirtualStickEnable switches the mode on or off. After
 * that, sendVirtualCommand or changeStickValue drive the aircraft, and each reports success at
 * once.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.AutoflyFlightAuthorityChange
import com.dorsalix.icarus.core_models.local.MovementLimits
import com.dorsalix.icarus.core_models.local.VirtualStickData
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMovementManager
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.V5CompletionCallback

import dji.sdk.keyvalue.value.flightcontroller.FlightControlAuthorityChangeReason
import dji.sdk.keyvalue.value.flightcontroller.FlightCoordinateSystem
import dji.sdk.keyvalue.value.flightcontroller.RollPitchControlMode
import dji.sdk.keyvalue.value.flightcontroller.VerticalControlMode
import dji.sdk.keyvalue.value.flightcontroller.VirtualStickFlightControlParam
import dji.sdk.keyvalue.value.flightcontroller.YawControlMode
import dji.v5.manager.aircraft.virtualstick.VirtualStickManager
import dji.v5.manager.aircraft.virtualstick.VirtualStickState
import dji.v5.manager.aircraft.virtualstick.VirtualStickStateListener
import dji.v5.manager.interfaces.IVirtualStickManager

class MovementManager : AutoflyMovementManager() {

    /**
     * Holds the latest state pushed by the SDK listener. It stays null until initVirtualStick has
     * been called and a first update arrives.
     */
    private var currentVirtualStickStateInfo: VirtualStickState? = null

    /**
     * This is a custom getter, so the SDK singleton is looked up on every access rather than
     * cached in a field.
     */
    private val virtualStick: IVirtualStickManager get() = VirtualStickManager.getInstance()

    /**
     * Built anew on each read, always with the same three symmetric min and max pairs.
     */
    override val movementLimits: MovementLimits
        get() = MovementLimits(
            -6.0f,
            6.0f,
            -23f,
            23f,
            -100f,
            100f
        )

    override fun initVirtualStick() {
        virtualStick.setVirtualStickStateListener(object : VirtualStickStateListener {
            override fun onVirtualStickStateUpdate(stickState: VirtualStickState) {
                currentVirtualStickStateInfo = stickState
            }

            override fun onChangeReasonUpdate(reason: FlightControlAuthorityChangeReason) {
                // The first field is true only when the SDK reports MSDK_REQUEST as the reason.
                // The reason's enum name is passed along as text.
                _authorityChangeFlow.tryEmit(
                    AutoflyFlightAuthorityChange(
                        reason == FlightControlAuthorityChangeReason.MSDK_REQUEST,
                        reason.name
                    )
                )
            }
        })
    }

    override fun setVirtualStickEnable(isEnable: Boolean, callback: ((isSuccessful: Boolean) -> Unit)?) {
        if (isEnable) {
            // Advanced mode is applied before enabling, so the session starts with the base class
            // flag in effect. The disable branch leaves this setting untouched.
            virtualStick.setVirtualStickAdvancedModeEnabled(isUsingAdvancedMode)
            // Success means the SDK completed with a null error, and any error maps to false.
            virtualStick.enableVirtualStick(V5CompletionCallback { e ->
                callback?.invoke(e == null)
            })
        } else {
            virtualStick.disableVirtualStick(V5CompletionCallback { e ->
                callback?.invoke(e == null)
            })
        }
    }

    override fun sendVirtualCommand(pitch: Float, roll: Float, yaw: Float, throttle: Float, callback: ((isSuccessful: Boolean) -> Unit)?) {
        // Values pass straight through in pitch, roll, yaw, throttle order. They are sent as
        // velocities, with yaw as an angular velocity, in the aircraft body frame, and nothing
        // clamps them to movementLimits here.
        virtualStick.sendVirtualStickAdvancedParam(
            VirtualStickFlightControlParam(
                pitch.toDouble(),
                roll.toDouble(),
                yaw.toDouble(),
                throttle.toDouble(),
                VerticalControlMode.VELOCITY,
                RollPitchControlMode.VELOCITY,
                YawControlMode.ANGULAR_VELOCITY,
                FlightCoordinateSystem.BODY
            )
        )
        // Reported as successful right after the send call, without any result from the SDK.
        callback?.invoke(true)
    }

    override fun changeStickValue(virtualStickData: VirtualStickData, callback: ((isSuccessful: Boolean) -> Unit)?) {
        // Each axis of both sticks is written directly from the data object. The callback then
        // reports true without any SDK acknowledgement.
        virtualStick.leftStick.horizontalPosition = virtualStickData.leftStickHorizontalPosition
        virtualStick.leftStick.verticalPosition = virtualStickData.leftStickVerticalPosition
        virtualStick.rightStick.horizontalPosition = virtualStickData.rightStickHorizontalPosition
        virtualStick.rightStick.verticalPosition = virtualStickData.rightStickVerticalPosition
        callback?.invoke(true)
    }

    /**
     * Always true for this SDK, whatever the connection or authority state.
     */
    override fun isVirtualStickModeAvailable() = true
}
