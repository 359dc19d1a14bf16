/*
 * Fans each app event out to three places: an in-process shared flow for collectors, Mixpanel
 * analytics, and Timber logs. provideEvent is the single entry point. It emits to eventFlow and
 * updates drone-model super properties synchronously. It then launches a coroutine that turns the
 * event into a Mixpanel event name plus a property map and tracks it, and finally logs the event
 * without waiting for that coroutine. The mapping is an exhaustive when over AutoflyEvent, so
 * every event type must be placed either in a tracked branch or in the explicit skip list.
 */
package com.dorsalix.icarus.core_common.app_events

import com.dorsalix.icarus.analytics.mixpanel.MixpanelAnalyticsTracker
import com.dorsalix.icarus.analytics.mixpanel.MixpanelEvent
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Holds no state of its own beyond the flow below. Super properties registered through this class
 * are kept in the injected tracker, not here, so they are shared with any other user of the same
 * tracker instance.
 */
class AutoflyEventsManager(
    private val mixpanelTracker: MixpanelAnalyticsTracker,
) : BaseManager() {

    /**
     * Replay is left at its default of 0, so a collector only sees events emitted after it
     * subscribes, and an event emitted while nobody collects is gone at once. The 10 extra slots
     * let tryEmit succeed without suspending while slow collectors fall behind by up to 10 events.
     * The overflow policy is the default SUSPEND, so an eleventh pending event makes tryEmit
     * return false instead of waiting.
     */
    private val _eventFlow = MutableSharedFlow<AutoflyEvent>(
        extraBufferCapacity = 10,
    )

    /**
     * Read-only view, so outside code can collect but cannot emit; every emission goes through
     * provideEvent.
     */
    val eventFlow: SharedFlow<AutoflyEvent> = _eventFlow.asSharedFlow()

    /**
     * Callable from non-suspending code: the flow uses tryEmit and the Mixpanel work is launched,
     * so the caller never suspends or waits for analytics. The four steps run in this order on
     * every call.
     */
    fun provideEvent(event: AutoflyEvent) {
        // The Boolean result is ignored. When the buffer is full, the event is silently missing
        // from eventFlow but still updates super properties, reaches Mixpanel and is logged below.
        _eventFlow.tryEmit(event)
        // Runs before sendToMixpanel launches its coroutine, so drone_model is already written
        // when the matching DRONE_CONNECTED or DRONE_DISCONNECTED track call runs. For example, a
        // DroneDisconnected sets drone_model to null first, and its own track happens only after
        // that.
        updateSuperProperties(event)
        // Returns right after launching; the mapping and the track call happen later on
        // defaultCoroutineScope, so their outcome is never seen by this method.
        sendToMixpanel(event)
        // Resolves to the private print below, not kotlin.io.print, because a member function is
        // chosen over a top-level function when both apply.
        print(event)
    }

    /**
     * Passes the map straight to the tracker, outside the event path. A key written here that is
     * also used by updateSuperProperties, such as drone_model, is overwritten by the next drone
     * connection event.
     */
    fun registerSuperProperties(properties: Map<String, Any?>) {
        // No filtering or copying happens here; keys and null values reach the tracker exactly as
        // given.
        mixpanelTracker.registerSuperProperties(properties)
    }

    /**
     * Only the two drone connection events touch super properties; every other event leaves them
     * unchanged.
     */
    private fun updateSuperProperties(event: AutoflyEvent) {
        // The empty else lets all other event types through without a change; only the two
        // branches above have an effect.
        when (event) {
            is AutoflyEvent.DroneConnected -> {
                // Overwrites any earlier value under the same key, so connecting a different drone
                // replaces the model instead of adding a second one.
                mixpanelTracker.registerSuperProperty("drone_model", event.droneModel)
            }
            is AutoflyEvent.DroneDisconnected -> {
                // Writes null under the same key DroneConnected used, rather than unregistering
                // it; how a null value is treated is up to the tracker.
                mixpanelTracker.registerSuperProperty("drone_model", null)
            }
            else -> {}
        }
    }

    /**
     * Turns one event into a Mixpanel name and property map, or skips it, inside a coroutine so
     * the caller of provideEvent is not held up.
     */
    private fun sendToMixpanel(event: AutoflyEvent) {
        // defaultCoroutineScope and defExpHandler come from BaseManager. defExpHandler is passed
        // as the coroutine context, so a failure while building the map or tracking is dealt with
        // there and not thrown to provideEvent, which has already returned.
        defaultCoroutineScope.launch(defExpHandler) {
            // The declared Pair type lets each emptyMap() infer Map<String, Any?> and makes every
            // branch yield the same shape. The when is an expression with no else, so the compiler
            // rejects any AutoflyEvent subtype left out. A new event type must get a Mixpanel
            // mapping or join the skip list, whose branch ends the coroutine with return@launch
            // before track. Values may be null, for example mission_id when event.mission is null,
            // and are passed on as they are.
            val mixpanelEvent: Pair<MixpanelEvent, Map<String, Any?>> = when (event) {
                is AutoflyEvent.MissionSelected -> MixpanelEvent.MISSION_MISSION_SELECTED to mapOf(
                    "mission_id" to event.mission?.id,
                    "mission_type" to event.mission?.missionTypeChecked?.name
                )
                is AutoflyEvent.MissionSelectedRemotely -> MixpanelEvent.MISSION_MISSION_SELECTED_REMOTELY to mapOf(
                    "mission_id" to event.missionId
                )
                is AutoflyEvent.MissionStarted -> MixpanelEvent.MISSION_MISSION_STARTED to mapOf(
                    "mission_id" to event.mission?.id,
                    "mission_type" to event.mission?.missionTypeChecked?.name,
                    "route_size" to event.mission?.missionRoute?.size
                )
                is AutoflyEvent.MissionPaused -> MixpanelEvent.MISSION_MISSION_PAUSED to mapOf(
                    "mission_id" to event.mission?.id,
                    "mission_type" to event.mission?.missionTypeChecked?.name
                )
                is AutoflyEvent.MissionResumed -> MixpanelEvent.MISSION_MISSION_RESUMED to mapOf(
                    "mission_id" to event.mission?.id,
                    "mission_type" to event.mission?.missionTypeChecked?.name
                )
                is AutoflyEvent.MissionFinished -> MixpanelEvent.MISSION_MISSION_FINISHED to mapOf(
                    "mission_id" to event.mission?.id,
                    "mission_type" to event.mission?.missionTypeChecked?.name,
                    "route_size" to event.mission?.missionRoute?.size,
                    "stopped_manually" to event.hasStoppedManually,
                    "completion_status" to when {
                        // An error takes priority over a manual stop: a finished mission with
                        // error set and hasStoppedManually true reports completion_status "error",
                        // while stopped_manually still reports true.
                        event.error != null -> "error"
                        // Reached only when error is null; with error null and hasStoppedManually
                        // false, the status falls through to "completed".
                        event.hasStoppedManually -> "stopped_manually"
                        else -> "completed"
                    },
                    "error_message" to event.error
                )
                is AutoflyEvent.MissionListLoaded -> MixpanelEvent.MISSION_LIST_LOADED to mapOf(
                    "mission_count" to event.missionCount
                )
                is AutoflyEvent.FlightTaskStarted -> MixpanelEvent.TASK_STARTED to mapOf(
                    "task_id" to event.task?.id
                )
                is AutoflyEvent.FlightTaskFinished -> MixpanelEvent.TASK_FINISHED to mapOf(
                    "task_id" to event.task?.id,
                    "stopped_manually" to event.hasStoppedManually
                )
                is AutoflyEvent.FlightPathSelected -> MixpanelEvent.TASK_FLIGHT_PATH_SELECTED to mapOf(
                    "task_id" to event.task?.id
                )
                is AutoflyEvent.FlightPathStarted -> MixpanelEvent.TASK_FLIGHT_PATH_STARTED to mapOf(
                    "task_id" to event.task?.id
                )
                is AutoflyEvent.FlightPathFinished -> MixpanelEvent.TASK_FLIGHT_PATH_FINISHED to mapOf(
                    "task_id" to event.task?.id
                )
                is AutoflyEvent.FlightPathRouteSaveEvent -> MixpanelEvent.TASK_HISTORY_SAVED to mapOf(
                    "result" to if (event.isSuccess) "success" else "failure",
                    "failure_reason" to event.failureReason
                )
                is AutoflyEvent.FlightPathHistoryLoaded -> MixpanelEvent.TASK_HISTORY_LOADED to mapOf(
                    "task_id" to event.taskId,
                    "route_count" to event.routeCount
                )
                is AutoflyEvent.MissionGeofenceBlocked -> MixpanelEvent.GEOFENCE_GEOFENCE_START_BLOCKED to mapOf(
                    "error_type" to event.errorType
                )
                is AutoflyEvent.FlightPathGeofenceBlocked -> MixpanelEvent.GEOFENCE_GEOFENCE_START_BLOCKED to mapOf(
                    "error_type" to event.errorType
                )
                // Singleton objects such as TakeOff are matched by equality without is, since each
                // has only one instance. Takeoff and landing send the event name with an empty
                // property map.
                AutoflyEvent.TakeOff -> MixpanelEvent.DRONE_DRONE_TAKEOFF to emptyMap()
                AutoflyEvent.Land -> MixpanelEvent.DRONE_DRONE_LANDED to emptyMap()
                is AutoflyEvent.GoHomeStarted -> MixpanelEvent.DRONE_GOHOME_STARTED to mapOf(
                    "initiated_by" to event.initiatedBy
                )
                is AutoflyEvent.LandingStarted -> MixpanelEvent.DRONE_LANDING_STARTED to mapOf(
                    "initiated_by" to event.initiatedBy
                )
                is AutoflyEvent.StreamStarted -> MixpanelEvent.STREAMING_STREAM_STARTED to mapOf(
                    "stream_type" to event.type.name,
                    "is_screen_share" to event.isScreenShare,
                    "incident_id_present" to event.incidentIdPresent
                )
                is AutoflyEvent.StreamStopped -> MixpanelEvent.STREAMING_STREAM_STOPPED to mapOf(
                    "stream_type" to event.type.name,
                    "is_screen_share" to event.isScreenShare,
                    "duration_seconds" to event.durationSeconds,
                    "incident_id_present" to event.incidentIdPresent
                )
                is AutoflyEvent.SyncStarted -> MixpanelEvent.MEDIA_SYNC_STARTED to mapOf(
                    "sync_session_id" to event.sessionId
                )
                is AutoflyEvent.SyncFinished -> MixpanelEvent.MEDIA_SYNC_FINISHED to mapOf(
                    "sync_session_id" to event.sessionId,
                    "is_success" to event.isSuccess,
                    "synced_count" to event.syncedCount,
                    "failed_count" to event.failedCount,
                    "downloaded_count" to event.downloadedCount,
                    "deleted_count" to event.deletedCount,
                    "error_code" to event.errorCode,
                    "error_message" to event.errorMessage
                )
                // Events that are not sent to Mixpanel
                is AutoflyEvent.UserPatch,
                is AutoflyEvent.FetchingStatusChange,
                is AutoflyEvent.MissionPointReached,
                is AutoflyEvent.PhysicalButtonPressed,
                is AutoflyEvent.PhysicalButtonReleased,
                is AutoflyEvent.NewImageTaken,
                AutoflyEvent.VideoStarted,
                AutoflyEvent.VideoStopped,
                AutoflyEvent.SDCardMountEvent,
                AutoflyEvent.MetadataMappingCompleted,
                AutoflyEvent.StartDroneCalibration,
                AutoflyEvent.SubscribeToCurrentMission,
                AutoflyEvent.Connected,
                AutoflyEvent.StartMediaPreview,
                AutoflyEvent.StopMediaPreview,
                AutoflyEvent.FlightCardWasSavedToHistory,
                is AutoflyEvent.IMURefreshed,
                is AutoflyEvent.MissionEnabled,
                AutoflyEvent.SYSRefreshed,
                AutoflyEvent.VisibilityAppeared,
                AutoflyEvent.VisibilityReAppeared,
                is AutoflyEvent.IotCommandExecutionError -> return@launch
                // Auth
                AutoflyEvent.SignedIn -> MixpanelEvent.AUTH_USER_SIGNED_IN to emptyMap()
                // Sign-in and sign-out send only the event name with an empty map; any user or
                // team details would have to come from super properties.
                AutoflyEvent.SignedOut -> MixpanelEvent.AUTH_USER_SIGNED_OUT to emptyMap()
                is AutoflyEvent.TeamChanged -> MixpanelEvent.AUTH_TEAM_CHANGED to mapOf(
                    "team_name" to event.newTeam?.teamId
                )
                is AutoflyEvent.FlightTaskSelected -> MixpanelEvent.TASK_SELECTED to mapOf(
                    "task_id" to event.task?.id
                )
                // Geofence
                AutoflyEvent.GeofenceRTHCanceled -> MixpanelEvent.GEOFENCE_GEOFENCE_RTH_CANCELED to emptyMap()
                // Geofence violations and geofence RTH cancels carry no payload. Blocked mission
                // and flight path starts both map to GEOFENCE_GEOFENCE_START_BLOCKED with only
                // error_type, so Mixpanel cannot tell those two sources apart.
                AutoflyEvent.GeofenceViolation -> MixpanelEvent.GEOFENCE_GEOFENCE_VIOLATION to emptyMap()
                // Tasks
                is AutoflyEvent.TasksListLoaded -> MixpanelEvent.TASK_LIST_LOADED to mapOf(
                    "task_count" to event.tasksCount
                )
                // Chat / Megaphone / LRF
                AutoflyEvent.ChatOpened -> MixpanelEvent.CHAT_OPENED to emptyMap()
                // Opening the megaphone panel is tracked by name alone. The broadcast start and
                // stop branches below add work and play modes and a duration.
                AutoflyEvent.MegaphonePanelOpened -> MixpanelEvent.MEGAPHONE_PANEL_OPENED to emptyMap()
                is AutoflyEvent.MegaphoneBroadcastStarted -> MixpanelEvent.MEGAPHONE_BROADCAST_STARTED to mapOf(
                    "work_mode" to event.workMode,
                    "play_mode" to event.playMode
                )
                is AutoflyEvent.MegaphoneBroadcastStopped -> MixpanelEvent.MEGAPHONE_BROADCAST_STOPPED to mapOf(
                    "duration_seconds" to event.durationSeconds
                )
                is AutoflyEvent.MegaphoneFileUploaded -> MixpanelEvent.MEGAPHONE_FILE_UPLOADED to mapOf(
                    "is_success" to event.isSuccess,
                    "is_recent" to event.isRecent
                )
                is AutoflyEvent.LrfTargetPinned -> MixpanelEvent.LRF_TARGET_PINNED to mapOf(
                    "distance_m" to event.distanceM,
                    "has_target_location" to event.hasTargetLocation
                )
                is AutoflyEvent.LrfReadingAbnormal -> MixpanelEvent.LRF_READING_ABNORMAL to mapOf(
                    "state" to event.state,
                    "work_mode" to event.workMode
                )
                // Auth screens
                is AutoflyEvent.AuthSignInFailed -> MixpanelEvent.AUTH_SIGN_IN_FAILED to mapOf(
                    "error_type" to event.errorType
                )
                // Password reset requests and sign-up opens are tracked by name only, unlike
                // AuthSignInFailed just above, which adds error_type.
                AutoflyEvent.AuthPasswordResetRequested -> MixpanelEvent.AUTH_PASSWORD_RESET_REQUESTED to emptyMap()
                AutoflyEvent.AuthSignUpOpened -> MixpanelEvent.AUTH_SIGN_UP_OPENED to emptyMap()
                // Device / Flight screen
                is AutoflyEvent.DeviceFlightScreenEntered -> MixpanelEvent.DEVICE_FLIGHT_SCREEN_ENTERED to mapOf(
                    "drone_model" to event.droneModel
                )
                is AutoflyEvent.FreemiumGateShown -> MixpanelEvent.FREEMIUM_GATE_SHOWN to mapOf(
                    "dialog_type" to event.dialogType
                )
                // Drone / Map
                is AutoflyEvent.DroneConnected -> MixpanelEvent.DRONE_CONNECTED to mapOf(
                    "drone_model" to event.droneModel
                )
                is AutoflyEvent.MapHomePointSet -> MixpanelEvent.MAP_HOME_POINT_SET to mapOf(
                    "source" to event.source
                )
                is AutoflyEvent.MapCustomLayerSaved -> MixpanelEvent.MAP_CUSTOM_LAYER_SAVED to mapOf(
                    "marker_count" to event.markerCount
                )
                // Deleting a custom layer sends no marker count, unlike MapCustomLayerSaved, so
                // deletions can be counted but not sized.
                AutoflyEvent.MapCustomLayerDeleted -> MixpanelEvent.MAP_CUSTOM_LAYER_DELETED to emptyMap()
                is AutoflyEvent.MapSettingChanged -> MixpanelEvent.MAP_SETTING_CHANGED to mapOf(
                    "setting" to event.setting,
                    "value" to event.value
                )
                is AutoflyEvent.MapStyleChanged -> MixpanelEvent.MAP_STYLE_CHANGED to mapOf(
                    "style" to event.style
                )
                is AutoflyEvent.AtlasLayerToggled -> MixpanelEvent.ATLAS_LAYER_TOGGLED to mapOf(
                    "enabled" to event.enabled
                )
                is AutoflyEvent.RtkSettingsChanged -> MixpanelEvent.RTK_SETTINGS_CHANGED to mapOf(
                    "enabled" to event.enabled
                )
                is AutoflyEvent.DroneDisconnected -> MixpanelEvent.DRONE_DISCONNECTED to mapOf(
                    "session_seconds" to event.sessionSeconds
                )
                // MenuClosed has no properties, while MenuOpened further down carries a source.
                // Branches are grouped under headers only for reading; each type appears once, so
                // their order does not change which mapping applies.
                AutoflyEvent.MenuClosed -> MixpanelEvent.MENU_CLOSED to emptyMap()
                // Media sync
                is AutoflyEvent.MediaSyncRequested -> MixpanelEvent.MEDIA_SYNC_REQUESTED to mapOf(
                    "sync_session_id" to event.sessionId,
                    "source" to event.source,
                    "mode" to event.mode
                )
                is AutoflyEvent.MediaSyncRetried -> MixpanelEvent.MEDIA_SYNC_RETRIED to mapOf(
                    "sync_session_id" to event.sessionId,
                    "attempt" to event.attempt,
                    "max_attempts" to event.maxAttempts,
                    "file_count" to event.fileCount
                )
                is AutoflyEvent.MediaSyncStalled -> MixpanelEvent.MEDIA_SYNC_STALLED to mapOf(
                    "sync_session_id" to event.sessionId,
                    "reason" to event.reason,
                    "duration_seconds" to event.durationSeconds
                )
                is AutoflyEvent.MediaSyncCanceled -> MixpanelEvent.MEDIA_SYNC_CANCELED to mapOf(
                    "sync_session_id" to event.sessionId,
                    "stage" to event.stage
                )
                is AutoflyEvent.MediaSessionDeleted -> MixpanelEvent.MEDIA_SESSION_DELETED to mapOf(
                    "file_count" to event.fileCount
                )
                // AWS credentials / logs
                is AutoflyEvent.AwsCredentialRefreshFailed -> MixpanelEvent.AWS_CREDENTIAL_REFRESH_FAILED to mapOf(
                    "context" to event.context
                )
                is AutoflyEvent.FlightLogExportFinished -> MixpanelEvent.FLIGHT_LOG_EXPORT_FINISHED to mapOf(
                    "result" to event.result
                )
                is AutoflyEvent.FlightLogExportSkipped -> MixpanelEvent.FLIGHT_LOG_EXPORT_SKIPPED to mapOf(
                    "reason" to event.reason
                )
                is AutoflyEvent.FlightLogSyncRequested -> MixpanelEvent.FLIGHT_LOG_SYNC_REQUESTED to mapOf(
                    "scope" to event.scope,
                    "source" to event.source
                )
                // Mission flow
                is AutoflyEvent.MissionStartRequested -> MixpanelEvent.MISSION_START_REQUESTED to mapOf(
                    "mission_id" to event.missionId,
                    "mission_type" to event.missionType,
                    "start_option" to event.startOption,
                    "is_reversed" to event.isReversed
                )
                is AutoflyEvent.MissionStartCanceled -> MixpanelEvent.MISSION_START_CANCELED to mapOf(
                    "mission_id" to event.missionId
                )
                is AutoflyEvent.MissionUploadFailed -> MixpanelEvent.MISSION_UPLOAD_FAILED to mapOf(
                    "mission_id" to event.missionId,
                    "error" to event.error
                )
                is AutoflyEvent.MissionError -> MixpanelEvent.MISSION_ERROR to mapOf(
                    "mission_id" to event.missionId,
                    "error" to event.error,
                    "is_obstacle_interruption" to event.isObstacleInterruption
                )
                is AutoflyEvent.MissionCommandFailed -> MixpanelEvent.MISSION_COMMAND_FAILED to mapOf(
                    "command" to event.command,
                    "error" to event.error
                )
                is AutoflyEvent.MissionRestartedFromWaypoint -> MixpanelEvent.MISSION_RESTARTED_FROM_WAYPOINT to mapOf(
                    "mission_id" to event.missionId,
                    "waypoint_index" to event.waypointIndex
                )
                is AutoflyEvent.MissionAglTransformationFailed -> MixpanelEvent.MISSION_AGL_TRANSFORMATION_FAILED to mapOf(
                    "mission_id" to event.missionId,
                    "reason" to event.reason
                )
                is AutoflyEvent.TaskFlightPathFailed -> MixpanelEvent.TASK_FLIGHT_PATH_FAILED to mapOf(
                    "task_id" to event.taskId,
                    "phase" to event.phase,
                    "error" to event.error
                )
                // Geofence
                is AutoflyEvent.GeofenceDynamicDescentBlocked -> MixpanelEvent.GEOFENCE_DYNAMIC_DESCENT_BLOCKED to mapOf(
                    "min_height" to event.minHeight
                )
                // Flight
                AutoflyEvent.FlightRthCanceled -> MixpanelEvent.FLIGHT_RTH_CANCELED to emptyMap()
                // FlightRthCanceled and FlightLandingCanceled are tracked separately from
                // GeofenceRTHCanceled above, so a geofence-driven RTH cancel and a flight RTH
                // cancel land in different Mixpanel events.
                AutoflyEvent.FlightLandingCanceled -> MixpanelEvent.FLIGHT_LANDING_CANCELED to emptyMap()
                is AutoflyEvent.FlightTakeoffBlocked -> MixpanelEvent.FLIGHT_TAKEOFF_BLOCKED to mapOf(
                    "reason" to event.reason
                )
                // Screen share
                is AutoflyEvent.ScreenShareStartRequested -> MixpanelEvent.SCREEN_SHARE_START_REQUESTED to mapOf(
                    "has_incident_id" to event.hasIncidentId,
                    "incident_id_source" to event.incidentIdSource,
                    "date_edited" to event.dateEdited,
                    "flag_enabled" to event.flagEnabled
                )
                is AutoflyEvent.ScreenShareIncidentIdEntered -> MixpanelEvent.SCREEN_SHARE_INCIDENT_ID_ENTERED to mapOf(
                    "is_complete" to event.isComplete,
                    "used_recent_tag" to event.usedRecentTag,
                    "date_edited" to event.dateEdited
                )
                // Tag assign failures are sent without any reason or error detail; only the
                // occurrence is recorded.
                AutoflyEvent.ScreenShareTagAssignFailed -> MixpanelEvent.SCREEN_SHARE_TAG_ASSIGN_FAILED to emptyMap()
                // A shared screen-share link records only that sharing happened, with no link or
                // incident data in the properties.
                AutoflyEvent.ScreenShareLinkShared -> MixpanelEvent.SCREEN_SHARE_LINK_SHARED to emptyMap()
                is AutoflyEvent.ScreenShareAudioToggled -> MixpanelEvent.SCREEN_SHARE_AUDIO_TOGGLED to mapOf(
                    "enabled" to event.enabled
                )
                is AutoflyEvent.StreamFailed -> MixpanelEvent.STREAMING_STREAM_FAILED to mapOf(
                    "stream_type" to event.type.name,
                    "is_screen_share" to event.isScreenShare,
                    "incident_id_present" to event.incidentIdPresent
                )
                is AutoflyEvent.RemoteSessionEnded -> MixpanelEvent.REMOTE_SESSION_ENDED to mapOf(
                    "duration_seconds" to event.durationSeconds
                )
                // Spotlight
                is AutoflyEvent.SpotlightDrawArmed -> MixpanelEvent.SPOTLIGHT_DRAW_ARMED to mapOf(
                    "source" to event.source
                )
                // A spotlight draw cancel is tracked by name alone, while SpotlightDrawArmed and
                // SpotlightMissionStarted around it carry a source.
                AutoflyEvent.SpotlightDrawCanceled -> MixpanelEvent.SPOTLIGHT_DRAW_CANCELED to emptyMap()
                is AutoflyEvent.SpotlightMissionStarted -> MixpanelEvent.SPOTLIGHT_MISSION_STARTED to mapOf(
                    "source" to event.source,
                    "target_type" to event.targetType,
                    "rect_area_pct" to event.rectAreaPct,
                    "subject_type" to event.subjectType
                )
                is AutoflyEvent.SpotlightMissionStopped -> MixpanelEvent.SPOTLIGHT_MISSION_STOPPED to mapOf(
                    "duration_seconds" to event.durationSeconds,
                    "stopped_manually" to event.stoppedManually
                )
                // POI
                is AutoflyEvent.PoiMissionStarted -> MixpanelEvent.POI_MISSION_STARTED to mapOf(
                    "source" to event.source,
                    "circle_radius" to event.circleRadius,
                    "target_speed" to event.targetSpeed
                )
                is AutoflyEvent.PoiMissionStopped -> MixpanelEvent.POI_MISSION_STOPPED to mapOf(
                    "duration_seconds" to event.durationSeconds,
                    "stopped_manually" to event.stoppedManually,
                    "was_speed_locked" to event.wasSpeedLocked,
                    "was_pitch_locked" to event.wasPitchLocked
                )
                is AutoflyEvent.PoiLockToggled -> MixpanelEvent.POI_LOCK_TOGGLED to mapOf(
                    "lock_type" to event.lockType,
                    "enabled" to event.enabled
                )
                is AutoflyEvent.PoiPinSet -> MixpanelEvent.POI_PIN_SET to mapOf(
                    "source" to event.source
                )
                // Auto-sensing
                is AutoflyEvent.AutoSensingToggled -> MixpanelEvent.AUTO_SENSING_TOGGLED to mapOf(
                    "enabled" to event.enabled
                )
                is AutoflyEvent.AutoSensingTargetSelected -> MixpanelEvent.AUTO_SENSING_TARGET_SELECTED to mapOf(
                    "subject_type" to event.subjectType,
                    "mission_type" to event.missionType,
                    "target_index" to event.targetIndex,
                    "target_count" to event.targetCount
                )
                // Camera
                is AutoflyEvent.CameraExposureModeChanged -> MixpanelEvent.CAMERA_EXPOSURE_MODE_CHANGED to mapOf(
                    "mode" to event.mode
                )
                is AutoflyEvent.CameraExposureValueChanged -> MixpanelEvent.CAMERA_EXPOSURE_VALUE_CHANGED to mapOf(
                    "parameter" to event.parameter,
                    "value_label" to event.valueLabel,
                    "exposure_mode" to event.exposureMode
                )
                is AutoflyEvent.CameraAeLockToggled -> MixpanelEvent.CAMERA_AE_LOCK_TOGGLED to mapOf(
                    "locked" to event.locked
                )
                is AutoflyEvent.CameraFocusModeChanged -> MixpanelEvent.CAMERA_FOCUS_MODE_CHANGED to mapOf(
                    "mode" to event.mode,
                    "afc_supported" to event.afcSupported
                )
                is AutoflyEvent.CameraManualFocusAdjusted -> MixpanelEvent.CAMERA_MANUAL_FOCUS_ADJUSTED to mapOf(
                    "percent" to event.percent
                )
                is AutoflyEvent.CameraTapFocusUsed -> MixpanelEvent.CAMERA_TAP_FOCUS_USED to mapOf(
                    "tap_count" to event.tapCount
                )
                is AutoflyEvent.CameraZoomChanged -> MixpanelEvent.CAMERA_ZOOM_CHANGED to mapOf(
                    "ratio" to event.ratio,
                    "method" to event.method
                )
                is AutoflyEvent.CameraCviPanelOpened -> MixpanelEvent.CAMERA_CVI_PANEL_OPENED to mapOf(
                    "current_lens" to event.currentLens,
                    "current_lens_not_captured" to event.currentLensNotCaptured
                )
                is AutoflyEvent.CameraCviLensToggled -> MixpanelEvent.CAMERA_CVI_LENS_TOGGLED to mapOf(
                    "lens" to event.lens,
                    "enabled" to event.enabled,
                    "selected_count" to event.selectedCount
                )
                is AutoflyEvent.CameraCviLensReset -> MixpanelEvent.CAMERA_CVI_LENS_RESET to mapOf(
                    "reason" to event.reason
                )
                is AutoflyEvent.CameraPhotoCaptured -> MixpanelEvent.CAMERA_PHOTO_CAPTURED to mapOf(
                    "camera_mode" to event.cameraMode,
                    "lens" to event.lens
                )
                is AutoflyEvent.CameraVideoRecordingStarted -> MixpanelEvent.CAMERA_VIDEO_RECORDING_STARTED to mapOf(
                    "lens" to event.lens
                )
                is AutoflyEvent.CameraVideoRecordingStopped -> MixpanelEvent.CAMERA_VIDEO_RECORDING_STOPPED to mapOf(
                    "lens" to event.lens
                )
                is AutoflyEvent.CameraModeSwitched -> MixpanelEvent.CAMERA_MODE_SWITCHED to mapOf(
                    "to_mode" to event.toMode
                )
                // Opening the camera settings panel sends no properties; the individual changes
                // made inside it arrive as CameraSettingChanged with setting and value.
                AutoflyEvent.CameraSettingsPanelOpened -> MixpanelEvent.CAMERA_SETTINGS_PANEL_OPENED to emptyMap()
                is AutoflyEvent.CameraSettingChanged -> MixpanelEvent.CAMERA_SETTING_CHANGED to mapOf(
                    "setting" to event.setting,
                    "value" to event.value
                )
                // Thermal
                AutoflyEvent.ThermalPalettePanelOpened -> MixpanelEvent.THERMAL_PALETTE_PANEL_OPENED to emptyMap()
                is AutoflyEvent.ThermalPaletteSelected -> MixpanelEvent.THERMAL_PALETTE_SELECTED to mapOf(
                    "palette" to event.palette
                )
                is AutoflyEvent.ThermalIsothermToggled -> MixpanelEvent.THERMAL_ISOTHERM_TOGGLED to mapOf(
                    "enabled" to event.enabled
                )
                is AutoflyEvent.ThermalIsothermRangeChanged -> MixpanelEvent.THERMAL_ISOTHERM_RANGE_CHANGED to mapOf(
                    "from" to event.from,
                    "to" to event.to
                )
                // Unlike the other toggle events, which send an enabled flag, this one sends
                // nothing, so Mixpanel records that picture-in-picture was toggled but not whether
                // it ended up on or off.
                AutoflyEvent.ThermalPipToggled -> MixpanelEvent.THERMAL_PIP_TOGGLED to emptyMap()
                is AutoflyEvent.ThermalSpotMeasured -> MixpanelEvent.THERMAL_SPOT_MEASURED to mapOf(
                    "tap_count" to event.tapCount
                )
                is AutoflyEvent.ThermalRegionMeasured -> MixpanelEvent.THERMAL_REGION_MEASURED to mapOf(
                    "area_pct" to event.areaPct
                )
                // Left panel / overlays
                is AutoflyEvent.LeftPanelButtonTapped -> MixpanelEvent.LEFT_PANEL_BUTTON_TAPPED to mapOf(
                    "button_id" to event.buttonId,
                    "was_enabled" to event.wasEnabled,
                    "was_active" to event.wasActive
                )
                is AutoflyEvent.LeftPanelExplainerOpened -> MixpanelEvent.LEFT_PANEL_EXPLAINER_OPENED to mapOf(
                    "button_id" to event.buttonId,
                    "trigger" to event.trigger
                )
                is AutoflyEvent.StreetViewToggled -> MixpanelEvent.STREET_VIEW_TOGGLED to mapOf(
                    "enabled" to event.enabled,
                    "is_flying" to event.isFlying,
                    "source" to event.source
                )
                is AutoflyEvent.OverlayGuidesToggled -> MixpanelEvent.OVERLAY_GUIDES_TOGGLED to mapOf(
                    "enabled" to event.enabled
                )
                is AutoflyEvent.OverlayGuidesConfigured -> MixpanelEvent.OVERLAY_GUIDES_CONFIGURED to mapOf(
                    "setting" to event.setting,
                    "value" to event.value
                )
                // Menus
                is AutoflyEvent.MenuOpened -> MixpanelEvent.MENU_OPENED to mapOf(
                    "source" to event.source
                )
                is AutoflyEvent.MenuItemSelected -> MixpanelEvent.MENU_ITEM_SELECTED to mapOf(
                    "path" to event.path,
                    "item_label" to event.itemLabel,
                    "item_id" to event.itemId,
                    "level" to event.level,
                    "section" to event.section,
                    "is_leaf" to event.isLeaf,
                    "value" to event.value
                )
                is AutoflyEvent.CameraLensSwapped -> MixpanelEvent.CAMERA_LENS_SWAPPED to mapOf(
                    "new_lens" to event.newLens,
                    "previous_lens" to event.previousLens,
                    "source" to event.source
                )
                // Opening and closing the flight tasks panel are two separate events, both with
                // empty maps; nothing here pairs them or measures time between them.
                AutoflyEvent.FlightTasksPanelOpened -> MixpanelEvent.FLIGHT_TASKS_PANEL_OPENED to emptyMap()
                // Closing the panel is recorded independently of the open event above, so a close
                // can be tracked even if no open was sent.
                AutoflyEvent.FlightTasksPanelClosed -> MixpanelEvent.FLIGHT_TASKS_PANEL_CLOSED to emptyMap()
                is AutoflyEvent.MapFullscreenEntered -> MixpanelEvent.MAP_FULLSCREEN_ENTERED to emptyMap()
                // MapFullscreenEntered above is matched with is, so it is a class type and any
                // instance counts. MapFullscreenExited is a single object compared by equality.
                // Both send empty maps.
                AutoflyEvent.MapFullscreenExited -> MixpanelEvent.MAP_FULLSCREEN_EXITED to emptyMap()
                is AutoflyEvent.RemoteSessionRequested -> MixpanelEvent.REMOTE_SESSION_REQUESTED to mapOf(
                    "remote_access_level" to event.remoteAccessLevel
                )
                is AutoflyEvent.RtkPositioningUsed -> MixpanelEvent.RTK_POSITIONING_USED to mapOf(
                    "drone_model" to event.droneModel
                )
            }
            // Reached only for tracked branches; skipped types have already left through
            // return@launch. first is the event name and second the property map, which may be
            // empty or hold null values.
            mixpanelTracker.track(mixpanelEvent.first, mixpanelEvent.second)
        }
    }

    /**
     * Logs every event under the tag AutoflyEventsManager, whether or not it was sent to Mixpanel
     * or delivered to eventFlow. The level and detail depend on the event type.
     */
    private fun print(event: AutoflyEvent) {
        // Mission lifecycle events and flight task and path lifecycle events are logged at info
        // level with only the class simple name, so their payload is left out. Every other event
        // is logged at debug with toString, whose content depends on each event type's own
        // toString. The two info branches do the same thing and differ only in which group they
        // list.
        when (event) {
            is AutoflyEvent.MissionStarted,
            is AutoflyEvent.MissionFinished,
            is AutoflyEvent.MissionResumed,
            is AutoflyEvent.MissionPaused -> Timber.tag("AutoflyEventsManager").i(event::class.java.simpleName)

            is AutoflyEvent.FlightTaskStarted,
            is AutoflyEvent.FlightTaskFinished,
            is AutoflyEvent.FlightPathStarted,
            is AutoflyEvent.FlightPathFinished -> Timber.tag("AutoflyEventsManager").i(event::class.java.simpleName)

            else -> Timber.tag("AutoflyEventsManager").d(event.toString())
        }
    }

}
