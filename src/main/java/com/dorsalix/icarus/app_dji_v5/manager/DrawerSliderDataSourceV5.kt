/*
 * Adapts the app's stream, drone, gimbal, remote ID, LTE, laser, geofence, update, user-config and
 * key-value store managers to the drawer's DrawerSliderDataSource contract, and holds no mutable
 * state of its own. Each member takes one of three forms: a constant answer for this build, a
 * getter that reads a manager's current value on every access, or a stream taken from a manager.
 * Streams are either turned into LiveData with asLiveData, sometimes after a map that replaces
 * null with a default, or passed on unchanged as StateFlow. Streams assigned as fields are fetched
 * once while the object is built, so every injected manager must be usable at that point.
 */
package com.dorsalix.icarus.app_dji_v5.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.dorsalix.icarus.app_dji_v5.R
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.extensions.useTasks
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMode
import com.dorsalix.icarus.core_models.local.AutoflyLaserInfo
import com.dorsalix.icarus.core_models.local.AutoflyLedState
import com.dorsalix.icarus.core_models.local.AutoflyMovementSettingsProfile
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.core_models.local.AutoflyScreenUIState
import com.dorsalix.icarus.core_models.local.AutoflyStreamAvailableSettings
import com.dorsalix.icarus.core_models.local.AutoflyUpdateState
import com.dorsalix.icarus.core_models.local.AutoflyVideoConfig
import com.dorsalix.icarus.core_models.local.LTEConnectionState
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.StreamStats
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_models.local.dynamic_geofence.AutoflyDynamicGeofenceState
import com.dorsalix.icarus.core_sdk_architecture.AutoflyLTEManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyRCButtonsMappingManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyRemoteIdManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUpdater
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUserRepository
import com.dorsalix.icarus.core_sdk_architecture.CompanyRepository
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo.AutoflyFlightLogsManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyDynamicGeofenceManager
import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.GimbalManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import com.dorsalix.icarus.ui_drawer.DrawerSliderDataSource
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Constructor parameters without val (dataStoreRepository, updater, flightLogsManager,
 * missionStatusManager, userConfigManager) are read only by the field initializers below and are
 * not kept afterwards.
 */
