package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.viewModelScope
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.app_events.EventDebouncer
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenState
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

open class AutoflyDroneViewModel : BaseViewModel(), KoinComponent {

    private var airSendCheckJob: Job? = null
    private var connectionTrackingJob: Job? = null
    private var flightStateTrackingJob: Job? = null
    private var flyingJob: Job? = null
    private var goHomeRequestedFromApp: Long? = null
    private var intelligentFlightTrackingJob: Job? = null
    private var landingRequestedFromApp: Long? = null
    private var missionFinishedStorageLensJob: Job? = null
    private val djiManager: AutoflyDJIManager
    private val takeOffManager: AutoflyTakeOffManager
    private val goHomeManager: AutoflyGoHomeManager
    private val batteryManager: AutoflyBatteryManager
    private val laserManager: LaserManager?
    private val eventsManager: AutoflyEventsManager
    private val flightPathManager: AutoflyFlightPathManager
    private val fovUseCase: AutoflyFOVUseCase
    private val spotlightManager: AutoflySpotlightManager?
    private val intelligentFlightManager: AutoflyIntelligentFlightManager?
    private val state: StateFlow<AutoflyScreenState>
    private val _activateFlightStateService: Channel<Boolean>
    private val eventDebouncer: EventDebouncer

    protected open fun onTakeOff() {
        eventsManager.provideEvent(AutoflyEvent.TakeOff)
        // A take-off clears the id of the last flight path in progress.
        flightPathManager.updateLastFlightPathInProgressId(null)
    }


    open fun takeOffOnMissionStart(
        callback: ((Boolean) -> Unit)? = null,
    ): Unit? {
        // Returns null when there is no callback. Otherwise the callback always receives true.
        return callback?.invoke(true)
    }


    fun takeOff() {
        takeOffManager.takeOff(
            onResult = { success ->
                if (!success) eventsManager.provideEvent(AutoflyEvent.IotCommandExecutionError("drone take off"))

            },
        )
    }

    fun goHome() {
        goHomeManager.goHome(
            onResult = { success ->
                if (success) {
                    // Set only on success. A failed request leaves any earlier timestamp in place.
                    goHomeRequestedFromApp = System.currentTimeMillis()
                } else {
                    eventsManager.provideEvent(AutoflyEvent.IotCommandExecutionError("drone go home"))
                }
            }
        )
    }

    fun land() {
        takeOffManager.land(
            onResult = { success ->
                if (success) {
                    landingRequestedFromApp = System.currentTimeMillis()
                } else {
                    eventsManager.provideEvent(AutoflyEvent.IotCommandExecutionError("drone land"))
                }
            }
        )
    }

    fun cancelGoHome() {
        // Sent before the cancel command and whatever its result, since the callback does nothing.
        eventsManager.provideEvent(AutoflyEvent.FlightRthCanceled)
        goHomeManager.cancelGoHome {

        }
    }

    fun cancelLand() {
        // Sent before the cancel command and whatever its result, since the callback does nothing.
        eventsManager.provideEvent(AutoflyEvent.FlightLandingCanceled)
        takeOffManager.cancelLanding {

        }
    }




    protected open fun onFragmentCreate() {
        // trySend never suspends. If the channel can't take the value, it isn't delivered.
        _activateFlightStateService.trySend(true)

        // Cancelling first keeps a repeated onFragmentCreate from running two collectors at once.
        flyingJob.cancelCoroutine()
        flyingJob = null
        flyingJob = djiManager
            .isFlyingStateFlow()
            .onEach { isFlying ->
                ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                    onFlyingStateChanged(isFlying)
                }
            }
            .catch { e ->
                handleFragmentCreateError(e)
            }
            .launchIn(viewModelScope)

        startConnectionTracking()
        startFlightStateTracking()
        startIntelligentFlightTracking()
        setDefaultMaxAltitudeIfNotSet()
        startMissionFinishedStorageLensReset()

        restoreLeftPanelHidden()

