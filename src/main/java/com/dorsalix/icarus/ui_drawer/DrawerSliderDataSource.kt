/*
 * Describes the state the drawer slider reads, grouped into regions such as Drone, Stream, Gimbal,
 * LTE and Map. Values that change over time are exposed as LiveData or StateFlow so consumers can
 * observe them. Plain properties are read at the moment of access and push no updates. Several
 * enable flags have default getters returning true, so an implementer only overrides them to
 * switch a feature off. Some values come in pairs, an observable form and a snapshot form, which
 * can be read independently.
 */
package com.dorsalix.icarus.ui_drawer

import androidx.lifecycle.LiveData
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMode
import com.dorsalix.icarus.core_models.local.AutoflyLaserInfo
import com.dorsalix.icarus.core_models.local.AutoflyLedState
import com.dorsalix.icarus.core_models.local.AutoflyMovementSettingsProfile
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
import kotlinx.coroutines.flow.StateFlow

/**
 * Silences the property-naming inspection for every member of this interface.
 */
@Suppress("PropertyName")
interface DrawerSliderDataSource {
    //region Drone
    val updateState: LiveData<AutoflyUpdateState>
    //endregion

    //region UI
    val isPendingFlightLogWorkersAvailable: LiveData<Boolean>
    /**
     * The value may be null, so observers must handle a missing remote access as well as a present
     * one.
     */
    val currentRemoteAccess: LiveData<RemoteAccess?>
    val isProxyOn: LiveData<Boolean>

    val isMetricSystem: LiveData<Boolean>
    /**
     * These three flags are nullable, so null is a third state that observers must treat
     * separately from false.
     */
    val isLocalAudioEnable: LiveData<Boolean?>
    val isRemoteAudioEnable: LiveData<Boolean?>
    val isMediaAutoDeleteEnable: LiveData<Boolean?>
    val isMediaAutoDownloadEnable: LiveData<Boolean>
    val isMediaAutoUploadEnable: LiveData<Boolean>
    /**
     * This is a plain snapshot: a later change is only seen when the property is read again.
     */
    val mediaSyncEnable: Boolean
    //endregion

    //region Stream
    val rtmpStreamInfo: LiveData<StreamStats?>
    val currentStreamType: LiveData<StreamType?>
    /**
     * This is a fixed list, unlike the current stream type above, which is observable.
     */
    val availableStreamTypes: List<StreamType>
    val availableStreamSettings: LiveData<AutoflyStreamAvailableSettings?>
    val currentVideoConfig: LiveData<AutoflyVideoConfig>
    val restartVideoFeedEnable: Boolean
    //endregion

    //region IDS
    val remoteIdNeedsAttention: Boolean
    /**
     * This is the observable twin of remoteIdWorking below; the two are separate members and an
     * implementer must keep them consistent.
     */
    val remoteIdWorkingLiveData: LiveData<Boolean>
    val remoteIdWorking: Boolean
    val remoteIdFeatureAvailable: Boolean
    //endregion

    //region Gimbal
    val isFlying: LiveData<Boolean?>
    val currentGimbalModeLive: LiveData<AutoflyGimbalMode?>
    /**
     * This is non-null, unlike currentGimbalModeLive, so a snapshot reader always gets a mode.
     */
    val currentGimbalMode: AutoflyGimbalMode
    val currentGimbalMovementProfile: AutoflyMovementSettingsProfile?
    val movementProfileSettingsEnable: Boolean
    //endregion

    //region Movement
    val isStreetViewFeatureEnabled: LiveData<Boolean>
    val lrButtonsEnable: Boolean
    val fiveDButtonEnable: Boolean
    /**
     * Each direction exposes its own nullable command text, which observers must handle when it is
     * null.
     */
    val fiveDLeftCurrentCommand: LiveData<String?>
    val fiveDRightCurrentCommand: LiveData<String?>
    val fiveDUpCurrentCommand: LiveData<String?>
    val fiveDDownCurrentCommand: LiveData<String?>
    val c3ButtonEnable: Boolean
    /**
     * Default getters return true; an implementation overrides them only to disable the feature.
     */
    val gimbalRestoreSettingsEnable: Boolean get() = true
    val rcButtonsMappingEnable: Boolean get() = true
    val l1CurrentCommand: LiveData<String?>
    val l2CurrentCommand: LiveData<String?>
    val l3CurrentCommand: LiveData<String?>
    val c1CurrentCommand: LiveData<String?>
    val c2CurrentCommand: LiveData<String?>
    val c3CurrentCommand: LiveData<String?>
    val r1CurrentCommand: LiveData<String?>
    val r2CurrentCommand: LiveData<String?>
    val r3CurrentCommand: LiveData<String?>
    val fiveDCurrentCommand: LiveData<String?>
    val isUsingFlightTasksLiveData: LiveData<Boolean>
    val isUsingFlightTasks: Boolean
    val isDroneConnected: LiveData<Boolean>
    val show5DButtonInfo: Boolean
    //endregion

    //region RTK
    val rtkEnable: Boolean get() = true
    //endregion

    //region LTE
    val lteState: LiveData<LTEConnectionState>
    val lteUserInputAreaCode: String?
    val lteUserInputPhoneNumber: String?
    val lteUserInputVerificationCode: String?
    //endregion

    //region LED
    val ledSettingsEnable: Boolean get() = true
    /**
     * A StateFlow always holds a current value, so a collector gets it at once, possibly null.
     */
    val ledStateFlow: StateFlow<AutoflyLedState?>
    //endregion

    //region Map
    val mapAutoZoomAfterDelayEnabled: LiveData<Boolean>
    val mapAutoZoomAfterDelayTimeSec: LiveData<Int>
    val mapMaxZoom: LiveData<Int>
    //endregion

    //region Enable rules
    val compassCalibrationEnable: Boolean get() = true
    val rebootRCEnable: Boolean
    val rebootStringRes: Int
    val isInternalFilesEnabled: Boolean
    //endregion

    //region Mission
    val hotpointMissionsEnable: Boolean
    val missionStatus: LiveData<MissionStatus>
    /**
     * Despite its name this is LiveData, not a flow, and must be observed through the LiveData
     * API.
     */
    val uiStateFlow: LiveData<AutoflyScreenUIState>
    //endregion
    val email: String?

    val lrfState: StateFlow<AutoflyLaserInfo?>
    val lrfSupported: Boolean

    val usingScreenShareLive: LiveData<Boolean>

    /**
     * Unlike lrfState, this state is non-null, so collectors never see null.
     */
    val dynamicGeofenceState: StateFlow<AutoflyDynamicGeofenceState>

    val metadataMappingCompletedLive: LiveData<Boolean>

    /**
     * This flag defaults to true, like the other defaulted enable flags.
     */
    val djiTelemetryWidgetAvailable: Boolean get() = true
}
