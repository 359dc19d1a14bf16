/*
 * Stand-in for the drone maker's VirtualStickManager (dji.v5.manager.aircraft.virtualstick), which
 * hands the aircraft's flight control to the app and sends it the app's sticks through native code.
 * Enabling and disabling virtual sticks changes the Aircraft state's plain data (FlightControllerKey.
 * KeyVirtualStickEnabled, the control authority and the reason it changed), which the state
 * listeners hear; the stick positions and advanced-mode control values the app sends are kept as the
 * Aircraft state's virtual sticks (the last values sent). Sticks sent while virtual sticks are not
 * enabled are refused: the aircraft keeps its values and the refusal's SDK error. With no aircraft
 * connected, enabling and disabling fail (DISCONNECTED).
 */
package com.dorsalix.stubs.drone

import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.value.flightcontroller.FlightControlAuthority
import dji.sdk.keyvalue.value.flightcontroller.FlightControlAuthorityChangeReason
import dji.sdk.keyvalue.value.flightcontroller.VirtualStickFlightControlParam
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.DJICommonError
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.virtualstick.IStick
import dji.v5.manager.aircraft.virtualstick.Stick
import dji.v5.manager.aircraft.virtualstick.VirtualStickManager
import dji.v5.manager.aircraft.virtualstick.VirtualStickState
import dji.v5.manager.aircraft.virtualstick.VirtualStickStateListener
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The aircraft's virtual sticks: the last values the app sent while they were enabled. */
class VirtualSticks {
    val listeners = CopyOnWriteArrayList<VirtualStickStateListener>()
    @Volatile var advancedMode = false
    /** Left stick: yaw (horizontal) and throttle (vertical); right stick: roll and pitch. */
    val left = Position()
    val right = Position()
    /** The last advanced-mode control values (velocities), or null. */
    @Volatile var advancedParam: VirtualStickFlightControlParam? = null
    /** The SDK's error for the last sticks refused, or null. */
    @Volatile var refusal: IDJIError? = null

    val enabled get() = Aircraft.get(FlightControllerKey.KeyVirtualStickEnabled) == true

    /** Takes the sticks [change] sets while virtual sticks are enabled, else refuses them. */
    fun take(change: () -> Unit) {
        if (enabled) change() else refusal = DJICommonError.FACTORY.build(DJICommonError.EXECUTION_FAILED)
    }

    inner class Position : IStick {
        @Volatile private var horizontal = 0
        @Volatile private var vertical = 0
        override fun getHorizontalPosition() = horizontal
        override fun getVerticalPosition() = vertical
        override fun setHorizontalPosition(position: Int) = take { horizontal = position.coerceIn(-Stick.MAX_STICK_POSITION_ABS, Stick.MAX_STICK_POSITION_ABS) }
        override fun setVerticalPosition(position: Int) = take { vertical = position.coerceIn(-Stick.MAX_STICK_POSITION_ABS, Stick.MAX_STICK_POSITION_ABS) }
    }
}

@Implements(VirtualStickManager::class, isInAndroidSdk = false)
class ShadowVirtualStickManager {
    private val sticks get() = Aircraft.virtualSticks

    /** The listeners hear the state; the authority's change and its reason when it changed. */
    private fun changed(authorityChanged: Boolean) {
        val authority = Aircraft.get(FlightControllerKey.KeyFlightControlCurrentAuthority) ?: FlightControlAuthority.UNKNOWN
        val state = VirtualStickState(sticks.enabled, authority, sticks.advancedMode)
        sticks.listeners.forEach { listener ->
            listener.onVirtualStickStateUpdate(state)
            if (authorityChanged) listener.onChangeReasonUpdate(FlightControlAuthorityChangeReason.MSDK_REQUEST)
        }
    }

    /** On the app's request the aircraft gives it flight control (MSDK) or hands it back to the remote controller. */
    private fun enable(on: Boolean, callback: CommonCallbacks.CompletionCallback?) {
        if (!Aircraft.connected) return callback?.onFailure(DJICommonError.FACTORY.build(DJICommonError.DISCONNECTED)) ?: Unit
        val authorityChanged = sticks.enabled != on
        Aircraft.set(FlightControllerKey.KeyVirtualStickEnabled, on)
        Aircraft.set(FlightControllerKey.KeyFlightControlCurrentAuthority, if (on) FlightControlAuthority.MSDK else FlightControlAuthority.RC)
        if (authorityChanged) Aircraft.set(FlightControllerKey.KeyFlightControlAuthorityChangeReason, FlightControlAuthorityChangeReason.MSDK_REQUEST)
        changed(authorityChanged)
        callback?.onSuccess()
    }

    @Implementation
    fun enableVirtualStick(callback: CommonCallbacks.CompletionCallback?) = enable(true, callback)

    @Implementation
    fun disableVirtualStick(callback: CommonCallbacks.CompletionCallback?) = enable(false, callback)

    @Implementation
    fun setVirtualStickStateListener(listener: VirtualStickStateListener?) {
        listener?.let { sticks.listeners += it }
    }

    @Implementation
    fun setVirtualStickAdvancedModeEnabled(enabled: Boolean) {
        sticks.advancedMode = enabled
        changed(false)
    }

    /** Taken only in advanced mode, as the SDK sends it only then. */
    @Implementation
    fun sendVirtualStickAdvancedParam(param: VirtualStickFlightControlParam) {
        if (sticks.advancedMode) sticks.take { sticks.advancedParam = param }
    }

    @Implementation
    fun getLeftStick(): IStick = sticks.left

    @Implementation
    fun getRightStick(): IStick = sticks.right
}
