/*
 * Reads the remote controller's left and right stick positions through the injected key manager
 * and wraps each axis pair in an AutoflyStickState. Each getter has no backing field, so every
 * access queries the key manager again.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.AutoflyStickState
import com.dorsalix.icarus.core_sdk_architecture.AutoflyHardwareManager

import dji.sdk.keyvalue.key.RemoteControllerKey

/**
 * DJI-backed implementation of [AutoflyHardwareManager]. Reads remote-controller stick positions.
 */
internal class HardwareManagerV5(private val keyManager: DJIKeyManager) : BaseManager(),
    AutoflyHardwareManager {

    override val leftStickState: AutoflyStickState?
        get() {
            val vertical = keyManager.get(RemoteControllerKey.KeyStickLeftVertical)
            val horizontal = keyManager.get(RemoteControllerKey.KeyStickLeftHorizontal)
            // Both axes must be present: if either read is null, the whole stick reports null
            // rather than a half-filled state.
            if (vertical != null && horizontal != null) {
                return AutoflyStickState(vertical, horizontal)
            }
            return null
        }

    /**
     * Same rule as the left stick, using the right-stick keys.
     */
    override val rightStickState: AutoflyStickState?
        get() {
            val vertical = keyManager.get(RemoteControllerKey.KeyStickRightVertical)
            val horizontal = keyManager.get(RemoteControllerKey.KeyStickRightHorizontal)
            if (vertical != null && horizontal != null) {
                return AutoflyStickState(vertical, horizontal)
            }
            return null
        }
}
