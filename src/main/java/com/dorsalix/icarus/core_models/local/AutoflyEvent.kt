package com.dorsalix.icarus.core_models.local

import com.dorsalix.icarus.core_models.rest.CloudConfig
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.core_models.rest.TeamUser

/**
 * Events without a payload are single shared instances. Those carrying counts or team ids are
 * functions that build a new event on each call.
 */
val sessionLoading = AutoflyEvent.FetchingStatusChange(FetchingStatus.Session(DataFetchStatus.LOADING))
val sessionSuccess = AutoflyEvent.FetchingStatusChange(FetchingStatus.Session(DataFetchStatus.SUCCESS))
val userLoading = AutoflyEvent.FetchingStatusChange(FetchingStatus.User(DataFetchStatus.LOADING))
/**
 * Carries both the cached and the fetched team id; either may be null.
 */
fun UserSuccess(cachedTeamId: String?, fetchedTeamId: String?) =
    AutoflyEvent.FetchingStatusChange(
        FetchingStatus.User(
            DataFetchStatus.SUCCESS,
            cachedTeamId,
            fetchedTeamId
        )
    )

val userError = AutoflyEvent.FetchingStatusChange(FetchingStatus.User(DataFetchStatus.ERROR))
val teamsLoading = AutoflyEvent.FetchingStatusChange(FetchingStatus.Teams(DataFetchStatus.LOADING))
val teamsError = AutoflyEvent.FetchingStatusChange(FetchingStatus.Teams(DataFetchStatus.ERROR))
fun TeamsSuccess(count: Int?) =
    AutoflyEvent.FetchingStatusChange(FetchingStatus.Teams(DataFetchStatus.SUCCESS, count))

val companyLoading = AutoflyEvent.FetchingStatusChange(FetchingStatus.Company(DataFetchStatus.LOADING))
val companyError = AutoflyEvent.FetchingStatusChange(FetchingStatus.Company(DataFetchStatus.ERROR))
val companySuccess = AutoflyEvent.FetchingStatusChange(FetchingStatus.Company(DataFetchStatus.SUCCESS))
val devicesLoading = AutoflyEvent.FetchingStatusChange(FetchingStatus.Devices(DataFetchStatus.LOADING))
val devicesError = AutoflyEvent.FetchingStatusChange(FetchingStatus.Devices(DataFetchStatus.ERROR))
fun DevicesSuccess(count: Int?) = AutoflyEvent.FetchingStatusChange(FetchingStatus.Devices(DataFetchStatus.SUCCESS, count))

/**
 * Sealed, so every subtype lives in this file, and an exhaustive when over AutoflyEvent stops
 * compiling after a new event is added until that case is handled.
 */
sealed class AutoflyEvent {

    // Atlas
    data class AtlasLayerToggled(val enabled: Boolean) : AutoflyEvent()

    // Auth
    object AuthPasswordResetRequested : AutoflyEvent()
    /**
     * Events with no payload are objects, so each is a single shared instance.
     */
    object AuthSignUpOpened          : AutoflyEvent()
    data class AuthSignInFailed(val errorType: String) : AutoflyEvent()

    // Auto-sensing
    data class AutoSensingTargetSelected(val subjectType: String?, val missionType: String, val targetIndex: Int, val targetCount: Int) : AutoflyEvent()
    data class AutoSensingToggled(val enabled: Boolean) : AutoflyEvent()

    // AWS Credentials
    data class AwsCredentialRefreshFailed(val context: String) : AutoflyEvent()

    // Camera
    data class CameraCviLensReset(val reason: String) : AutoflyEvent()
    data class CameraCviLensToggled(val lens: String, val enabled: Boolean, val selectedCount: Int?) : AutoflyEvent()
    data class CameraCviPanelOpened(val currentLens: String?, val currentLensNotCaptured: Boolean) : AutoflyEvent()

    data class CameraExposureModeChanged(val mode: String) : AutoflyEvent()
    data class CameraExposureValueChanged(val parameter: String, val valueLabel: String?, val exposureMode: String?) : AutoflyEvent()
    data class CameraAeLockToggled(val locked: Boolean) : AutoflyEvent()
    data class CameraFocusModeChanged(val mode: String, val afcSupported: Boolean?) : AutoflyEvent()

