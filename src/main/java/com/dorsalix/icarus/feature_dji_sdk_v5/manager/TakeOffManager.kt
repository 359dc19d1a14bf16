/*
 * Maps the autofly take-off and landing operations onto DJI flight-controller and flight-assistant
 * keys through the shared DJIKeyManager. Most methods issue a single get, action or set and report
 * success as the absence of an error. The callbacks are optional except in isLanding.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_sdk_architecture.AutoflyTakeOffManager
import dji.sdk.keyvalue.key.FlightAssistantKey
import dji.sdk.keyvalue.key.FlightControllerKey

class TakeOffManager(
    private val keyManager: DJIKeyManager
) : AutoflyTakeOffManager() {

    override fun isLanding(callback: (Boolean) -> Unit) {
        // A null reading, meaning no value was returned, is reported as not landing.
        keyManager.get(FlightControllerKey.KeyIsInLandingMode) { isInLanding ->
            callback.invoke(isInLanding ?: false)
        }
    }

    override fun takeOff(callback: ((success: Boolean) -> Unit)?) {
        keyManager.action(FlightControllerKey.KeyStartTakeoff) { error ->
            callback?.invoke(error == null)
        }
    }

    override fun land(callback: ((success: Boolean) -> Unit)?) {
        keyManager.action(FlightControllerKey.KeyStartAutoLanding) { error ->
            callback?.invoke(error == null)
        }
    }

    override fun confirmLanding(callback: ((success: Boolean) -> Unit)?) {
        // Both confirm actions are sent one after the other, and the callback runs once:
        // success if either action succeeded.
        keyManager.action(FlightControllerKey.KeyConfirmLanding) { error ->
            val confirmed = error == null
            // The force confirm is sent only after the normal confirm has replied, and it is sent
            // even when that confirm succeeded. For example, an error on the first action and none
            // on the second still reports true.
            keyManager.action(FlightControllerKey.KeyConfirmForceLanding) { forceError ->
                callback?.invoke(confirmed || forceError == null)
            }
        }
    }

    override fun cancelLanding(callback: ((success: Boolean) -> Unit)?) {
        keyManager.action(FlightControllerKey.KeyStopAutoLanding) { error ->
            callback?.invoke(error == null)
        }
    }

    override fun enableLandingProtection(enable: Boolean, callback: ((success: Boolean) -> Unit)?) {
        // The enable flag is written as is, so the same call turns landing protection on or off.
        keyManager.set(FlightAssistantKey.KeyLandingProtectionEnabled, enable) { error ->
            callback?.invoke(error == null)
        }
    }
}
