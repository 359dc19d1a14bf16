/*
 * Drives the DJI spotlight mission and exposes its state as a flow. SDK listeners feed two flows:
 * _rawState mirrors the raw SDK state, and _stateFlow holds isExecuting and the supported target
 * types. Each start method builds a SpotLightTarget from an index, a rectangle or a location, then
 * goes through ensureModeThenConfirm. That method enters spotlight mode if needed, sends the
 * target, waits for a confirm or spotlight state and confirms when asked. awaitCallback turns each
 * SDK completion callback into a suspending call, and startListening must run first because the
 * confirmation wait only sees states delivered to the info listener.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import dji.v5.manager.intelligent.spotlight.SportLightState
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.AutoflyRectF
import com.dorsalix.icarus.core_models.local.AutoflySpotlightState
import com.dorsalix.icarus.core_sdk_architecture.AutoflySpotlightDataProvider
import dji.sdk.keyvalue.value.common.DoubleRect
import dji.sdk.keyvalue.value.common.LocationCoordinate3D
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.intelligent.IMissionCapabilityListener
import dji.v5.manager.intelligent.IMissionInfoListener
import dji.v5.manager.intelligent.IntelligentFlightManager
import dji.v5.manager.intelligent.TargetType
import dji.v5.manager.intelligent.spotlight.ISpotLightManager
import dji.v5.manager.intelligent.spotlight.SpotLightCapability
import dji.v5.manager.intelligent.spotlight.SpotLightInfo
import dji.v5.manager.intelligent.spotlight.SpotLightTarget
import dji.v5.manager.interfaces.IIntelligentFlightManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import timber.log.Timber

/**
 * WAIT_TO_SELECT, WAIT_TO_CONFIRM and SPOTLIGHT count as in mode. Every other state returns false,
 * which makes ensureModeThenConfirm enter the mode first.
 */
private fun SportLightState.isInMode(): Boolean = when (this) {
    SportLightState.WAIT_TO_SELECT,
    SportLightState.WAIT_TO_CONFIRM,
        -> true

    SportLightState.SPOTLIGHT,
    -> true

    else -> false

}

class SpotlightDataProviderV5 : AutoflySpotlightDataProvider {

    /**
     * Public state built from listener updates. It is kept separate from _rawState, which drives
     * the internal waits.
     */
    private val _stateFlow = MutableStateFlow(AutoflySpotlightState())
    override val stateFlow: Flow<AutoflySpotlightState> = _stateFlow.asStateFlow()

    override val state: AutoflySpotlightState
        get() = _stateFlow.value

    /**
     * Looked up on each access, so a manager that appears later is picked up. Returns null when
     * the SDK has none.
     */
    private val intelligentFlightManager: IIntelligentFlightManager?
        get() = IntelligentFlightManager.getInstance()

    private val spotLightManager: ISpotLightManager?
        get() = intelligentFlightManager?.spotLightManager

    private val spotlightInfoListener = object : IMissionInfoListener<SpotLightInfo, SpotLightTarget> {
        override fun onMissionInfoUpdate(info: SpotLightInfo) {
            // Feeds the raw state that ensureModeThenConfirm waits on.
            _rawState.value = info.state
            // A non-zero desired circle radius keeps isExecuting false even while the raw state is
            // SPOTLIGHT.
            _stateFlow.update { it.copy(isExecuting = info.state == SportLightState.SPOTLIGHT && info.desiredCircleRadius == 0.0) }
            Timber.tag(TAG).d("onMissionInfoUpdate: state=${info.state}; ${info.mode}; ${info.desiredCircleRadius}; ${info.surroundState}; ${info.exitReason} ")
        }

        override fun onMissionTargetUpdate(target: SpotLightTarget) {
            Timber.tag(TAG).d("onMissionTargetUpdate: type=${target.targetType}; location=${target.targetLocation}; rect=${target.targetRect}")
        }
    }

    /**
     * Replaces the supported target types with the converted list on each capability update.
     */
    private val spotlightCapabilityListener = IMissionCapabilityListener<SpotLightCapability> { capability ->
        _stateFlow.update { it.copy(supportedTargetTypes = capability.supportedTargetTypes.toAutoflyTargetTypes()) }
        Timber.tag(TAG).d("onCapabilityUpdate: ${capability.supportedTargetTypes}")
    }

    override fun startListening() {
        // With no manager nothing is added, and exceptions from the SDK are dropped.
        runCatching {
            spotLightManager?.addMissionInfoListener(spotlightInfoListener)
            spotLightManager?.addMissionCapabilityListener(spotlightCapabilityListener)
        }
    }