    /**
     * Payload-free events are singletons.
     */
    object ChatOpened : AutoflyEvent()
    data class DeviceFlightScreenEntered(val droneModel: String?) : AutoflyEvent()
    data class DroneConnected(val droneModel: String?) : AutoflyEvent()
    data class DroneDisconnected(val sessionSeconds: Long?) : AutoflyEvent()
    object FlightLandingCanceled : AutoflyEvent()
    data class CameraSettingChanged(val setting: String, val value: String?) : AutoflyEvent()
    object CameraSettingsPanelOpened : AutoflyEvent()
    /**
     * previousLens and source default to null, so callers that know only the new lens can still
     * emit this.
     */
    data class CameraLensSwapped(val newLens: String, val previousLens: String? = null, val source: String? = null) : AutoflyEvent()
    data class CameraModeSwitched(val toMode: String) : AutoflyEvent()
    data class CameraTapFocusUsed(val tapCount: Int) : AutoflyEvent()
    data class CameraManualFocusAdjusted(val percent: Int) : AutoflyEvent()
    data class CameraZoomChanged(val ratio: Float, val method: String) : AutoflyEvent()
    data class CameraPhotoCaptured(val cameraMode: String?, val lens: String?) : AutoflyEvent()
    data class CameraVideoRecordingStarted(val lens: String?) : AutoflyEvent()
    data class CameraVideoRecordingStopped(val lens: String?) : AutoflyEvent()

    data class FetchingStatusChange(val endpoint: FetchingStatus) : AutoflyEvent()


    // Flight Paths
    data class FlightPathSelected(val task: FlightTask?) : AutoflyEvent()
    /**
     * failureReason defaults to null, so it is set only when a caller passes one.
     */
    data class FlightPathRouteSaveEvent(
        val isSuccess: Boolean,
        val failureReason: String? = null
    ) : AutoflyEvent()

    data class FlightPathHistoryLoaded(
        val taskId: String,
        val routeCount: Int
    ) : AutoflyEvent()

    data class FlightPathStarted(val task: FlightTask?) : AutoflyEvent()
    data class FlightPathFinished(val task: FlightTask?) : AutoflyEvent()
    data class FlightPathGeofenceBlocked(val errorType: String) : AutoflyEvent()

    // Flight Tasks
    data class FlightTaskSelected(val task: FlightTask?) : AutoflyEvent()

    data class FlightTaskStarted(
        val task: FlightTask?
    ) : AutoflyEvent()
    /**
     * hasStoppedManually is false unless a caller passes true.
     */
    data class FlightTaskFinished(
        val task: FlightTask?,
        val hasStoppedManually: Boolean = false,
    ) : AutoflyEvent()
    /**
     * Objects hold no data and exist once, so matching is by identity.
     */
    object FlightTasksPanelOpened : AutoflyEvent()
    object FlightTasksPanelClosed : AutoflyEvent()

    object FlightRthCanceled : AutoflyEvent()

    // Flight log
    data class FlightLogExportSkipped(val reason: String) : AutoflyEvent()
    data class FlightLogExportFinished(val result: String) : AutoflyEvent()
    data class FlightLogSyncRequested(
        val scope: String,
        val source: String
    ) : AutoflyEvent()

    data class FlightTakeoffBlocked(val reason: String) : AutoflyEvent()

    // Nested event types for freemium gating, geofencing, go-home and landing,
    // the left panel, LRF readings and map actions.

    // =========================================================================
    // FREEMIUM GATING
    // =========================================================================

    data class FreemiumGateShown(val dialogType: String) : AutoflyEvent()

    // =========================================================================
    // GOHOME / LANDING LIFECYCLE
    // =========================================================================

    data class GoHomeStarted(val initiatedBy: String) : AutoflyEvent()

    // =========================================================================
    // GEOFENCE RTH
    // =========================================================================

    object GeofenceViolation : AutoflyEvent()

    object GeofenceRTHCanceled : AutoflyEvent()

    /**
     * minHeight is nullable, so this event can be raised without a known minimum height, and
     * consumers must handle null.
     */
    data class GeofenceDynamicDescentBlocked(val minHeight: Double?) : AutoflyEvent()

    data class IotCommandExecutionError(val command: String) : AutoflyEvent()

    object Land : AutoflyEvent()

    data class LandingStarted(val initiatedBy: String) : AutoflyEvent()

    // =========================================================================
    // LEFT PANEL
    // =========================================================================

    data class LeftPanelButtonTapped(
        val buttonId: String,
        val wasEnabled: Boolean?,
        val wasActive: Boolean?
    ) : AutoflyEvent()

    data class LeftPanelExplainerOpened(val buttonId: String, val trigger: String) : AutoflyEvent()

    data class LrfReadingAbnormal(val state: String, val workMode: String?) : AutoflyEvent()

    /**
     * distanceM and hasTargetLocation are independent, so a pin may report a target location with
     * no distance.
     */
    data class LrfTargetPinned(val distanceM: Double?, val hasTargetLocation: Boolean) : AutoflyEvent()

