/*
 * Turns remote-controller key updates from DJIKeyManager into button and stick events on flows
 * inherited from AutoflyRCButtonsMappingManager. startListeningRCButtonsEvents registers every
 * listener with this instance as holder, so stopListeningRCButtonsEvents removes them all with one
 * cancelListen call. Events go out through tryEmit, which does not suspend, so these SDK callbacks
 * never block.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.core_sdk_architecture.AutoflyRCButtonsMappingManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager

import dji.sdk.keyvalue.key.RemoteControllerKey
import dji.sdk.keyvalue.value.remotecontroller.RemoteControllerType

class CustomizeButtonsManager(
    private val keyManager: DJIKeyManager,
    userConfigManager: UserConfigManager
) : AutoflyRCButtonsMappingManager(userConfigManager) {

    /**
     * Reads the controller type synchronously. A null type, such as when none is reported yet,
     * returns false, and only the RC Plus and RC Plus 2 models count as having L/R buttons.
     */
    override fun isLRButtonsAvailable(): Boolean {
        val type = keyManager.get(RemoteControllerKey.KeyRemoteControllerType)
        return type == RemoteControllerType.DJI_RC_PLUS || type == RemoteControllerType.DJI_RC_PLUS_2
    }

    override fun startListeningRCButtonsEvents() {
        // Only a true (pressed) value emits. False (released) and null updates are ignored, so one
        // press and release gives a single C1 event.
        keyManager.listen(RemoteControllerKey.KeyCustomButton1Down, this) {
            if (it == true) {
                rcButtonEventFlow.tryEmit(AutoflyRCButtonEvent.C1)
            }
        }

        keyManager.listen(RemoteControllerKey.KeyCustomButton2Down, this) {
            if (it == true) {
                rcButtonEventFlow.tryEmit(AutoflyRCButtonEvent.C2)
            }
        }

        keyManager.listen(RemoteControllerKey.KeyCustomButton3Down, this) {
            if (it == true) {
                rcButtonEventFlow.tryEmit(AutoflyRCButtonEvent.C3)
            }
        }

        // The when takes the first true flag in this order, so a status with middle and up both
        // set emits only FIVE_D_PRESS. A null or all-false status emits nothing.
        keyManager.listen(RemoteControllerKey.KeyFiveDimensionPressedStatus, this) {
            when {
                it?.middlePressed == true -> rcButtonEventFlow.tryEmit(
                    AutoflyRCButtonEvent.FIVE_D_PRESS
                )
                it?.upwards == true -> rcButtonEventFlow.tryEmit(AutoflyRCButtonEvent.FIVE_D_UP)
                it?.downwards == true -> rcButtonEventFlow.tryEmit(AutoflyRCButtonEvent.FIVE_D_DOWN)
                it?.rightwards == true -> rcButtonEventFlow.tryEmit(AutoflyRCButtonEvent.FIVE_D_RIGHT)
                it?.leftwards == true -> rcButtonEventFlow.tryEmit(AutoflyRCButtonEvent.FIVE_D_LEFT)
            }
        }

        // All four stick axes share one handler, so the flows carry no record of which axis or
        // stick moved.
        keyManager.listen(RemoteControllerKey.KeyStickLeftHorizontal, this) {
            onStickPosition(it)
        }
        keyManager.listen(RemoteControllerKey.KeyStickLeftVertical, this) {
            onStickPosition(it)
        }
        keyManager.listen(RemoteControllerKey.KeyStickRightHorizontal, this) {
            onStickPosition(it)
        }
        keyManager.listen(RemoteControllerKey.KeyStickRightVertical, this) {
            onStickPosition(it)
        }
    }

    /**
     * Zero counts as centred and null as unknown, and neither emits. For example, a value of -200
     * on any axis emits Unit and then -200.
     */
    private fun onStickPosition(position: Int?) {
        if (position != null && position != 0) {
            _stickMovedEventFlow.tryEmit(Unit)
            _stickPositionFlow.tryEmit(position)
        }
    }

    /**
     * Drops every listener on any key registered with this as holder, which covers all the
     * listeners added in startListeningRCButtonsEvents.
     */
    override fun stopListeningRCButtonsEvents() {
        keyManager.cancelListen(this)
    }
}