    override fun stopListening() {
        runCatching {
            spotLightManager?.removeMissionInfoListener(spotlightInfoListener)
            spotLightManager?.removeMissionCapabilityListener(spotlightCapabilityListener)
        }
        // isExecuting is cleared locally because no more info updates arrive once the listeners
        // are removed. _rawState keeps its last value.
        _stateFlow.update { it.copy(isExecuting = false) }
    }

    override suspend fun selectAutoTarget(index: Int) {
        val target = SpotLightTarget().apply {
            targetType = TargetType.INDEX
            targetIndex = index
        }
        ensureModeThenConfirm(target)
    }

    /**
     * Passes centre x, centre y, width and height. For example, left 0.2, right 0.6, top 0.1 and
     * bottom 0.5 give (0.4, 0.3, 0.4, 0.4).
     */
    override suspend fun startWithRect(rect: AutoflyRectF) {
        val target = SpotLightTarget().apply {
            targetType = TargetType.RECT
            targetRect = DoubleRect(
                (rect.left + rect.right) / 2,
                (rect.top + rect.bottom) / 2,
                rect.right - rect.left,
                rect.bottom - rect.top,
            )
        }
        ensureModeThenConfirm(target)
    }

    override suspend fun startWithLocation(location: AutoflyLocationCoordinate3D) {
        // Rejects the location before any SDK call is made.
        if (!location.isLocationCorrect()) {
            throw Throwable("Invalid location: $location")
        }
        val target = SpotLightTarget().apply {
            targetType = TargetType.LOCATION
            targetLocation = LocationCoordinate3D(location.latitude, location.longitude, location.altitude.toDouble())
        }
        ensureModeThenConfirm(target)
    }

    override suspend fun stop() {
        // Without a manager this returns silently and leaves the state unchanged.
        val manager = spotLightManager ?: return
        awaitCallback("stopMission") { manager.stopMission(it) }
        // A failure to exit is swallowed so isExecuting is still cleared. A stopMission failure
        // propagates instead and leaves the state unchanged.
        runCatching { awaitCallback("exitSpotLightMode") { manager.exitSpotLightMode(it) } }
        _stateFlow.update { it.copy(isExecuting = false) }
    }

    // Enters spotlight mode if needed, sends the target, then confirms it once the aircraft asks for confirmation.
    private suspend fun ensureModeThenConfirm(target: SpotLightTarget) {
        // A null raw state, meaning no info update has arrived yet, also leads to entering the
        // mode.
        if (_rawState.value?.isInMode() != true) {
            enterMode()
        }
        val manager = spotLightManager ?: throw Throwable("SpotLightManager unavailable")
        awaitCallback("updateMissionTarget") { manager.updateMissionTarget(target, it) }
        // _rawState is a StateFlow, so a current SPOTLIGHT or WAIT_TO_CONFIRM value matches at
        // once. If neither arrives within 5000 ms, withTimeout throws and no confirmation is sent.
        val arrivedState = withTimeout(CONFIRM_TIMEOUT_MS) {
            _rawState.first { it == SportLightState.WAIT_TO_CONFIRM || it == SportLightState.SPOTLIGHT }
        }
        // On SPOTLIGHT the mission is already running, so confirmTarget is skipped.
        if (arrivedState == SportLightState.WAIT_TO_CONFIRM) {
            awaitCallback("confirmTarget") { manager.confirmTarget(it) }
        }
    }

    private suspend fun enterMode() {
        val manager = spotLightManager ?: throw Throwable("SpotLightManager unavailable")
        awaitCallback("enterSpotLightMode") { manager.enterSpotLightMode(it) }
    }

    // Suspends until the SDK completion callback reports success or failure.
    private suspend fun awaitCallback(name: String, block: (CommonCallbacks.CompletionCallback) -> Unit) {
        // The isActive checks ignore callbacks that arrive after cancellation (for example a
        // timeout) or after the first result. Cancelling does not stop the SDK operation itself.
        suspendCancellableCoroutine { cont ->
            block(object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    Timber.tag(TAG).d("$name: success")
                    if (cont.isActive) cont.resume(Unit)
                }

                override fun onFailure(error: IDJIError) {
                    Timber.tag(TAG).w("$name: failure: $error")
                    if (cont.isActive) cont.resumeWithException(Throwable("$name failed: $error"))
                }
            })
        }
    }

    /**
     * Null until the first info update arrives.
     */
    private val _rawState = MutableStateFlow<SportLightState?>(null)

    companion object {
        private const val CONFIRM_TIMEOUT_MS = 5_000L
        private const val TAG = "SpotlightDataProviderV5"
    }
}