    object MapCustomLayerDeleted : AutoflyEvent()

    // =========================================================================
    // MAP SCREEN / CUSTOM LAYER
    // =========================================================================

    data class MapCustomLayerSaved(val markerCount: Int?) : AutoflyEvent()

    /**
     * As an object this is one shared instance, so any consumer that drops equal consecutive
     * values would merge repeated fullscreen entries into one.
     */
    object MapFullscreenEntered : AutoflyEvent()

    object MapFullscreenExited : AutoflyEvent()

    data class MapHomePointSet(val source: String) : AutoflyEvent()

    /**
     * value may be null, so a change can be recorded with only the setting name.
     */
    data class MapSettingChanged(val setting: String, val value: String?) : AutoflyEvent()


    /**
     * Tracks a change of the map style.
     *
     * @param style The map style identifier. Null if unknown.
     */
    data class MapStyleChanged(val style: String?) : AutoflyEvent()
    /**
     * Tracks closing the menu. It is an object because the event carries no fields, so every
     * emission is the same single instance. Handlers can match it with "is MenuClosed" or "==
     * MenuClosed". Unlike the data classes here, it has no copy or componentN functions. Adding a
     * field later means turning it into a class and updating every place that matches it as an
     * object.
     */
    object MenuClosed : AutoflyEvent()

    /**
     * Tracks opening the megaphone panel.
     */
    object MegaphonePanelOpened : AutoflyEvent()

    /**
     * Tracks starting megaphone broadcast.
     *
     * @param workMode Current work mode. Null if unknown.
     * @param playMode Selected play mode. Null if unknown.
     */
    data class MegaphoneBroadcastStarted(
        val workMode: String?,
        val playMode: String?
    ) : AutoflyEvent()

    /**
     * Tracks stopping megaphone broadcast.
     *
     * @param durationSeconds Duration of broadcast in seconds. Null if unknown.
     */
    data class MegaphoneBroadcastStopped(val durationSeconds: Long?) : AutoflyEvent()

    /**
     * Tracks megaphone file upload results.
     *
     * @param isSuccess True if upload completed successfully
     * @param isRecent Whether the upload is a recent one
     */
    data class MegaphoneFileUploaded(
        val isSuccess: Boolean,
        val isRecent: Boolean
    ) : AutoflyEvent()

    /**
     * Tracks a media sync request.
     */
    data class MediaSyncRequested(
        val sessionId: String,
        val source: String,
        val mode: String?
    ) : AutoflyEvent()

    /**
     * Tracks cancellation of a media sync session.
     */
    data class MediaSyncCanceled(
        val sessionId: String?,
        val stage: String?
    ) : AutoflyEvent()

    /**
     * Tracks a retry of a media sync session.
     */
    data class MediaSyncRetried(
        val sessionId: String?,
        val attempt: Int,
        val maxAttempts: Int,
        val fileCount: Int?
    ) : AutoflyEvent()

    /**
     * Tracks a stalled media sync session.
     */
    data class MediaSyncStalled(
        val sessionId: String?,
        val reason: String,
        val durationSeconds: Long?
    ) : AutoflyEvent()

    /**
     * Tracks deletion of a media session.
     */
    data class MediaSessionDeleted(val fileCount: Int?) : AutoflyEvent()

    data class MissionCommandFailed(val command: String, val error: String?) : AutoflyEvent()

    data class MissionError(
        val missionId: String?,
        val error: String?,
        val isObstacleInterruption: Boolean
    ) : AutoflyEvent()

    /**
     * With the defaults, MissionFinished(mission) alone means a finish with no manual stop and no
     * error.
     */
    data class MissionFinished(
        val mission: Mission?,
        val hasStoppedManually: Boolean = false,
        val error: String? = null
    ) : AutoflyEvent()

    data class MissionListLoaded(val missionCount: Int) : AutoflyEvent()
    data class MissionPaused(val mission: Mission?) : AutoflyEvent()
    data class MissionRestartedFromWaypoint(val missionId: String?, val waypointIndex: Int) : AutoflyEvent()
    data class MissionPointReached(val index: Int, val point: MissionPoint) : AutoflyEvent()
    data class MissionGeofenceBlocked(val errorType: String) : AutoflyEvent()
    data class MissionAglTransformationFailed(val missionId: String?, val reason: String? = null) :
        AutoflyEvent()

