/*
 * Connects the DJI MSDK v5 point-of-interest mission manager to the app's AutoflyPOIDataProvider
 * contract. Mission info and capability callbacks, along with two remote-controller keys, all
 * write into one MutableStateFlow of AutoflyPOIState, which callers observe through stateFlow or
 * read once through state. startListening attaches those sources and stopListening detaches them.
 * Each suspend command wraps a callback-based SDK call in suspendCancellableCoroutine: it returns
 * normally on success and throws a Throwable on failure. The two mission-start commands read their
 * circle speed from the latest targetSpeed held in that shared state.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.google.gson.Gson
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_common.linearConversion
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.AutoflyPOIState
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.core_sdk_architecture.AutoflyPOIDataProvider
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.RemoteControllerKey
import dji.sdk.keyvalue.value.common.LocationCoordinate3D
import dji.sdk.keyvalue.value.remotecontroller.RemoteControllerType
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.et.cancelListen
import dji.v5.et.create
import dji.v5.et.listen
import dji.v5.manager.intelligent.IMissionCapabilityListener
import dji.v5.manager.intelligent.IMissionInfoListener
import dji.v5.manager.intelligent.IntelligentFlightManager
import dji.v5.manager.intelligent.poi.IPOIMissionManager
import dji.v5.manager.intelligent.poi.POICapability
import dji.v5.manager.intelligent.poi.POIInfo
import dji.v5.manager.intelligent.poi.POIParam
import dji.v5.manager.intelligent.poi.POITarget
import dji.v5.manager.interfaces.IIntelligentFlightManager
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

class POIDataProviderV5 : AutoflyPOIDataProvider {
    companion object {
        private const val TAG = "POIDataProviderV5"
        /**
         * Circle speed passed to startMission when state.targetSpeed is null, for example before
         * any mission info update has arrived.
         */
        private const val DEFAULT_TARGET_SPEED = 0.5
    }

    // rc keys
    private var rcKey: DJIKey<RemoteControllerType>? = null
    /**
     * Both keys are stored so stopListening can cancel exactly the listeners registered here and
     * then clear them.
     */
    private var rightStickKey: DJIKey<Int>? = null

    // state flow
    private val _stateFlow = MutableStateFlow(AutoflyPOIState())
    /**
     * Read-only view of _stateFlow; only this class's listeners change the state.
     */
    override val stateFlow: Flow<AutoflyPOIState> = _stateFlow.asStateFlow()
    private val gson = Gson()

    /**
     * Synchronous snapshot of the newest state; the mission commands read targetSpeed from it when
     * they run.
     */
    override val state: AutoflyPOIState
        get() = _stateFlow.value

    /**
     * Looked up again on every access rather than cached.
     */
    private val intelligentFlightManager: IIntelligentFlightManager?
        get() = IntelligentFlightManager.getInstance()

    /**
     * Null whenever the intelligent flight manager has no POI manager; the commands that use this
     * property check for null before calling it.
     */
    private val poiMissionManager: IPOIMissionManager?
        get() = intelligentFlightManager?.poiMissionManager

    // Listeners
    private val poiInfoListener = object : IMissionInfoListener<POIInfo, POITarget> {
        // Each update copies six mission fields into the state. isSpeedLocked is derived: with
        // isRollStick false and targetSpeed 0.5 it is true, while a targetSpeed of 0.0 or an
        // active roll stick makes it false.
        override fun onMissionInfoUpdate(info: POIInfo) {
            _stateFlow.update {
                it.copy(
                    isExecuting = info.isRunning,
                    targetSpeed = info.targetSpeed,
                    circleRadius = info.radius,
                    currentSpeed = info.curSpeed,
                    isSpeedLocked = !info.isRollStick && info.targetSpeed > 0.01,
                    isPitchLocked = info.isGimbalPitchLocked
                )
            }
            Timber.tag(TAG).d("onMissionInfoUpdate: $info")
        }

        // The reported target is only logged and is never stored in the state.
        override fun onMissionTargetUpdate(target: POITarget) {
            Timber.tag(TAG).d("onMissionTargetUpdate: ${gson.toJson(target)}")
        }
    }

    /**
     * Every capability report replaces supportedTargetTypes with the converted list.
     */
    private val poiCapabilityListener = IMissionCapabilityListener<POICapability> { capability ->
        _stateFlow.update {
            it.copy(supportedTargetTypes = capability.supportedTargetTypes.toAutoflyTargetTypes())
        }
        Timber.tag(TAG).d("onCapabilityUpdate: ${capability.supportedTargetTypes}")
    }

    override fun startListening() {
        // Failures while registering the mission listeners are swallowed, so the remote-controller
        // keys below are still listened to.
        runCatching {
            poiMissionManager?.addMissionInfoListener(poiInfoListener)
            poiMissionManager?.addMissionCapabilityListener(poiCapabilityListener)
        }

        rightStickKey = RemoteControllerKey.KeyStickRightHorizontal.create()
        rightStickKey?.listen(this) { value: Int? ->
            _stateFlow.update {
                // Passes the raw stick range -660..660 and the output range -100..100 to
                // linearConversion; a null reading stores 0.
                val rightStick = value?.linearConversion(-660, 660, -100, 100) ?: 0
                it.copy(moveStickPosition = rightStick)
            }
        }

        rcKey = RemoteControllerKey.KeyRemoteControllerType.create()
        rcKey?.listen(this) { type ->
            _stateFlow.update {
                // RC Plus and RC Plus 2 controllers get L2/L1 as the lock buttons; any other type,
                // including null, gets C2/C1.
                val plus = type == RemoteControllerType.DJI_RC_PLUS ||
                        type == RemoteControllerType.DJI_RC_PLUS_2
                it.copy(
                    buttonForLockSpeed = if (plus) AutoflyRCButtonEvent.L2 else AutoflyRCButtonEvent.C2,
                    buttonForLockPitch = if (plus) AutoflyRCButtonEvent.L1 else AutoflyRCButtonEvent.C1,
                )
            }
        }
    }

    /**
     * Mirrors startListening. Because the keys are nulled, a second call does nothing for them.
     */
    override fun stopListening() {
        runCatching {
            poiMissionManager?.removeMissionInfoListener(poiInfoListener)
            poiMissionManager?.removeMissionCapabilityListener(poiCapabilityListener)
        }
        rightStickKey?.cancelListen(this)
        rightStickKey = null
        rcKey?.cancelListen(this)
        rcKey = null
    }

    override suspend fun setTarget(location: AutoflyLocationCoordinate3D) {
        // The isActive checks in this and every later command stop a late callback from resuming a
        // continuation that was already resumed or cancelled.
        suspendCancellableCoroutine { continuation ->
            if (!location.isLocationCorrect()) {
                if (continuation.isActive) {
                    Timber.tag(TAG).d("setTarget: invalid location: $location")
                    continuation.resumeWithException(Throwable("Invalid location: $location"))
                }
                return@suspendCancellableCoroutine
            }

            // Uses getInstance and poiMissionManager directly, not the nullable property, so this
            // path has no null check unlike selectAutoSensingTarget or stopPOIMission.
            val djiIntelligentFlightManager = IntelligentFlightManager.getInstance()
            val poiMissionManager = djiIntelligentFlightManager.poiMissionManager
            val poiTarget = POITarget()

            poiTarget.targetLocation = LocationCoordinate3D(
                location.latitude,
                location.longitude,
                location.altitude.toDouble()
            )

            // The target passed here always carries index 0.
            poiTarget.index = 0

            poiMissionManager.updateMissionTarget(poiTarget, object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    Timber.tag(TAG).d("setTarget: success")
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }

                override fun onFailure(error: IDJIError) {
                    Timber.tag(TAG).d("setTarget: failure: $error")
                    if (continuation.isActive) {
                        // An "unsupported" failure is treated as success
                        if (error.description().lowercase().contains("unsupported")) {
                            continuation.resume(Unit)
                            return
                        }

                        continuation.resumeWithException(Throwable("Failed to set target location: $error"))
                    }
                }
            })
        }
    }

    /**
     * Starts the mission on a target chosen by index rather than by coordinates, so no
     * targetLocation is set.
     */
    override suspend fun selectAutoSensingTarget(index: Int) {
        suspendCancellableCoroutine { continuation ->
            val poiMissionManager = poiMissionManager
            if (poiMissionManager == null) {
                if (continuation.isActive) {
                    continuation.resumeWithException(Throwable("POIMissionManager unavailable"))
                }
                return@suspendCancellableCoroutine
            }

            val poiTarget = POITarget()
            poiTarget.index = index

            val poiParam = POIParam()
            // Uses the speed last reported by onMissionInfoUpdate, or 0.5 when none is known.
            poiParam.circleSpeed = state.targetSpeed ?: DEFAULT_TARGET_SPEED

            poiMissionManager.startMission(poiTarget, poiParam, object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    Timber.tag(TAG).d("selectAutoSensingTarget($index): success")
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }

                override fun onFailure(error: IDJIError) {
                    Timber.tag(TAG).d("selectAutoSensingTarget($index): failure: $error")
                    if (continuation.isActive) {
                        continuation.resumeWithException(Throwable("Failed to start POI from index: $error"))
                    }
                }
            })
        }
    }

    /**
     * Unlike setTarget, the location is not checked with isLocationCorrect before the mission
     * starts.
     */
    override suspend fun startPOIMission(targetLocation: AutoflyLocationCoordinate3D) {
        suspendCancellableCoroutine { continuation ->
            val missionTarget = POITarget()
            missionTarget.targetLocation = LocationCoordinate3D(
                targetLocation.latitude,
                targetLocation.longitude,
                targetLocation.altitude.toDouble()
            )
            // The target always carries index 0, the same index setTarget uses.
            missionTarget.index = 0

            // The target is built before this null check, so a missing manager still fails the
            // call with "POIMissionManager unavailable".
            val poiMissionManager = poiMissionManager
            if (poiMissionManager == null) {
                if (continuation.isActive) {
                    continuation.resumeWithException(Throwable("POIMissionManager unavailable"))
                }
                return@suspendCancellableCoroutine
            }

            // The circle speed is read from state at call time, so a speed reported after this
            // point does not change the mission already requested.
            poiMissionManager.startMission(missionTarget, POIParam().apply {
                circleSpeed = state.targetSpeed ?: DEFAULT_TARGET_SPEED
            }, object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    Timber.tag(TAG).d("startPOIMission: success")
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }

                override fun onFailure(error: IDJIError) {
                    Timber.tag(TAG).d("startPOIMission: failure: $error")
                    if (continuation.isActive) {
                        continuation.resumeWithException(Throwable("Failed to start POI mission: $error"))
                    }
                }
            })
        }
    }

    /**
     * Fails right away when no POI mission manager is available; otherwise it throws only on an
     * SDK failure.
     */
    override suspend fun stopPOIMission() {
        suspendCancellableCoroutine { continuation ->
            val poiMissionManager = poiMissionManager
            if (poiMissionManager == null) {
                if (continuation.isActive) {
                    continuation.resumeWithException(Throwable("POIMissionManager unavailable"))
                }
                return@suspendCancellableCoroutine
            }

            poiMissionManager.stopMission(object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    Timber.tag(TAG).d("stopPOIMission: success")
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }

                override fun onFailure(error: IDJIError) {
                    Timber.tag(TAG).d("stopPOIMission: failure: $error")
                    if (continuation.isActive) {
                        continuation.resumeWithException(Throwable("Failed to stop POI mission: $error"))
                    }
                }
            })
        }
    }

    /**
     * Like lockSpeed, this goes straight through getInstance().poiMissionManager without the null
     * check used by the mission start and stop commands.
     */
    override suspend fun lockPitch(isLocked: Boolean) {
        suspendCancellableCoroutine { continuation ->
            IntelligentFlightManager.getInstance()
                .poiMissionManager
                .lockGimbalPitch(isLocked, object : CommonCallbacks.CompletionCallback {
                    // Success only means the request was accepted; the isPitchLocked value in
                    // state changes only when the next mission info update arrives.
                    override fun onSuccess() {
                        Timber.tag(TAG).d("lockPitch: success: isLocked=$isLocked")
                        if (continuation.isActive) {
                            continuation.resume(Unit)
                        }
                    }

                    override fun onFailure(error: IDJIError) {
                        Timber.tag(TAG).d("lockPitch: failure: $error")
                        if (continuation.isActive) {
                            continuation.resumeWithException(Throwable("Failed to lock pitch: $error"))
                        }
                    }
                })
        }
    }

    /**
     * Toggles the circular-velocity lock. The resulting isSpeedLocked in state is later derived
     * from the info update, not from isLocked.
     */
    override suspend fun lockSpeed(isLocked: Boolean) {
        suspendCancellableCoroutine { continuation ->
            IntelligentFlightManager.getInstance()
                .poiMissionManager
                .lockCircularVelocity(isLocked, object : CommonCallbacks.CompletionCallback {
                    // As with lockPitch, state is not updated here; the caller sees the new lock
                    // status only through stateFlow.
                    override fun onSuccess() {
                        Timber.tag(TAG).d("lockSpeed: success: isLocked=$isLocked")
                        if (continuation.isActive) {
                            continuation.resume(Unit)
                        }
                    }

                    override fun onFailure(error: IDJIError) {
                        Timber.tag(TAG).d("lockSpeed: failure: $error")
                        if (continuation.isActive) {
                            continuation.resumeWithException(Throwable("Failed to lock speed: $error"))
                        }
                    }
                })
        }
    }
}
