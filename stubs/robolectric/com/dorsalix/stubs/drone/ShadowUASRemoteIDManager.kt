/*
 * Stand-in for the drone maker's UASRemoteIDManager (dji.v5.manager.aircraft.uas), whose Remote ID
 * settings live on the aircraft and go there through native code: the area strategy, registration
 * numbers, electronic ID and real-name tag are kept in the Aircraft state (remoteId). The registration
 * numbers' listeners are told, as they are added and as a number is stored, whether the aircraft holds
 * one (imported); the plain aircraft reports no other Remote ID status changes, so those listeners are
 * told nothing. The real-name sync asks an authority's server, which can't be had here: it fails.
 */
package com.dorsalix.stubs.drone

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.DJICommonError
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.uas.AreaStrategy
import dji.v5.manager.aircraft.uas.CClassStatusListener
import dji.v5.manager.aircraft.uas.ElectronicIDStatusListener
import dji.v5.manager.aircraft.uas.OperatorRegistrationNumberStatusListener
import dji.v5.manager.aircraft.uas.RealNameRegistrationStatusListener
import dji.v5.manager.aircraft.uas.OperatorRegistrationNumberStatus
import dji.v5.manager.aircraft.uas.UARegistrationNumberStatus
import dji.v5.manager.aircraft.uas.UARegistrationNumberStatusListener
import dji.v5.manager.aircraft.uas.UASRemoteIDManager
import dji.v5.manager.aircraft.uas.UASRemoteIDStatus
import dji.v5.manager.aircraft.uas.UASRemoteIDStatusListener
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

@Implements(UASRemoteIDManager::class, isInAndroidSdk = false)
class ShadowUASRemoteIDManager {
    private val uaNumberListeners = CopyOnWriteArrayList<UARegistrationNumberStatusListener>()
    private val operatorNumberListeners = CopyOnWriteArrayList<OperatorRegistrationNumberStatusListener>()

    private fun imported(name: String) = !(Aircraft.remoteId[name] as String?).isNullOrBlank()

    private fun tellNumbers() {
        val ua = UARegistrationNumberStatus().also { ReflectionHelpers.setField(it, "isUARegistrationNumberImport", imported("ua")) }
        uaNumberListeners.forEach { it.onUpdate(ua) }
        val operator = OperatorRegistrationNumberStatus().setOperatorRegistrationNumberImport(imported("operator"))
        operatorNumberListeners.forEach { it.onUpdate(operator) }
    }

    private fun failure(code: String) = DJICommonError.FACTORY.build(code)

    private fun store(name: String, value: Any, callback: CommonCallbacks.CompletionCallback?) {
        if (!Aircraft.connected) return callback?.onFailure(failure(DJICommonError.DISCONNECTED)) ?: Unit
        Aircraft.remoteId[name] = value
        callback?.onSuccess()
        tellNumbers()
    }

    private fun read(name: String, callback: CommonCallbacks.CompletionCallbackWithParam<String>?) {
        if (!Aircraft.connected) return callback?.onFailure(failure(DJICommonError.DISCONNECTED)) ?: Unit
        callback?.onSuccess(Aircraft.remoteId[name] as String? ?: "")
    }

    @Implementation
    fun setUASRemoteIDAreaStrategy(strategy: AreaStrategy): IDJIError? {
        Aircraft.remoteId["strategy"] = strategy
        return null
    }

    @Implementation
    fun getUASRemoteIDStatus(): UASRemoteIDStatus = UASRemoteIDStatus()

    @Implementation
    fun setUARegistrationNumber(number: String, callback: CommonCallbacks.CompletionCallback?) = store("ua", number, callback)

    @Implementation
    fun getUARegistrationNumber(callback: CommonCallbacks.CompletionCallbackWithParam<String>?) = read("ua", callback)

    @Implementation
    fun setOperatorRegistrationNumber(number: String, callback: CommonCallbacks.CompletionCallback?) = store("operator", number, callback)

    @Implementation
    fun getOperatorRegistrationNumber(callback: CommonCallbacks.CompletionCallbackWithParam<String>?) = read("operator", callback)

    @Implementation
    fun setElectronicIDEnabled(enabled: Boolean, callback: CommonCallbacks.CompletionCallback?) = store("electronicId", enabled, callback)

    @Implementation
    fun setRealNameTag(tag: String, callback: CommonCallbacks.CompletionCallback?) = store("realNameTag", tag, callback)

    @Implementation
    fun getRealNameTag(callback: CommonCallbacks.CompletionCallbackWithParam<String>?) = read("realNameTag", callback)

    @Implementation
    fun updateRealNameRegistrationStateFromUOM(callback: CommonCallbacks.CompletionCallback?) =
        callback?.onFailure(failure(DJICommonError.EXECUTION_FAILED))

    /**
     * Listeners given here are dropped and never called, unlike the SDK, which keeps them to
     * report Remote ID status changes.
     */
    @Implementation
    fun addUASRemoteIDStatusListener(listener: UASRemoteIDStatusListener) = Unit

    @Implementation
    fun clearUASRemoteIDStatusListener() = Unit

    @Implementation
    fun addUARegistrationNumberStatusListener(listener: UARegistrationNumberStatusListener) {
        uaNumberListeners += listener
        if (Aircraft.connected) tellNumbers()
    }

    @Implementation
    fun clearAllUARegistrationNumberStatusListener() = uaNumberListeners.clear()

    @Implementation
    fun addOperatorRegistrationNumberStatusListener(listener: OperatorRegistrationNumberStatusListener) {
        operatorNumberListeners += listener
        if (Aircraft.connected) tellNumbers()
    }

    @Implementation
    fun clearAllOperatorRegistrationNumberStatusListener() = operatorNumberListeners.clear()

    @Implementation
    fun addCClassStatusListener(listener: CClassStatusListener) = Unit

    @Implementation
    fun clearAllCClassStatusListener() = Unit

    @Implementation
    fun addElectronicIDStatusListener(listener: ElectronicIDStatusListener) = Unit

    @Implementation
    fun clearAllElectronicIDStatusListener() = Unit

    @Implementation
    fun addRealNameRegistrationStatusListener(listener: RealNameRegistrationStatusListener) = Unit

    @Implementation
    fun clearAllRealNameRegistrationStatusListener() = Unit
}