    /**
     * A single shared instance with no payload, so every emission is equal.
     */
    object MetadataMappingCompleted : AutoflyEvent()
    data class MenuOpened(val source: String) : AutoflyEvent()
    data class MenuItemSelected(
        val path: String,
        val itemLabel: String,
        val itemId: String,
        val level: Int,
        val section: String,
        val isLeaf: Boolean,
        val value: String? = null
    ) : AutoflyEvent()


    data class MissionSelected(val mission: Mission?) : AutoflyEvent()
    data class MissionSelectedRemotely(val missionId: String?) : AutoflyEvent()
    data class MissionResumed(val mission: Mission?) : AutoflyEvent()
    data class MissionUploadFailed(val missionId: String?, val error: String?) : AutoflyEvent()
    data class MissionStartCanceled(val missionId: String?) : AutoflyEvent()
    data class MissionStarted(val mission: Mission?) : AutoflyEvent()
    /**
     * Only startOption is required; every other field may be null.
     */
    data class MissionStartRequested(
        val missionId: String?,
        val missionType: String?,
        val startOption: String,
        val isReversed: Boolean?
    ) : AutoflyEvent()

    data class PoiLockToggled(val lockType: String, val enabled: Boolean) : AutoflyEvent()
    /**
     * Events without a payload are singletons, so they compare by identity.
     */
    object StartDroneCalibration : AutoflyEvent()
    object SubscribeToCurrentMission : AutoflyEvent()

    data class NewImageTaken(val metadata: AutoflyMediaMetadata?) : AutoflyEvent()

    object Connected : AutoflyEvent()

    object StartMediaPreview : AutoflyEvent()
    object StopMediaPreview : AutoflyEvent()

    data class OverlayGuidesToggled(val enabled: Boolean) : AutoflyEvent()

    data class OverlayGuidesConfigured(val setting: String, val value: String?) :
        AutoflyEvent()

    data class PhysicalButtonPressed(val button: AutoflyRCButtonEvent) : AutoflyEvent()
    data class PhysicalButtonReleased(val button: AutoflyRCButtonEvent) : AutoflyEvent()

    object SignedIn : AutoflyEvent()
    object SignedOut : AutoflyEvent()

    data class RemoteSessionRequested(
        val remoteAccessLevel: String,
    ) : AutoflyEvent()

    data class RemoteSessionEnded(
        val durationSeconds: Int,
    ) : AutoflyEvent()

    data class RtkPositioningUsed(
        val droneModel: String?,
    ) : AutoflyEvent()

    data class PoiMissionStarted(
        val source: String,
        val circleRadius: Double?,
        val targetSpeed: Double?,
    ) : AutoflyEvent()

    /**
     * Only stoppedManually is required; the other three fields may be null, so consumers must
     * handle their absence.
     */
    data class PoiMissionStopped(
        val durationSeconds: Long?,
        val stoppedManually: Boolean,
        val wasSpeedLocked: Boolean?,
        val wasPitchLocked: Boolean?,
    ) : AutoflyEvent()

    data class PoiPinSet(
        val source: String
    ) : AutoflyEvent()

    object ScreenShareLinkShared : AutoflyEvent()
    object ScreenShareTagAssignFailed : AutoflyEvent()

    data class ScreenShareStartRequested(
        val hasIncidentId: Boolean,
        val incidentIdSource: String,
        val dateEdited: Boolean,
        val flagEnabled: Boolean,
    ) : AutoflyEvent()

    data class ScreenShareAudioToggled(val enabled: Boolean) : AutoflyEvent()

    data class ScreenShareIncidentIdEntered(
        val isComplete: Boolean,
        val usedRecentTag: Boolean,
        val dateEdited: Boolean,
    ) : AutoflyEvent()

    data class RtkSettingsChanged(val enabled: Boolean) : AutoflyEvent()

    object SDCardMountEvent : AutoflyEvent()

    data class SpotlightDrawArmed(val source: String) : AutoflyEvent()
    object SpotlightDrawCanceled : AutoflyEvent()
    data class SpotlightMissionStarted(
        val source: String,
        val targetType: String?,
        val rectAreaPct: Double?,
        val subjectType: String?
    ) : AutoflyEvent()
    /**
     * durationSeconds is a nullable Long, unlike StreamStopped's non-null Int.
     */
    data class SpotlightMissionStopped(
        val durationSeconds: Long?,
        val stoppedManually: Boolean
    ) : AutoflyEvent()

    /* ───────────── STREAMING ───────────── */
    data class StreamStarted(
        val type: StreamType,
        val isScreenShare: Boolean,
        val incidentIdPresent: Boolean = false
    ) : AutoflyEvent()

