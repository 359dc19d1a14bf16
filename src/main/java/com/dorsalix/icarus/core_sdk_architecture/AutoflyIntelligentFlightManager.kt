/*
 * Keeps one combined view of the intelligent flight modes and routes mode commands to the POI,
 * spotlight and pin managers. Lifecycle events start and stop the sub-managers. While they run,
 * the product-connection flow switches the optional data provider's listening on and off. The
 * public stateFlow merges the provider's auto-sensing info with the pin, POI and spotlight states,
 * and the rest of the class reads it. Target selection first stops whichever other mode is
 * running, then passes the index to the chosen mode's manager.
 */
package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingInfo
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentMissionWithTargets
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

/**
 * Manages intelligent flight modes: POI, spotlight, fly-to and smart track.
 * Uses AutoflyIntelligentFlightDataProvider to get auto-sensing info and combines
 * it with the pin and individual mode manager states (POI, Spotlight) to build a complete view.
 * Delegates POI mode logic to AutoflyPOIManager and spotlight logic to AutoflySpotlightManager.
 */
class AutoflyIntelligentFlightManager(
    private val djiManager: AutoflyDJIManager,
    val poiManager: AutoflyPOIManager,
    val spotlightManager: AutoflySpotlightManager,
    private val pinManager: AutoflyPinManager,
    private val dataProvider: AutoflyIntelligentFlightDataProvider? = null,
) : BaseManager() {

    companion object {
        private const val TAG = "IntelligentFlightMgr"
    }

    // region Lifecycle boilerplate
    private var listeningJob: Job? = null

    /**
     * ON_START and ON_STOP both map to the full create/destroy pair, so each time the owner
     * becomes visible again the sub-managers start over and a new listening job is launched.
     */
    val lifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> onCreate()
                Lifecycle.Event.ON_STOP -> onDestroy()
                else -> {}
            }
        }
    }

    fun onCreate() {
        poiManager.onCreate()
        spotlightManager.onCreate()
        // Cancelling the old job first stops a repeated start from leaving two collectors toggling
        // the provider at once.
        listeningJob.cancelCoroutine()
        // Every connection change is forwarded as it comes: a true starts listening and a false
        // stops it. With no provider, both branches do nothing.
        listeningJob = djiManager.isProductConnectedFlow
            .onEach { isConnected ->
                if (isConnected) {
                    dataProvider?.startListening()
                } else {
                    dataProvider?.stopListening()
                }
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
    }

    fun onDestroy() {
        poiManager.onDestroy()
        spotlightManager.onDestroy()
        listeningJob.cancelCoroutine()
        listeningJob = null
        // Listening is stopped here even if the connection flow never reported a disconnect,
        // because cancelling the job above ends those updates.
        dataProvider?.stopListening()
        cancelScopes()
    }
    // endregion

    private val aggregateScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Global state from data provider, or a flow of a default value if no provider is available.
     */
    private val globalStateFlow = dataProvider?.stateFlow ?: flowOf(AutoflyAutoSensingInfo())

    /**
     * Combined state: global data + Pin/POI/Spotlight states.
     */
    val stateFlow: StateFlow<AutoflyIntelligentFlightState> = combine(
        globalStateFlow,
        pinManager.stateFlow,
        poiManager.stateFlow,
        spotlightManager.stateFlow,
    ) { auto, pinState, poiState, spotlightState ->
        AutoflyIntelligentFlightState(
            supportedMissions = auto.supportedMissions.map { mission ->
                AutoflyIntelligentMissionWithTargets(
                    missionType = mission,
                    targetTypes = when (mission) {
                        // Only the missions the provider reports appear in the result. For
                        // example, {POI, FLY_TO} yields POI paired with the POI state's target
                        // types and FLY_TO paired with an empty set.
                        AutoflyMissionType.POI -> poiState.supportedTargetTypes
                        AutoflyMissionType.SPOTLIGHT -> spotlightState.supportedTargetTypes
                        AutoflyMissionType.FLY_TO -> emptySet()
                        AutoflyMissionType.SMART_TRACK -> emptySet()
                    }
                )
            }.toSet(),
            isAutoSensingActive = auto.isAutoSensingActive,
            autoSensingTargets = auto.autoSensingTargets,
            activeMode = when {
                // Spotlight is checked first, so if both states report executing at the same time,
                // the active mode is SPOTLIGHT.
                spotlightState.isExecuting -> AutoflyMissionType.SPOTLIGHT
                poiState.isExecuting -> AutoflyMissionType.POI
                else -> null
            },
            pins = pinState,
            poi = poiState,
            spotlight = spotlightState,
        )
    }.stateIn(
        scope = aggregateScope,
        started = SharingStarted.Eagerly,
        initialValue = AutoflyIntelligentFlightState(),
    )

    /**
     * combine emits nothing until each of the four sources has given a value, so until then this
     * returns the default AutoflyIntelligentFlightState. stateFlow starts eagerly, so collection
     * begins when the object is built.
     */
    val state: AutoflyIntelligentFlightState get() = stateFlow.value

    // region Public Actions

    /**
     * Enables or disables auto-sensing.
     * @param enabled true to enable auto-sensing, false to disable.
     */
    suspend fun toggleAutoSensingSuspend(enabled: Boolean) {
        // Failures are logged and swallowed, so callers never see an exception. When the provider
        // is null the call does nothing.
        try {
            if (enabled) {
                dataProvider?.startAutoSensing()
            } else {
                dataProvider?.stopAutoSensing()
            }
        } catch (e: Throwable) {
            Timber.tag(TAG).w("Error toggling auto-sensing ($enabled): ${e.message}")
        }
    }

    /**
     * Enables or disables auto-sensing in the background.
     * @param enabled true to enable auto-sensing, false to disable.
     */
    fun toggleAutoSensing(enabled: Boolean) {
        // Runs on aggregateScope, while the pin and POI actions below use defaultCoroutineScope.
        aggregateScope.launchCatching("toggleAutoSensing") {
            toggleAutoSensingSuspend(enabled)
        }
    }

    fun setPinToAircraftLocation() {
        // If the aircraft position is not known, the request is dropped with no log.
        val aircraftLocation = djiManager.aircraftLocation3D ?: return
        setPinToLocation(aircraftLocation)
    }

    fun setPinToLocation(location: AutoflyLocationCoordinate3D) {
        defaultCoroutineScope.launchCatching("setPinToLocation") {
            pinManager.setPin(location = location)
        }
    }

    fun clearPin() {
        defaultCoroutineScope.launchCatching("clearPin") {
            pinManager.clearPins()
        }
    }

    fun togglePoiPitchLock() {
        defaultCoroutineScope.launchCatching("togglePoiPitchLock") {
            poiManager.togglePitchLock()
        }
    }

    fun togglePoiSpeedLock() {
        defaultCoroutineScope.launchCatching("togglePoiSpeedLock") {
            poiManager.toggleSpeedLock()
        }
    }

    fun stopSpotlight() {
        // This calls the manager's non-suspending stop directly, unlike target selection, which
        // uses stopSuspend.
        spotlightManager.stop()
    }

    /**
     * Orchestrates target selection across mode-specific managers.
     * Stops the active mode if needed, then delegates to the right manager.
     */
    suspend fun selectAutoSensingTargetSuspend(missionType: AutoflyMissionType, index: Int) {
        // Only POI and SPOTLIGHT have managers. FLY_TO or SMART_TRACK is logged and returns before
        // any running mode is stopped.
        val target = modeManager(missionType) ?: run {
            Timber.tag(TAG)
                .d("No mode manager for $missionType, ignoring target selection")
            return
        }
        // For example, with POI running and SPOTLIGHT chosen, POI is stopped first and then the
        // spotlight manager gets the index. Choosing the mode that is already running does not
        // stop it.
        stopActiveIfNeeded(except = missionType)
        target.selectAutoSensingTargetSuspend(index)
    }

    /**
     * Runs [selectAutoSensingTargetSuspend] in the background.
     */
    fun selectAutoSensingTarget(missionType: AutoflyMissionType, index: Int) {
        aggregateScope.launchCatching("selectAutoSensingTarget") {
            selectAutoSensingTargetSuspend(missionType = missionType, index = index)
        }
    }
    // endregion

    // region Private

    private fun modeManager(missionType: AutoflyMissionType): AutoflyMissionModeManager? = when (missionType) {
        AutoflyMissionType.POI -> poiManager
        AutoflyMissionType.SPOTLIGHT -> spotlightManager
        else -> null
    }

    /**
     * Each mode is checked on its own, so both could be stopped in one call. Through
     * selectAutoSensingTargetSuspend, except is always POI or SPOTLIGHT, so at most the other one
     * stops.
     */
    private suspend fun stopActiveIfNeeded(except: AutoflyMissionType) {
        if (poiManager.isExecuting && except != AutoflyMissionType.POI) {
            Timber.tag(TAG).d("Stopping POI for $except")
            poiManager.stopSuspend(false)
        }
        if (spotlightManager.isExecuting && except != AutoflyMissionType.SPOTLIGHT) {
            Timber.tag(TAG).d("Stopping Spotlight for $except")
            spotlightManager.stopSuspend(false)
        }
    }

    private fun CoroutineScope.launchCatching(
        name: String,
        block: suspend () -> Unit,
    ) {
        // The handler only logs the exception message. Ordinary coroutine cancellation is not
        // passed to it, so cancelling the scope stays silent.
        launch(CoroutineExceptionHandler { _, e ->
            Timber.tag(TAG).w("Error in $name: ${e.message}")
        }) {
            block()
        }
    }
    // endregion
}