        fovUseCase.onCreate()
    }

    private fun startFlightStateTracking() {
        flightStateTrackingJob.cancelCoroutine()
        // Both trackers are children of one job. Cancelling flightStateTrackingJob stops both, and
        // an uncaught failure in one cancels the other.
        flightStateTrackingJob = viewModelScope.launch {
            launch {
                trackFlightStateOne()
            }
            launch {
                trackFlightStateTwo()
            }
        }
    }

    // Tracks the spotlight and POI managers, when present, in child coroutines.
    private fun startIntelligentFlightTracking() {
        intelligentFlightTrackingJob.cancelCoroutine()
        intelligentFlightTrackingJob = viewModelScope.launch {
            // A missing manager means its tracker is never launched.
            spotlightManager?.let { manager ->
                launch { trackSpotlight(manager) }
            }
            intelligentFlightManager?.poiManager?.let { manager ->
                launch { trackPoi(manager) }
            }
        }
    }

    /**
     * Integer division truncates, so 2,999 ms gives 2. A null start gives null.
     */
    private fun elapsedSecondsSince(startedAt: Long?): Long? =
        startedAt?.let { (System.currentTimeMillis() - it) / 1000L }

    private fun Flow<Boolean>.executionEdges(): Flow<Boolean> = flow {
        emitExecutionEdges()
    }

    private fun Flow<Boolean>.risingEdges(): Flow<Unit> = flow {
        emitRisingEdges()
    }

    /**
     * The boundary is inclusive. A request 10,000 ms old gives "app_button", one 10,001 ms old
     * gives "rc_or_auto", and null always gives "rc_or_auto".
     */
    private fun consumeInitiator(requestedAt: Long?): String =
        if (requestedAt != null && System.currentTimeMillis() - requestedAt <= 10_000L) {
            "app_button"
        } else {
            "rc_or_auto"
        }

    /**
     * Same inclusive 10 s window as consumeInitiator. A null timestamp is never recent.
     */
    private fun isRecent(timestamp: Long?) = timestamp != null && System.currentTimeMillis() - timestamp <= 10_000L

    private fun startConnectionTracking() {
        connectionTrackingJob.cancelCoroutine()
        // Reset on every start. It begins as null, so a first "connected" value sends no event,
        // and FlightReconnected is sent only after a FlightDisconnected from this same tracking
        // run.
        var wasDisconnected: Boolean? = null
        connectionTrackingJob = djiManager
            .isProductConnectedFlow()
            .debounce(3_000L)
            .onEach { connected ->
                try {
                    if (!connected) {
                        wasDisconnected = true
                        sendEvent(AutoflyEvent.FlightDisconnected)
                    } else if (wasDisconnected == true) {
                        wasDisconnected = false
                        sendEvent(AutoflyEvent.FlightReconnected)
                    }
                } catch (cause: Throwable) {
                    // Catching per value keeps one failed send from ending the collection. Errors
                    // from upstream reach the catch below, and collection stops there.
                    handleConnectionChangeError(cause)
                }
            }
            .catch { cause ->
                handleConnectionTrackingError(cause)
            }
            .launchIn(viewModelScope)
    }

    /**
     * Resets the storage/media lens when a mission finishes, driven by the
     * events of [AutoflyEventsManager].
     */
    private fun startMissionFinishedStorageLensReset() {
        missionFinishedStorageLensJob.cancelCoroutine()
        // Only FlightMissionFinished events trigger a reset.
        missionFinishedStorageLensJob = eventsManager.eventFlow
            .filter { it is AutoflyEvent.FlightMissionFinished }
            .onEach {
                launchStorageLensReset(reason = "mission_finished")
            }
            .catch { e ->
                handleStorageLensResetError(e)
            }
            .launchIn(viewModelScope)
    }

    protected open fun onFragmentDestroy() {
        _activateFlightStateService.trySend(false)


        flyingJob.cancelCoroutine()
        flyingJob = null

        airSendCheckJob.cancelCoroutine()
        airSendCheckJob = null

        connectionTrackingJob.cancelCoroutine()
        connectionTrackingJob = null

        flightStateTrackingJob.cancelCoroutine()
        flightStateTrackingJob = null

        intelligentFlightTrackingJob.cancelCoroutine()
        intelligentFlightTrackingJob = null

        eventDebouncer.flush()

        missionFinishedStorageLensJob.cancelCoroutine()
        missionFinishedStorageLensJob = null

        fovUseCase.onDestroy()

        cancelScopes()
    }

    protected open fun onCreate() {
        goHomeManager.initListeners()
        batteryManager.startListeningChanges()
        laserManager?.init()
    }

    protected open fun onDestroy() {
        goHomeManager.stopListeners()
        batteryManager.stopListeningChanges()
        laserManager?.destroy()
        cancelScopes()
    }
}