    data class StreamStopped(
        val type: StreamType,
        val isScreenShare: Boolean,
        val durationSeconds: Int,
        val incidentIdPresent: Boolean = false
    ) : AutoflyEvent()

    /**
     * Unlike the other stream events, incidentIdPresent has no default here, so every caller must
     * pass it.
     */
    data class StreamFailed(
        val type: StreamType,
        val isScreenShare: Boolean,
        val incidentIdPresent: Boolean
    ) : AutoflyEvent()

    /* ───────────── STREET VIEW ───────────── */
    data class StreetViewToggled(
        /**
         * Target state for the Street View overlay.
         * true => entering overlay, false => exiting overlay.
         */
        val enabled: Boolean,
        /**
         * Snapshot of the current flight status at the moment the Street View toggle was requested.
         */
        val isFlying: Boolean?,
        /**
         * Who triggered the action.
         */
        val source: String
    ) : AutoflyEvent()

    /**
     * Emitido cuando se carga la lista de tareas.
     * @property tasksCount Número de tareas recibidas.
     */
    data class TasksListLoaded(val tasksCount: Int) : AutoflyEvent()

    /**
     * Emitido cuando falla el flight path de una tarea.
     *
     * @property taskId Id de la tarea cuyo flight path falló.
     * @property phase Fase del pipeline que falló.
     * @property error Mensaje del error, si lo hay.
     */
    data class TaskFlightPathFailed(
        val taskId: String?,
        val phase: String,
        val error: String?
    ) : AutoflyEvent()

    /** Indica que el dron ha despegado. */
    object TakeOff : AutoflyEvent()

    /** Captura o grabación de vídeo iniciada. */
    object VideoStarted : AutoflyEvent()

    /** Captura o grabación de vídeo detenida. */
    object VideoStopped : AutoflyEvent()

    /**
     * Señal de sincronización iniciada.
     * @property sessionId Identificador de la sesión de sincronización.
     */
    data class SyncStarted(val sessionId: String?) : AutoflyEvent()

    /** Resultado final del proceso de sincronización. */
    data class SyncFinished(
        val sessionId: String? = null,
        val downloadedCount: Int? = null,
        val syncedCount: Int? = null,
        val failedCount: Int? = null,
        val deletedCount: Int? = null,
        val isSuccess: Boolean = false,
        val errorCode: Int? = null,
        val errorMessage: String? = null
    ) : AutoflyEvent()

    /**
     * newTeam is nullable, so anything handling this event must also cover the case where no team
     * is carried.
     */
    data class TeamChanged(
        val newTeam: TeamUser?
    ) : AutoflyEvent()

    /**
     * Usuario abrió el panel de selección de paleta.
     */
    object ThermalPalettePanelOpened : AutoflyEvent()

    /**
     * Usuario seleccionó una paleta específica.
     * @property palette Nombre de la paleta.
     */
    data class ThermalPaletteSelected(val palette: String) : AutoflyEvent()

    /**
     * Usuario activó o desactivó la isoterma.
     * @property enabled Estado del toggle: true = activado, false = desactivado.
     */
    data class ThermalIsothermToggled(val enabled: Boolean) : AutoflyEvent()

    /**
     * Usuario ajustó el rango de la isoterma.
     * @property from Temperatura mínima seleccionada.
     * @property to Temperatura máxima seleccionada.
     */
    data class ThermalIsothermRangeChanged(val from: Float, val to: Float) : AutoflyEvent()

    /**
     * Usuario capturó una medición de temperatura puntual.
     * @property tapCount Número de taps.
     */
    data class ThermalSpotMeasured(val tapCount: Int) : AutoflyEvent()

    /**
     * Usuario seleccionó una región y se devolvieron las estadísticas.
     * @property areaPct Porcentaje del frame total que representa la región seleccionada.
     */
    data class ThermalRegionMeasured(val areaPct: Double) : AutoflyEvent()

    /**
     * Usuario activó o desactivó el Picture-in-Picture del feed térmico.
     */
    object ThermalPipToggled : AutoflyEvent()

    /**
     * Parche de configuración de AutoFly del usuario.
     * @property config Configuración a aplicar.
     */
    data class UserPatch(val config: CloudConfig) : AutoflyEvent()

    // App and drone state changes that reload missions or flight history
    object VisibilityAppeared : AutoflyEvent()
    object VisibilityReAppeared : AutoflyEvent()
    object SYSRefreshed : AutoflyEvent()
    data class IMURefreshed(val calibrationCompleted: Boolean) : AutoflyEvent()
    data class MissionEnabled(val enabled: Boolean) : AutoflyEvent()
    object FlightCardWasSavedToHistory : AutoflyEvent()

}
