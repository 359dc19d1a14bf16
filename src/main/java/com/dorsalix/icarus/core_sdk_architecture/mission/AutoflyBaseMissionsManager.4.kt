package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.geo.GeofenceViolationType
import com.dorsalix.icarus.core_models.local.geo.GeofencingEvent
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.R
import com.dorsalix.icarus.core_sdk_architecture.TeamsManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

abstract class AutoflyBaseMissionsManager(
    internal val missionsRepository: AutoflyMissionsRepository,
    private val networkConnectivityManager: NetworkConnectivityManager,
    internal val toastUtils: ToastUtils,
    private val djiManager: AutoflyDJIManager,
    internal val missionUIManager: AutoflyMissionUIManager,
    private val teamsManager: TeamsManager,
    internal val configManager: AutoflyMissionConfigManager,
    internal val statusManager: AutoflyMissionStatusManager,
    internal val eventsManager: AutoflyEventsManager,
    private val taskGeofenceManager: AutoflyTaskGeofencingManager,
    private val audioUtil: AudioUtil,
    private val userConfigManager: UserConfigManager,
    internal val dataStoreRepository: DataStoreRepository,
) : BaseManager() {

    internal var isMetric: Boolean = false

    private fun initListeners() {
        // Reload missions when the network state changes or on selected app events
        merge(
            networkConnectivityManager.isNetworkAvailableFlow(),
            eventsManager.eventFlow.filter {
                // Matching uses equals(), so only an event equal to
                // IMURefreshed(calibrationCompleted = true) or MissionEnabled(true) counts. The
                // list is rebuilt per event, so useSystemIDTest() is read each time.
                listOfNotNull(
                    AutoflyEvent.VisibilityAppeared,
                    AutoflyEvent.VisibilityReAppeared,
                    if (configManager.useSystemIDTest()) {
                        AutoflyEvent.IMURefreshed(calibrationCompleted = true)
                    } else {
                        AutoflyEvent.SYSRefreshed
                    },
                    AutoflyEvent.MissionEnabled(true),
                    AutoflyEvent.GeofenceRTHCanceled,
                ).contains(it)
            }
        ).throttleLatest(500).onEach {
            // The network flow also emits when connectivity is lost, so availability is checked
            // again and a reload only runs while online.
            if (networkConnectivityManager.isNetworkAvailable()) {
                if (uiState.missionViewOpened.not()) {
                    // With the mission view closed, loading waits 1000 ms; with it open, missions
                    // load at once.
                    delay(1000)
                }
                loadMissions()
            }
        }.catch {
            // An exception from upstream or onEach ends this collection, so later changes no
            // longer reload missions; the same holds for each listener below.
            d(LogTag.MISSION, it) { "missionManager.isNetworkAvailableFlow()" }
        }.launchIn(defaultCoroutineScope)

        djiManager.isProductConnectedFlow().onEach {
            if (it) {
                waypointManager.setWaypointManagerCallbackListener(baseWaypointManagerCallback)
                waypointManager.init()
                startUpdatingMissionStatus()
            } else {
                waypointManager.removeStatusListener()
                waypointManager.setWaypointManagerCallbackListener(null)
                stopUpdatingMissionStatus()
            }
        }.catch {
            d(LogTag.MISSION, it) { "djiManager.isProductConnectedFlow()" }
        }.launchIn(defaultCoroutineScope)

        missionUIManager.uiStateFlow.onEach {
            // Pushed on every UI state emission, even when isRestartingMission is unchanged.
            waypointManager.setRestartingMission(it.isRestartingMission)
        }.catch {
            d(LogTag.MISSION, it) { "missionUIManager.isRestartingMissionFlow()" }
        }.launchIn(defaultCoroutineScope)

        // Every team change is handled as a sign-out, not only an actual sign-out.
        teamsManager.teamChangeEvent.onEach { onSignedOut() }.catch {
            d(LogTag.MISSION, it) { "teamsManager.signOutEvent()" }
        }.launchIn(defaultCoroutineScope)

        configManager.configChangeEvent.onEach {
            // Only API changes are acted on; other config events are ignored.
            when (it) {
                is ConfigEvent.ApiChangeEvent -> {
                    onApiChanged()
                }

                else -> {}
            }
        }.catch {
            d(LogTag.MISSION, it) { "missionManager.configChangeEvent()" }
        }.launchIn(defaultCoroutineScope)

        // On a geofence violation a running (not paused) mission is stopped before warning the user
        taskGeofenceManager.statusFlow.onEach { geofencingStatus ->
            if (geofencingStatus is GeofencingStatus.Violation) {
                // Posted for every violation, before any stop attempt and whether or not a mission
                // is started.
                eventsManager.provideEvent(AutoflyEvent.GeofenceViolation)

                if (statusManager.missionStatus.isStarted) {
                    // A paused mission is left as it is, so isMissionStopped is false and the
                    // warning reads as if no mission were stopped; a false result from
                    // stopMissionSuspend() gives the same warning.
                    val isMissionStopped = if (statusManager.missionStatus.isPaused) {
                        false
                    } else {
                        stopMissionSuspend()
                    }
                    when (geofencingStatus.type) {
                        GeofenceViolationType.GEOFENCE_VIOLATION -> {
                            val message = if (isMissionStopped) {
                                R.string.mission_has_been_stopped_geofence_breach
                            } else {
                                R.string.geofence_outside_safe_area
                            }
                            toastUtils.showToast(message)

                            val audioResId = if (isMissionStopped) {
                                R.raw.warning_mission_stopped_geofence
                            } else {
                                R.raw.warning_outside_designated_flight_zone
                            }
                            audioUtil.playAudio(audioResId)
                        }

                        GeofenceViolationType.MAX_DISTANCE_VIOLATION -> {
                            val message = if (isMissionStopped) {
                                R.string.mission_has_been_stopped_max_distance_breach
                            } else {
                                R.string.geofence_outside_max_distance
                            }
                            toastUtils.showToast(message)

                            val audioResId = if (isMissionStopped) {
                                R.raw.warning_mission_stopped_max_distance
                            } else {
                                R.raw.warning_beyond_max_distance_limit
                            }

                            audioUtil.playAudio(audioResId)
                        }
                    }
                } else {
                    // With no mission started, nothing is stopped and only the plain warning is
                    // given.
                    when (geofencingStatus.type) {
                        GeofenceViolationType.GEOFENCE_VIOLATION -> {
                            toastUtils.showToast(R.string.geofence_outside_safe_area)
                            audioUtil.playAudio(R.raw.warning_outside_designated_flight_zone)
                        }
                        GeofenceViolationType.MAX_DISTANCE_VIOLATION -> {
                            toastUtils.showToast(R.string.geofence_outside_max_distance)
                            audioUtil.playAudio(R.raw.warning_beyond_max_distance_limit)
                        }
                    }
                }
            }
        }.catch {
            d(LogTag.MISSION, it) { "taskGeofenceManager.statusFlow()" }
        }.launchIn(defaultCoroutineScope)

        // Repeats audio only, without a toast; statuses other than Violation are ignored.
        taskGeofenceManager.periodicStatusFlow.onEach {
            when (it) {
                is GeofencingStatus.Violation -> {
                    // Any violation type other than GEOFENCE_VIOLATION plays the max-distance
                    // audio.
                    val resId = if (it.type == GeofenceViolationType.GEOFENCE_VIOLATION) {
                        R.raw.warning_return_to_designated_flight_zone
                    } else {
                        R.raw.warning_return_immediately_max_distance
                    }
                    audioUtil.playAudio(resId)
                }

                else -> {}
            }
        }.catch {
            d(LogTag.MISSION, it) { "taskGeofenceManager.periodicStatusFlow" }
        }.launchIn(defaultCoroutineScope)

        taskGeofenceManager.eventFlow.onEach {
            if (it is GeofencingEvent.RTHCanceledOutsideGeofence) {
                // This event is also in the reload filter above, so cancelling RTH outside the
                // geofence triggers a mission reload as well as the toast.
                eventsManager.provideEvent(AutoflyEvent.GeofenceRTHCanceled)
            }

            // A toast is shown for every geofencing event, including the RTH cancel above.
            toastUtils.showToast(it.visibleNameRes())
        }.catch {
            d(LogTag.MISSION, it) { "taskGeofenceManager.eventFlow" }
        }.launchIn(defaultCoroutineScope)

        userConfigManager.isMetricSystemFlow().onEach {
            // Stays false until the first emission.
            isMetric = it
        }.catch {
            d(LogTag.MISSION, it) { "userConfigManager.isMetricSystemFlow()" }
        }.launchIn(defaultCoroutineScope)

        missionsRepository.missionsUpdateEvent.onEach {
            // Runs on ioCoroutineScope because it reads the data store; favourites are rebuilt on
            // every missions update.
            val idsJson = dataStoreRepository.getString("favorite_si_missions_ids")
            updateFavoriteSIMissions(idsJson)
        }.catch {
            d(LogTag.MISSION, it) { "missionsRepository.missionsUpdateEvent" }
        }.launchIn(ioCoroutineScope)
    }
}
