/*
 * Drives the aircraft's return-to-home features through the injected key manager. Listeners for
 * landing confirmation and go-home status are registered together and removed together, keyed by
 * this instance. The go-home, cancel and home-point calls each turn the SDK's completion result
 * into a single Boolean for the optional callback.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_sdk_architecture.AutoflyGoHomeManager
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toLocation2D

import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.value.common.EmptyMsg

import timber.log.Timber

/**
 * DJI-backed implementation of [AutoflyGoHomeManager]. Listens to landing-confirmation state, starts
 * and cancels Go-Home, and sets the home point relative to the aircraft or a given coordinate.
 */
class HomeManager(private val keyManager: DJIKeyManager) : AutoflyGoHomeManager() {

    /**
     * Both listeners are registered with this instance as owner, so stopListeners can remove them
     * in one cancelListen call.
     */
    override fun initListeners() {
        keyManager.listen(FlightControllerKey.KeyIsLandingConfirmationNeeded, this) { isLandingConfirmationNeeded ->
            Timber.tag(TAG).i("KeyIsLandingConfirmationNeeded = $isLandingConfirmationNeeded")
            // A null value from the SDK counts as no confirmation needed.
            landingConfirmNeed = isLandingConfirmationNeeded ?: false
        }

        // Go-home status is only logged; no state is kept from it.
        keyManager.listen(FlightControllerKey.KeyGoHomeStatus, this) { goHomeStatus ->
            Timber.tag(TAG).i("KeyGoHomeStatus = ${goHomeStatus?.name}")
        }
    }

    override fun stopListeners() {
        keyManager.cancelListen(this)
    }

    /**
     * The callback gets true only when the action completes with a null error.
     */
    override fun goHome(callback: ((Boolean) -> Unit)?) {
        keyManager.action(FlightControllerKey.KeyStartGoHome) { djiError ->
            callback?.invoke(djiError == null)
        }
    }

    override fun cancelGoHome(callback: ((Boolean) -> Unit)?) {
        keyManager.action(FlightControllerKey.KeyStopGoHome) { djiError ->
            callback?.invoke(djiError == null)
        }
    }

    override fun setHomeLocationCurrentAircraftLocation(callback: ((Boolean) -> Unit)?) {
        // Unlike the other actions, this one sends an EmptyMsg and receives a result value. Only
        // an explicit true counts as success, so a null or false result reports failure.
        keyManager.action(FlightControllerKey.KeyHomeLocationUsingCurrentAircraftLocation, EmptyMsg()) { success ->
            callback?.invoke(success == true)
        }
    }

    /**
     * The home point becomes the supplied coordinate, converted to the SDK's 2D location type
     * before it is written.
     */
    override fun setHomeLocationCurrentRCLocation(location: AutoflyLocationCoordinate2D, callback: ((Boolean) -> Unit)?) {
        keyManager.set(FlightControllerKey.KeyHomeLocation, location.toLocation2D()) { djiError ->
            callback?.invoke(djiError == null)
        }
    }
}