class DrawerSliderDataSourceV5(
        private val userRepository: AutoflyUserRepository,
        private val djiManager: DJIManager,
        private val streamManager: AutoflyBaseStreamManager,
        dataStoreRepository: DataStoreRepository,
        private val gimbalManager: GimbalManager,
        private val remoteIdManager: AutoflyRemoteIdManager,
        private val companyRepository: CompanyRepository,
        updater: AutoflyUpdater,
        flightLogsManager: AutoflyFlightLogsManager,
        missionStatusManager: AutoflyMissionStatusManager,
        private val customizeButtonsManager: AutoflyRCButtonsMappingManager,
        private val lteManager: AutoflyLTEManager,
        userConfigManager: UserConfigManager,
        private val laserManager: LaserManager,
        private val dynamicGeofenceManager: AutoflyDynamicGeofenceManager,
) : DrawerSliderDataSource {

    /**
     * Read through on each access, so the list comes from whatever settings object the stream
     * manager holds at that moment.
     */
    override val availableStreamTypes: List<StreamType>
        get() = streamManager.availableStreamSettings.availableStreamsTypes

    /**
     * Because this is a getter, every read wraps the flow in a new LiveData. A caller that
     * observes it must keep the instance it got, since a later read returns a separate LiveData
     * that starts its own collection.
     */
    override val currentVideoConfig: LiveData<AutoflyVideoConfig>
        get() = streamManager.currentVideoConfigFlow.asLiveData()

    /**
     * Same getter pattern as currentVideoConfig: each read builds a fresh LiveData.
     */
    override val isProxyOn: LiveData<Boolean>
        get() = streamManager.isProxyOnFlow.asLiveData()

    /**
     * asLiveData collects the upstream flow only while the LiveData has an active observer, and
     * keeps collecting for the library's default timeout after the last observer leaves.
     */
    override val isDroneConnected: LiveData<Boolean> =
        djiManager.isProductConnectedFlow.asLiveData()

    /**
     * Fixed answer for this implementation; no manager is consulted.
     */
    override val restartVideoFeedEnable: Boolean
        get() = true

    /**
     * Snapshot of the company held now; isUsingFlightTasksLiveData below applies the same useTasks
     * check to every company the flow emits.
     */
    override val isUsingFlightTasks: Boolean
        get() = companyRepository.company.useTasks()

    override val isUsingFlightTasksLiveData: LiveData<Boolean> =
        companyRepository.companyFlow.map { it.useTasks() }.asLiveData()

    override val currentStreamType: LiveData<StreamType?> =
        streamManager.currentStreamTypeFlow.asLiveData()

    override val isLocalAudioEnable: LiveData<Boolean?> =
        streamManager.isLocalAudioEnableFlow.asLiveData()

    override val isRemoteAudioEnable: LiveData<Boolean?> =
        streamManager.isRemoteAudioEnableFlow.asLiveData()

    override val rtmpStreamInfo: LiveData<StreamStats?> =
        streamManager.streamStatsFlow.asLiveData()

    override val usingScreenShareLive: LiveData<Boolean> =
        streamManager.usingScreenShareFlow.asLiveData()

    override val currentRemoteAccess: LiveData<RemoteAccess?> =
        streamManager.currentRemoteAccessFlow.asLiveData()

    override val availableStreamSettings: LiveData<AutoflyStreamAvailableSettings?> =
        streamManager.availableStreamSettingsFlow.asLiveData()

    /**
     * Asked of the button mapping manager on each read, whereas the 5D and C3 flags below are
     * fixed to true.
     */
    override val lrButtonsEnable: Boolean
        get() = customizeButtonsManager.isLRButtonsAvailable()

    override val fiveDButtonEnable: Boolean
        get() = true

    override val c3ButtonEnable: Boolean
        get() = true

    override val show5DButtonInfo: Boolean
        get() = false

    /**
     * Null whenever userRepository.user is null.
     */
    override val email: String?
        get() = userRepository.user?.email

    override val missionStatus: LiveData<MissionStatus> =
        missionStatusManager.missionStatusFlow.asLiveData()

    /**
     * A flying state whose isFlying is null is reported as false. For example, a state with
     * isFlying = null emits false, so every emitted value is true or false despite the nullable
     * type.
     */
    override val isFlying: LiveData<Boolean?> =
        djiManager.isFlyingStateFlow.map { it.isFlying ?: false }.asLiveData()

    /**
     * A missing or null "media_auto_download" entry maps to false, so the setting reads as off
     * until the key is first written.
     */
    override val isMediaAutoDownloadEnable: LiveData<Boolean> =
        dataStoreRepository.getBooleanFlow("media_auto_download").map { it ?: false }.asLiveData()

    override val isMediaAutoUploadEnable: LiveData<Boolean> =
        userConfigManager.isMediaAutoUploadEnabledFlow.asLiveData()

    override val isInternalFilesEnabled: Boolean
        get() = true

    override val isMediaAutoDeleteEnable: LiveData<Boolean?> =
        userConfigManager.isAutoDeleteFilesEnabledFlow.asLiveData()

    /**
     * Each button command has its own LiveData keyed by one AutoflyRCButtonEvent. The fourteen
     * fields here cover C1–C3, the five 5D events, L1–L3 and R1–R3.
     */
    override val c1CurrentCommand: LiveData<String?> =
        userConfigManager.getCustomButtonCommandFlow(AutoflyRCButtonEvent.C1).asLiveData()

    override val c2CurrentCommand: LiveData<String?> =
        userConfigManager.getCustomButtonCommandFlow(AutoflyRCButtonEvent.C2).asLiveData()

    override val c3CurrentCommand: LiveData<String?> =
        userConfigManager.getCustomButtonCommandFlow(AutoflyRCButtonEvent.C3).asLiveData()

    override val fiveDCurrentCommand: LiveData<String?> =
        userConfigManager.getCustomButtonCommandFlow(AutoflyRCButtonEvent.FIVE_D_PRESS).asLiveData()

    override val fiveDLeftCurrentCommand: LiveData<String?> =
        userConfigManager.getCustomButtonCommandFlow(AutoflyRCButtonEvent.FIVE_D_LEFT).asLiveData()

    override val fiveDRightCurrentCommand: LiveData<String?> =
        userConfigManager.getCustomButtonCommandFlow(AutoflyRCButtonEvent.FIVE_D_RIGHT).asLiveData()

    override val fiveDUpCurrentCommand: LiveData<String?> =
        userConfigManager.getCustomButtonCommandFlow(AutoflyRCButtonEvent.FIVE_D_UP).asLiveData()

    override val fiveDDownCurrentCommand: LiveData<String?> =
        userConfigManager.getCustomButtonCommandFlow(AutoflyRCButtonEvent.FIVE_D_DOWN).asLiveData()

    override val l1CurrentCommand: LiveData<String?> =
        userConfigManager.getCustomButtonCommandFlow(AutoflyRCButtonEvent.L1).asLiveData()

    override val l2CurrentCommand: LiveData<String?> =
        userConfigManager.getCustomButtonCommandFlow(AutoflyRCButtonEvent.L2).asLiveData()

    override val l3CurrentCommand: LiveData<String?> =
        userConfigManager.getCustomButtonCommandFlow(AutoflyRCButtonEvent.L3).asLiveData()

    override val r1CurrentCommand: LiveData<String?> =
        userConfigManager.getCustomButtonCommandFlow(AutoflyRCButtonEvent.R1).asLiveData()

    override val r2CurrentCommand: LiveData<String?> =
        userConfigManager.getCustomButtonCommandFlow(AutoflyRCButtonEvent.R2).asLiveData()

    override val r3CurrentCommand: LiveData<String?> =
        userConfigManager.getCustomButtonCommandFlow(AutoflyRCButtonEvent.R3).asLiveData()

    override val currentGimbalModeLive: LiveData<AutoflyGimbalMode?> =
        gimbalManager.gimbalModeFlow.asLiveData()

    /**
     * When the gimbal manager has no mode yet, UNKNOWN is returned, so this never yields null,
     * unlike currentGimbalModeLive, which can carry null.
     */
    override val currentGimbalMode: AutoflyGimbalMode
        get() = gimbalManager.gimbalMode ?: AutoflyGimbalMode.UNKNOWN

    override val remoteIdFeatureAvailable: Boolean
        get() = true

    // Only changes of the (broadcasting, needsAttention) pair are forwarded; the broadcasting flag is exposed
    override val remoteIdWorkingLiveData: LiveData<Boolean> =
        remoteIdManager.stateFlow
            .map { it.broadcasting to it.needsAttention }
            .distinctUntilChanged()
            .map { it.first }
            .asLiveData()

    /**
     * Snapshot read through getRemoteIdEnabled; it is not derived from stateFlow, which feeds
     * remoteIdWorkingLiveData above.
     */
    override val remoteIdWorking: Boolean
        get() = remoteIdManager.getRemoteIdEnabled()

    /**
     * Worked case for the stream above: if the state goes from broadcasting=true,
     * needsAttention=false to broadcasting=true, needsAttention=true, the pair changes, so true is
     * emitted again and observers are notified even though the exposed value is the same.
     */
    override val remoteIdNeedsAttention: Boolean
        get() = remoteIdManager.getNeedsAttention()

    override val updateState: LiveData<AutoflyUpdateState> =
        updater.uiStateFlow.asLiveData()

    override val isMetricSystem: LiveData<Boolean> =
        userConfigManager.isMetricSystemFlow.asLiveData()

    /**
     * This is already a LiveData and is passed through without conversion; when WorkManager can't
     * be had, no pending work is reported.
     */
    override val isPendingFlightLogWorkersAvailable: LiveData<Boolean> =
        flightLogsManager.pendingUploadWorkRequestsAvailable ?: MutableLiveData(false)

    /**
     * Passed on as the StateFlow itself, not as LiveData, so collectors always have a current
     * value and, by StateFlow semantics, receive only values that differ from the previous one.
     */
    override val ledStateFlow: StateFlow<AutoflyLedState?> =
        djiManager.ledStateFlow

    /**
     * catch with an empty block swallows any exception from the uiState flow and ends the flow
     * without emitting. After a failure, the LiveData keeps its last value and gets no further
     * updates.
     */
    override val uiStateFlow: LiveData<AutoflyScreenUIState> =
        userConfigManager.uiState.catch { }.asLiveData()

    /**
     * Movement profiles are disabled here, and currentGimbalMovementProfile returns null to match.
     */
    override val movementProfileSettingsEnable: Boolean
        get() = false

    override val currentGimbalMovementProfile: AutoflyMovementSettingsProfile?
        get() = null

    override val rebootRCEnable: Boolean
        get() = false

    /**
     * A reboot string resource is still supplied even though rebootRCEnable reports false.
     */
    override val rebootStringRes: Int
        get() = R.string.reboot_rc

    /**
     * Same null-to-false rule as media_auto_download: until "metadata_mapping_completed" is
     * stored, mapping counts as not completed.
     */
    override val metadataMappingCompletedLive: LiveData<Boolean> =
        dataStoreRepository.getBooleanFlow("metadata_mapping_completed").map { it ?: false }.asLiveData()

    override val hotpointMissionsEnable: Boolean
        get() = false

    override val mediaSyncEnable: Boolean
        get() = true

    /**
     * The LTE state is streamed, while the three user-input fields below are read from the LTE
     * manager on each access and may be null.
     */
    override val lteState: LiveData<LTEConnectionState> =
        lteManager.stateFlow.asLiveData()

    override val lteUserInputAreaCode: String?
        get() = lteManager.userInputAreaCode

    override val lteUserInputPhoneNumber: String?
        get() = lteManager.userInputPhoneNumber

    override val lteUserInputVerificationCode: String?
        get() = lteManager.userInputVerificationCode

    /**
     * laserSupported is a snapshot read on each access; lrfState passes on the manager's laser
     * info StateFlow itself.
     */
    override val lrfSupported: Boolean
        get() = laserManager.laserSupported

    override val lrfState: StateFlow<AutoflyLaserInfo> =
        laserManager.laserInfoFlow

    /**
     * These four user-config flows are converted once at construction, so every caller shares the
     * same LiveData instance, unlike the getter-backed video config and proxy properties.
     */
    override val mapAutoZoomAfterDelayEnabled: LiveData<Boolean> =
        userConfigManager.isMapAutoZoomEnable.asLiveData()

    override val mapAutoZoomAfterDelayTimeSec: LiveData<Int> =
        userConfigManager.mapAutoZoomDelaySec.asLiveData()

    override val mapMaxZoom: LiveData<Int> =
        userConfigManager.mapMaxZoom.asLiveData()

    override val isStreetViewFeatureEnabled: LiveData<Boolean> =
        userConfigManager.streetViewFeatureAvailableFlow.asLiveData()

    /**
     * Exposed as a StateFlow like ledStateFlow and lrfState, so consumers collect it rather than
     * observing a LiveData.
     */
    override val dynamicGeofenceState: StateFlow<AutoflyDynamicGeofenceState> =
        dynamicGeofenceManager.stateFlow

}
