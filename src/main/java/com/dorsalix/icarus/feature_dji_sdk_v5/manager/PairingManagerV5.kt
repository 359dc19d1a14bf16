/*
 * Drives remote controller pairing through DJIKeyManager and mirrors its progress into the base
 * class state. startPairing sets isPairing and chooses multi-control or plain pairing.
 * listenStatus registers for status updates only once that action calls back. Pairing status then
 * drives state until PAIRED arrives or stopPairing runs, and either one cancels the listeners tied
 * to this object.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.AutoflyPairingState
import com.dorsalix.icarus.core_sdk_architecture.AutoflyPairingManager

import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.RemoteControllerKey
import dji.sdk.keyvalue.value.common.EmptyMsg
import dji.sdk.keyvalue.value.remotecontroller.PairingState

import timber.log.Timber

class PairingManagerV5(private val keyManager: DJIKeyManager) : AutoflyPairingManager() {

    companion object {
        private const val TAG = "PairingManagerV5"
    }

    override fun startPairing() {
        isPairing = true

        // Both reads may be null. The comparison with true below treats a null support flag as
        // unsupported.
        val isMultiControlSupported =
            keyManager.get(RemoteControllerKey.KeyMultiControlIsSupported)
        val multiControlChannel = keyManager.get(RemoteControllerKey.KeyMultiControlChannel)
        Timber.tag(TAG).i("KeyMultiControlIsSupported: $isMultiControlSupported; KeyMultiControlChannel: $multiControlChannel")

        // Multi-control pairing needs both a true support flag and a known channel, otherwise the
        // code falls back to the plain pairing request. In both branches, listening starts in the
        // action callback whatever its result.
        if (isMultiControlSupported == true && multiControlChannel != null) {
            keyManager.action(
                RemoteControllerKey.KeyMultiControlRequestPairing,
                multiControlChannel
            ) {
                Timber.tag(TAG).i("KeyMultiControlRequestPairing: $it")
                listenStatus()
            }
        } else {
            keyManager.action(RemoteControllerKey.KeyRequestPairing, EmptyMsg()) {
                Timber.tag(TAG).i("KeyRequestPairing: $it")
                listenStatus()
            }
        }
    }

    override fun stopPairing() {
        Timber.tag(TAG).i("stopPairing")
        isPairing = false
        // The listeners are cancelled right after the stop action is issued, without waiting for
        // its callback.
        keyManager.action(RemoteControllerKey.KeyStopPairing) {
            Timber.tag(TAG).i("KeyStopPairing: $it")
        }
        stopListenStatus()
    }

    private fun listenStatus() {
        Timber.tag(TAG).i("listenStatus")

        // Every listener is registered with this as owner, the same object that cancelListen
        // receives in stopListenStatus.
        keyManager.listen(RemoteControllerKey.KeyPairingStatus, this) {
            Timber.tag(TAG).i("KeyPairingStatus: ${it?.name}")
            state = it.toAutoflyState()
            // Listening ends on its own once pairing succeeds, after state has already been set to
            // PAIRED.
            if (it == PairingState.PAIRED) stopListenStatus()
        }
        // These two listeners only log values and never change state.
        keyManager.listen(RemoteControllerKey.KeyMultiControlStatus, this) {
            Timber.tag(TAG).i("KeyMultiControlStatus: $it")
        }
        keyManager.listen(FlightControllerKey.KeyConnection, this) {
            Timber.tag(TAG).i("KeyConnection: $it")
        }
    }

    private fun stopListenStatus() {
        Timber.tag(TAG).i("stopListenStatus")
        keyManager.cancelListen(this)
    }

    /**
     * Null, and any SDK value outside the three named cases, becomes UNKNOWN.
     */
    private fun PairingState?.toAutoflyState() = when (this) {
        null -> AutoflyPairingState.UNKNOWN
        PairingState.UNPAIRED -> AutoflyPairingState.UNPAIRED
        PairingState.PAIRING -> AutoflyPairingState.PAIRING
        PairingState.PAIRED -> AutoflyPairingState.PAIRED
        else -> AutoflyPairingState.UNKNOWN
    }
}
