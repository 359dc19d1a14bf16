/*
 * Computes one effective CloudConfig by layering settings field by field, in this order: settings
 * saved on the device, the signed-in user's cloud config, the active team's config, the company
 * config, and the defaults of CloudConfig(). Thirty-three key-value store flows are folded into a
 * local-override CloudConfig. configFlow combines that with the stored user and company JSON and
 * the team rows from the database into a StateFlow. Getters read configFlow's current value, while
 * the derived flows wait for its first non-null value. Update methods write single keys back to
 * the store, which makes both flows recompute.
 */
package com.dorsalix.icarus.feature_user_config

import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.cachedCompany
import com.dorsalix.icarus.core_common.extensions.companySupportedStreamTypes
import com.dorsalix.icarus.core_common.extensions.userHasTrialOrPaidPlan
import com.dorsalix.icarus.core_common.nullIfEmpty
import com.dorsalix.icarus.core_common_essentials.validated
import com.dorsalix.icarus.core_database.models.toModel
import com.dorsalix.icarus.core_database.use_case.TeamsDBUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_datastore.KeyTypeData
import com.dorsalix.icarus.core_datastore.PreferenceKeyType
import com.dorsalix.icarus.core_models.local.AutoflyNTRIPConfig
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.core_models.local.AutoflyScreenUIState
import com.dorsalix.icarus.core_models.local.CustomRCButtonCommand
import com.dorsalix.icarus.core_models.local.FrameRate
import com.dorsalix.icarus.core_models.local.Resolution
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_models.local.StreetViewUISettings
import com.dorsalix.icarus.core_models.local.mission.MissionsConfig
import com.dorsalix.icarus.core_models.rest.ButtonsConfig
import com.dorsalix.icarus.core_models.rest.CloudConfig
import com.dorsalix.icarus.core_models.rest.CloudStreamConfig
import com.dorsalix.icarus.core_models.rest.Company
import com.dorsalix.icarus.core_models.rest.MediaConfig
import com.dorsalix.icarus.core_models.rest.UiSettingsConfig
import com.dorsalix.icarus.core_models.rest.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Building an instance starts both stateIn collections at once (SharingStarted.Eagerly) in
 * defaultCoroutineScope and two logging coroutines in ioCoroutineScope, so the store and the team
 * database are read from construction on.
 */
class UserConfigManager(
    private val dataStoreRepository: DataStoreRepository,
    private val teamsDBUseCase: TeamsDBUseCase,
    internal val eventsManager: AutoflyEventsManager,
) : BaseManager() {

    /**
     * This is the last fallback level: wherever neither team nor company gives a value, these
     * fields are used. Several of them are read with !!, so those merges and getters depend on
     * CloudConfig() filling streamConfig, missionConfig, mediaConfig, buttonsConfig,
     * rtkNTRIPConfigs, uiSettings and the stream fields read through them.
     */
    private val defaultConfig = CloudConfig()
    /**
     * Gson creates AutoflyScreenUIState through this InstanceCreator, so JSON that lacks a
     * property leaves it at the value AutoflyScreenUIState() gives it. Only uiSettingsConfig
     * parses with this instance; the saved JSON itself is written with gson.
     */
    private val screenUIStateGson = GsonBuilder()
        .registerTypeAdapter(
            AutoflyScreenUIState::class.java,
            InstanceCreator { AutoflyScreenUIState() }
        )
        .create()

    /**
     * These are the thirty keys that clearLocalOverrides deletes. Their positions are used as
     * indices in localUserOverridesFlow, so inserting or moving a key shifts every index after it,
     * and entries 12 to 25 must stay in the order of AutoflyRCButtonEvent.entries. The keys
     * last_drone_name_used, current_company and current_user are not in this list and survive a
     * clear.
     */
    private val localOverrideKeys = listOf(
        KeyTypeData("using_metric_system", PreferenceKeyType.BOOLEAN),
        KeyTypeData("default_mission_config", PreferenceKeyType.STRING),
        KeyTypeData("media_auto_upload", PreferenceKeyType.BOOLEAN),
        KeyTypeData("auto_delete_after_sync", PreferenceKeyType.BOOLEAN),
        KeyTypeData("rtk_ntrip_config", PreferenceKeyType.STRING),
        KeyTypeData("stream_type", PreferenceKeyType.INT),
        KeyTypeData("using_screen_share", PreferenceKeyType.BOOLEAN),
        KeyTypeData("local_audio_muted", PreferenceKeyType.BOOLEAN),
        KeyTypeData("remote_audio_muted", PreferenceKeyType.BOOLEAN),
        KeyTypeData("stream_resolution", PreferenceKeyType.INT),
        KeyTypeData("stream_fps", PreferenceKeyType.INT),
        KeyTypeData("proxy_on", PreferenceKeyType.BOOLEAN),
        KeyTypeData("custom_button_1_action", PreferenceKeyType.STRING),
        KeyTypeData("custom_button_2_action", PreferenceKeyType.STRING),
        KeyTypeData("custom_button_3_action", PreferenceKeyType.STRING),
        KeyTypeData("custom_button_5D_action", PreferenceKeyType.STRING),
        KeyTypeData("custom_button_5D_up_action", PreferenceKeyType.STRING),
        KeyTypeData("custom_button_5D_down_action", PreferenceKeyType.STRING),
        KeyTypeData("custom_button_5D_right_action", PreferenceKeyType.STRING),
        KeyTypeData("custom_button_5D_left_action", PreferenceKeyType.STRING),
        KeyTypeData("custom_button_l1_action", PreferenceKeyType.STRING),
        KeyTypeData("custom_button_l2_action", PreferenceKeyType.STRING),
        KeyTypeData("custom_button_l3_action", PreferenceKeyType.STRING),
        KeyTypeData("custom_button_r1_action", PreferenceKeyType.STRING),
        KeyTypeData("custom_button_r2_action", PreferenceKeyType.STRING),
        KeyTypeData("custom_button_r3_action", PreferenceKeyType.STRING),
        KeyTypeData("autofly_ui_state", PreferenceKeyType.STRING),
        KeyTypeData("map_auto_zoom_after_delay", PreferenceKeyType.BOOLEAN),
        KeyTypeData("map_auto_zoom_delay_sec", PreferenceKeyType.INT),
        KeyTypeData("map_max_zoom", PreferenceKeyType.INT),
    )

    // Settings stored on this device, rebuilt whenever any stored value changes.
    internal val localUserOverridesFlow: Flow<CloudConfig> = combine<Any?, CloudConfig>(
        dataStoreRepository.getBooleanFlow(localOverrideKeys[0].key).distinctUntilChanged(),
        dataStoreRepository.getStringFlow(localOverrideKeys[1].key).distinctUntilChanged(),
        dataStoreRepository.getBooleanFlow(localOverrideKeys[2].key).distinctUntilChanged(),
        dataStoreRepository.getBooleanFlow(localOverrideKeys[3].key).distinctUntilChanged(),
        dataStoreRepository.getStringFlow(localOverrideKeys[4].key).distinctUntilChanged(),
        dataStoreRepository.getIntFlow(localOverrideKeys[5].key).distinctUntilChanged(),
        dataStoreRepository.getBooleanFlow(localOverrideKeys[6].key).distinctUntilChanged(),
        dataStoreRepository.getBooleanFlow(localOverrideKeys[7].key).distinctUntilChanged(),
        dataStoreRepository.getBooleanFlow(localOverrideKeys[8].key).distinctUntilChanged(),
        dataStoreRepository.getIntFlow(localOverrideKeys[9].key).distinctUntilChanged(),
        dataStoreRepository.getIntFlow(localOverrideKeys[10].key).distinctUntilChanged(),
        dataStoreRepository.getBooleanFlow(localOverrideKeys[11].key).distinctUntilChanged(),
        *localOverrideKeys.slice(12..25).map {
            // The fourteen button keys, indices 12 to 25, are spread here as string flows, so
            // their values land at the same positions in values, and autofly_ui_state becomes
            // values[26].
            dataStoreRepository.getStringFlow(it.key).distinctUntilChanged()
        }.toTypedArray(),
        dataStoreRepository.getStringFlow(localOverrideKeys[26].key).distinctUntilChanged(),
        dataStoreRepository.getBooleanFlow(localOverrideKeys[27].key).distinctUntilChanged(),
        dataStoreRepository.getIntFlow(localOverrideKeys[28].key).distinctUntilChanged(),
        dataStoreRepository.getIntFlow(localOverrideKeys[29].key).distinctUntilChanged(),
        dataStoreRepository.getStringFlow("last_drone_name_used").distinctUntilChanged(),
        dataStoreRepository.getStringFlow("current_company").distinctUntilChanged(),
        dataStoreRepository.getStringFlow("current_user").distinctUntilChanged()
    ) { values ->
        // The eager collector stateIn starts below can build before the field is assigned; then there is no previous result.
        val cachedOverrides = (localUserOverridesState as StateFlow<CloudConfig?>?)?.value
        // Values 0 to 29 follow localOverrideKeys, and values[30] is the last drone name.
        // values[31] and values[32], the company and user JSON, are not read, but a change in
        // either makes this block run again. The two mute flags are negated: local_audio_muted =
        // true gives micOn = false, and a null flag stays null so a lower level decides. A stored
        // using_metric_system of false gives "imperial", while null leaves measurementSystem
        // unset.
        CloudConfig(
            measurementSystem = (values[0] as Boolean?)?.let { if (it) "metric" else "imperial" },
            buttonsConfig = buttonsConfig(
                values[30] as String?,
                values.slice(12..25).map { it as String? },
                cachedOverrides?.buttonsConfig
            ),
            streamConfig = streamConfig(
                values[5] as Int?,
                values[6] as Boolean?,
                (values[7] as Boolean?)?.not(),
                (values[8] as Boolean?)?.not(),
                values[9] as Int?,
                values[10] as Int?,
                values[11] as Boolean?,
            ),
            missionConfig = missionsConfig(values[1] as String?),
            mediaConfig = mediaConfig(values[2] as Boolean?, values[3] as Boolean?),
            rtkNTRIPConfigs = rtkNTRIPConfig(values[4] as String?, cachedOverrides?.rtkNTRIPConfigs),
            uiSettings = uiSettingsConfig(
                values[26] as String?,
                values[27] as Boolean?,
                values[28] as Int?,
                values[29] as Int?
            ),
        )
    }

    /**
     * Holds the latest local-override result and is null until the first emission.
     * localUserOverridesFlow reads it back as the previous result when keeping cached button and
     * NTRIP entries, and updateVideoConfig and the localStream getters read it directly. Flows are
     * cold, so this collection and the one inside configFlow each run the whole combine, and both
     * take their previous result from here.
     */
    private val localUserOverridesState = localUserOverridesFlow.stateIn(
        scope = defaultCoroutineScope,
        started = SharingStarted.Eagerly,
        initialValue = null
    )

    /**
     * Holds the effective configuration and is null until the first combination is built. It
     * recomputes when the user JSON, the company JSON or the local overrides change. As a
     * StateFlow it drops a new value that equals the current one, so readers see only changes.
     */
    private val configFlow = combine(
        dataStoreRepository.getStringFlow("current_user").distinctUntilChanged(),
        dataStoreRepository.getStringFlow("current_company").distinctUntilChanged(),
        localUserOverridesFlow.distinctUntilChanged()
    ) { currentUserJson, companyJson, localUserOverrides ->

        localUserOverrides ?: return@combine null

        // A null or unparsable user JSON yields a null user, which removes the user's cloud level;
        // the merge then has only local overrides above team and company.
        val currentUser = runCatching {
            gson.fromJson(currentUserJson, User::class.java)
        }.getOrNull()

        // The team list is read on every recomputation because it is not one of the combined
        // flows, so a change in the team database alone does not produce a new config.
        val teamsEntities = teamsDBUseCase.getTeams()

        // A missing or unparsable company drops the company level, and the defaults of
        // CloudConfig() take its place as the third level below.
        val currentCompany = runCatching {
            gson.fromJson(companyJson, Company::class.java)
        }.getOrNull()

        val userCloudConfig = currentUser?.config

        // Local overrides take priority over the user's cloud config.
        val mergedUserConfig = getMergedUserConfig(
            localUserOverrides,
            userCloudConfig,
            currentCompany
        )

        // Team settings are prioritized over company settings but not over user settings.
        val currentTeam = teamsEntities.find {
            // If no stored team has the user's active team id, currentTeam is null and every team
            // value falls through to the company.
            it.teamId == currentUser?.activeTeamAndCompany?.teamId
        }
        val teamCloudConfig = currentTeam?.toModel()?.config

        val companyCloudConfig = currentCompany?.config

        // Each scalar takes the first non-null value of user (local overrides first), team,
        // company and default. For example, a local null, a team "imperial" and a company "metric"
        // give "imperial".
        val measurementSystem = mergedUserConfig.measurementSystem
            ?: teamCloudConfig?.measurementSystem
            ?: companyCloudConfig?.measurementSystem
            ?: defaultConfig.measurementSystem

        // The company list, or the default list when the company has none, is the third level,
        // merged per drone name and then per button by getMergedButtonsConfig.
        val buttonsConfig = getMergedButtonsConfig(
            mergedUserConfig.buttonsConfig,
            teamCloudConfig?.buttonsConfig,
            companyCloudConfig?.buttonsConfig
                ?: defaultConfig.buttonsConfig!!
        )

        // The merge runs field by field. getMergedUserConfig always returns a non-null
        // streamConfig, so the user level never hides the team level as a whole, only the fields
        // it actually sets.
        val streamConfig = getMergedStreamConfig(
            mergedUserConfig.streamConfig,
            teamCloudConfig?.streamConfig,
            companyCloudConfig?.streamConfig
                ?: defaultConfig.streamConfig!!
        )

        // The company object replaces the default object as a whole, not per field. A company
        // missionConfig whose fields are null therefore leaves those fields null rather than
        // taking default values; media, NTRIP and UI settings behave the same way.
        val missionConfig = getMergedMissionConfig(
            mergedUserConfig.missionConfig,
            teamCloudConfig?.missionConfig,
            companyCloudConfig?.missionConfig ?: defaultConfig.missionConfig!!
        )

        // Example: user autoUpload null, team false and company true give false, because an
        // explicit false at a higher level is not null and stops the chain.
        val mediaConfig = getMergedMediaConfig(
            mergedUserConfig.mediaConfig,
            teamCloudConfig?.mediaConfig,
            companyCloudConfig?.mediaConfig ?: defaultConfig.mediaConfig!!
        )

        // NTRIP entries are matched by id across the three levels, and each connection field is
        // filled separately.
        val NTRIPConfig = getMergedNTRIPConfig(
            mergedUserConfig.rtkNTRIPConfigs,
            teamCloudConfig?.rtkNTRIPConfigs,
            companyCloudConfig?.rtkNTRIPConfigs ?: defaultConfig.rtkNTRIPConfigs!!
        )

        // Fields still null after this merge get their defaults in the readers: false for the
        // screen flags, true for auto zoom, 8 seconds and zoom 17.
        val uiSettingsConfig = getMergedUiSettingsConfig(
            mergedUserConfig.uiSettings,
            teamCloudConfig?.uiSettings,
            companyCloudConfig?.uiSettings ?: defaultConfig.uiSettings!!
        )

        // These two come from the company config only. When they are null, isAutoDroneConnect and
        // isFullAccess consult the cached company and the subscription instead.
        val autoDroneConnect = companyCloudConfig?.autoDroneConnect
        val fullAccess =
            companyCloudConfig?.fullAccess

        // The arguments are positional, so their order must match CloudConfig's constructor.
        // Features are not merged per id: the first non-null list wins whole, so a user config
        // with an empty features list hides every team and company feature.
        return@combine CloudConfig(
            measurementSystem,
            buttonsConfig,
            streamConfig,
            missionConfig,
            mediaConfig,
            NTRIPConfig,
            uiSettingsConfig,
            mergedUserConfig.features ?: teamCloudConfig?.features ?: companyCloudConfig?.features,
            autoDroneConnect,
            fullAccess,
        )
    }.stateIn(
        scope = defaultCoroutineScope,
        started = SharingStarted.Eagerly,
        initialValue = null
    )

    /**
     * Suspends until the first config, then treats anything other than "imperial", including null,
     * as metric. There is no distinctUntilChanged here or in the flows below up to uiState, so
     * each can emit the same value again whenever another part of the config changes.
     */
    val isMetricSystemFlow: Flow<Boolean> = configFlow.filterNotNull()
        .map { it.measurementSystem != "imperial" }
    val isMediaAutoUploadEnabledFlow: Flow<Boolean> = configFlow.filterNotNull()
        .map { it.mediaConfig?.autoUpload ?: false }
    val isAutoDeleteFilesEnabledFlow: Flow<Boolean> = configFlow.filterNotNull()
        .map { it.mediaConfig?.deleteFilesOnSync ?: false }
    val isRcToDroneDistanceOn: Flow<Boolean> = configFlow.filterNotNull()
        .map { it.uiSettings?.isRcToDroneDistanceOn ?: false }
    /**
     * When no level sets a value, map auto zoom is on, the delay is 8 seconds and the max zoom is
     * 17. The snapshot getters isMapAutoZoomEnabled, mapAutoZoomDelaySecValue and mapMaxZoomValue
     * use the same numbers, so change both places together.
     */
    val isMapAutoZoomEnable: Flow<Boolean> = configFlow.filterNotNull()
        .map { it.uiSettings?.isMapAutoZoomEnable ?: true }
    val mapAutoZoomDelaySec: Flow<Int> = configFlow.filterNotNull()
        .map { it.uiSettings?.mapAutoZoomDelaySec ?: 8 }
    val mapMaxZoom: Flow<Int> = configFlow.filterNotNull()
        .map { it.uiSettings?.mapMaxZoom ?: 17 }
    /**
     * Turns the merged UiSettingsConfig back into screen state, the reverse of the mapping in
     * uiSettingsConfig. Any flag still null after the merge becomes false, and a missing street
     * view setting becomes StreetViewUISettings().
     */
    val uiState: Flow<AutoflyScreenUIState> = configFlow.filterNotNull().map { config ->
        val uiSettings = config.uiSettings
        AutoflyScreenUIState(
            primaryFlightDisplayVisible = uiSettings?.isAttitudeWidgetOn ?: false,
            usingDjiTelemetryWidget = uiSettings?.isDJITelemetryWidgetOn ?: false,
            autoShowingAtlasLayersMenu = uiSettings?.isAutoAtlasMenuOpen ?: false,
            showTelemetryInMapFullscreen = uiSettings?.isTelemetryOnMapFullscreen ?: false,
            fullscreenButtonVisible = uiSettings?.isFullscreenBtnOn ?: false,
            showTopPanelOnFullscreen = uiSettings?.isTopPanelOnFullscreenVisible ?: false,
            homeIndicatorVisible = uiSettings?.isArHomeIndicatorVisible ?: false,
            reduceMissionViewWidthWhenExecuting = uiSettings?.isMinimiseMissionViewOnExecutingOn ?: false,
            lateralRcDroneDistanceEnable = uiSettings?.isRcToDroneDistanceOn ?: false,
            customMessageButtonVisible = uiSettings?.isCustomMessageButtonVisible ?: false,
            focusExposurePanelVisible = uiSettings?.isFocusExposurePanelVisible ?: false,
            isAutoShowGridOverlayOnSISelection = uiSettings?.isAutoShowGridOverlayOnSISelection ?: false,
            showButtonsLabelsInMainScreen = uiSettings?.isShowButtonsLabelsInMainScreen ?: false,
            streetViewState = uiSettings?.streetViewSettings ?: StreetViewUISettings(),
        )
    }

    /**
     * Reads the current snapshot, so it returns false before the first config is built, when
     * features is null, or when no entry with this id is enabled. With duplicate ids, one enabled
     * entry is enough.
     */
    fun isFeatureEnabled(id: String): Boolean {
        return configFlow.value?.features
            ?.any { it.id == id && it.enabled } == true
    }

    /**
     * Unlike isFeatureEnabled, this waits for the first config instead of reporting false, and it
     * emits only when the answer flips. Each call builds a new cold flow.
     */
    fun featureEnabledFlow(id: String): Flow<Boolean> {
        return configFlow.filterNotNull()
            .map { config -> config.features?.any { it.id == id && it.enabled } == true }
            .distinctUntilChanged()
    }

    /**
     * These getters re-read the snapshot on every access. The flows below are built once at
     * construction, but each collector of them runs its own mapping over configFlow.
     */
    val streetViewFeatureAvailable: Boolean get() = isFeatureEnabled("street_view_overlay")
    val streamTagFeatureAvailable: Boolean get() = isFeatureEnabled("stream_tag")
    val conductorTrackerFeatureAvailable: Boolean get() = isFeatureEnabled("conductor_tracker")
    val geofencingFeatureAvailable: Boolean get() = isFeatureEnabled("task_geofencing")

    val streetViewFeatureAvailableFlow: Flow<Boolean> = featureEnabledFlow("street_view_overlay")
    val streamTagFeatureAvailableFlow: Flow<Boolean> = featureEnabledFlow("stream_tag")
    val conductorTrackerFeatureAvailableFlow: Flow<Boolean> = featureEnabledFlow("conductor_tracker")
    val geofencingFeatureAvailableFlow: Flow<Boolean> = featureEnabledFlow("task_geofencing")

    /**
     * Logs when the merged uiSettings changes by equality. collectLatest cancels a log still
     * pending if a newer value arrives first.
     */
    init {
        ioCoroutineScope.launch(defExpHandler) {
            configFlow.filterNotNull()
                .map { it.uiSettings }
                .distinctUntilChanged()
                .collectLatest {
                    Timber.tag(TAG).d("UI settings updated.")
                }
        }

        // Parses the stored user JSON on its own, apart from configFlow. Because filterNotNull
        // comes after distinctUntilChanged, the sequence A, null, A reaches the log as A twice,
        // while a user without an active team is never logged.
        ioCoroutineScope.launch(defExpHandler) {
            dataStoreRepository.getStringFlow("current_user")
                .map { currentUserJson ->
                    runCatching { gson.fromJson(currentUserJson, User::class.java) }
                        .getOrNull()?.activeTeamAndCompany?.teamId
                }
                .distinctUntilChanged()
                .filterNotNull()
                .collectLatest {
                    Timber.tag(TAG).d("Active team changed.")
                }
        }
    }

    /**
     * Builds the user level: each field takes the local override if set, else the user's cloud
     * value. Every nested object is created even when all its fields are null, so in configFlow
     * the team and company still fill fields one by one. Features, autoDroneConnect, fullAccess
     * and whipFallbackTier are taken only from the cloud config, and unleashWebRTC comes from the
     * company first.
     */
    fun getMergedUserConfig(
        localConfig: CloudConfig,
        cloudConfig: CloudConfig?,
        company: Company?,
    ): CloudConfig {
        // A missing company counts as unleashWebRTC false when choosing the allowed stream types.
        val unleashWebRTC = company?.unleashWebRTC ?: false
        // A local or cloud stream type outside this list, or no type at all, is replaced by the
        // list's first entry, so the list must not be empty or first() throws. The user level
        // therefore always carries a stream type, and getMergedStreamConfig never reaches the team
        // or company stream type.
        val allowedStreamTypes = companySupportedStreamTypes(unleashWebRTC)

        return CloudConfig(
            measurementSystem = localConfig.measurementSystem
                ?: cloudConfig?.measurementSystem,
            mediaConfig = MediaConfig(
                autoUpload = localConfig.mediaConfig?.autoUpload
                    ?: cloudConfig?.mediaConfig?.autoUpload,
                deleteFilesOnSync = localConfig.mediaConfig?.deleteFilesOnSync
                    ?: cloudConfig?.mediaConfig?.deleteFilesOnSync,
            ),
            streamConfig = CloudStreamConfig(
                unleashWebRTC = company?.unleashWebRTC
                    ?: cloudConfig?.streamConfig?.unleashWebRTC,
                streamType = (localConfig.streamConfig?.streamType
                    ?: cloudConfig?.streamConfig?.streamType)
                    ?.takeIf { it in allowedStreamTypes }
                    ?: allowedStreamTypes.first(),
                screenShare = localConfig.streamConfig?.screenShare
                    ?: cloudConfig?.streamConfig?.screenShare,
                micOn = localConfig.streamConfig?.micOn
                    ?: cloudConfig?.streamConfig?.micOn,
                remoteAudioOn = localConfig.streamConfig?.remoteAudioOn
                    ?: cloudConfig?.streamConfig?.remoteAudioOn,
                resolution = localConfig.streamConfig?.resolution
                    ?: cloudConfig?.streamConfig?.resolution,
                frameRate = localConfig.streamConfig?.frameRate
                    ?: cloudConfig?.streamConfig?.frameRate,
                isProxyOn = localConfig.streamConfig?.isProxyOn
                    ?: cloudConfig?.streamConfig?.isProxyOn,
                whipFallbackTier = cloudConfig?.streamConfig?.whipFallbackTier,
            ),
            missionConfig = MissionsConfig(
                finishAction = localConfig.missionConfig?.finishAction
                    ?: cloudConfig?.missionConfig?.finishAction,
                lostAction = localConfig.missionConfig?.lostAction
                    ?: cloudConfig?.missionConfig?.lostAction,
                exitOnRCLost = localConfig.missionConfig?.exitOnRCLost
                    ?: cloudConfig?.missionConfig?.exitOnRCLost,
                transitionalSpeed = localConfig.missionConfig?.transitionalSpeed
                    ?: cloudConfig?.missionConfig?.transitionalSpeed,
                headingMode = localConfig.missionConfig?.headingMode
                    ?: cloudConfig?.missionConfig?.headingMode,
                waypointsStopMode = localConfig.missionConfig?.waypointsStopMode
                    ?: cloudConfig?.missionConfig?.waypointsStopMode,
                turnModeOnStop = localConfig.missionConfig?.turnModeOnStop
                    ?: cloudConfig?.missionConfig?.turnModeOnStop,
                turnModeOnPass = localConfig.missionConfig?.turnModeOnPass
                    ?: cloudConfig?.missionConfig?.turnModeOnPass,
                autoCloseMissionViewOnStart = localConfig.missionConfig?.autoCloseMissionViewOnStart
                    ?: cloudConfig?.missionConfig?.autoCloseMissionViewOnStart
            ),
            buttonsConfig = getMergedButtonsConfig(
                firstPriorityConfig = localConfig.buttonsConfig,
                secondPriorityConfig = cloudConfig?.buttonsConfig,
                thirdPriorityConfig = emptyList()
            ),
            rtkNTRIPConfigs = getMergedNTRIPConfig(
                firstPriorityConfig = localConfig.rtkNTRIPConfigs,
                secondPriorityConfig = cloudConfig?.rtkNTRIPConfigs,
                thirdPriorityConfig = emptyList()
            ),
            uiSettings = UiSettingsConfig(
                isAttitudeWidgetOn = localConfig.uiSettings?.isAttitudeWidgetOn
                    ?: cloudConfig?.uiSettings?.isAttitudeWidgetOn,
                isDJITelemetryWidgetOn = localConfig.uiSettings?.isDJITelemetryWidgetOn
                    ?: cloudConfig?.uiSettings?.isDJITelemetryWidgetOn,
                isAutoAtlasMenuOpen = localConfig.uiSettings?.isAutoAtlasMenuOpen
                    ?: cloudConfig?.uiSettings?.isAutoAtlasMenuOpen,
                isTelemetryOnMapFullscreen = localConfig.uiSettings?.isTelemetryOnMapFullscreen
                    ?: cloudConfig?.uiSettings?.isTelemetryOnMapFullscreen,
                isFullscreenBtnOn = localConfig.uiSettings?.isFullscreenBtnOn
                    ?: cloudConfig?.uiSettings?.isFullscreenBtnOn,
                isTopPanelOnFullscreenVisible = localConfig.uiSettings?.isTopPanelOnFullscreenVisible
                    ?: cloudConfig?.uiSettings?.isTopPanelOnFullscreenVisible,
                isArHomeIndicatorVisible = localConfig.uiSettings?.isArHomeIndicatorVisible
                    ?: cloudConfig?.uiSettings?.isArHomeIndicatorVisible,
                isMapAutoZoomEnable = localConfig.uiSettings?.isMapAutoZoomEnable
                    ?: cloudConfig?.uiSettings?.isMapAutoZoomEnable,
                mapAutoZoomDelaySec = localConfig.uiSettings?.mapAutoZoomDelaySec
                    ?: cloudConfig?.uiSettings?.mapAutoZoomDelaySec,
                mapMaxZoom = localConfig.uiSettings?.mapMaxZoom
                    ?: cloudConfig?.uiSettings?.mapMaxZoom,
                isMinimiseMissionViewOnExecutingOn = localConfig.uiSettings
                    ?.isMinimiseMissionViewOnExecutingOn
                    ?: cloudConfig?.uiSettings?.isMinimiseMissionViewOnExecutingOn,
                isRcToDroneDistanceOn = localConfig.uiSettings?.isRcToDroneDistanceOn
                    ?: cloudConfig?.uiSettings?.isRcToDroneDistanceOn,
                isCustomMessageButtonVisible = localConfig.uiSettings?.isCustomMessageButtonVisible
                    ?: cloudConfig?.uiSettings?.isCustomMessageButtonVisible,
                isFocusExposurePanelVisible = localConfig.uiSettings?.isFocusExposurePanelVisible
                    ?: cloudConfig?.uiSettings?.isFocusExposurePanelVisible,
                isAutoShowGridOverlayOnSISelection = localConfig.uiSettings
                    ?.isAutoShowGridOverlayOnSISelection
                    ?: cloudConfig?.uiSettings?.isAutoShowGridOverlayOnSISelection,
                isShowButtonsLabelsInMainScreen = localConfig.uiSettings
                    ?.isShowButtonsLabelsInMainScreen
                    ?: cloudConfig?.uiSettings?.isShowButtonsLabelsInMainScreen,
                streetViewSettings = localConfig.uiSettings?.streetViewSettings
                    ?: cloudConfig?.uiSettings?.streetViewSettings,
            ),
            features = cloudConfig?.features,
            autoDroneConnect = cloudConfig?.autoDroneConnect,
            fullAccess = cloudConfig?.fullAccess,
        )
    }

    /**
     * Writes without comparing first, unlike the other setters, so it always creates a local
     * override, even when team or company already give the same system.
     */
    suspend fun updateMetricSystem(isMetric: Boolean) {
        dataStoreRepository.setBoolean("using_metric_system", isMetric)
    }

    /**
     * Compares with the merged value, not with the stored key. If the team already enables auto
     * upload, enabling it writes nothing and no local override is created, so a later team change
     * still moves the effective value. With no config yet, null differs from either Boolean and
     * the write happens.
     */
    suspend fun updateAutoUploadMedia(enabled: Boolean) {
        if (configFlow.value?.mediaConfig?.autoUpload != enabled) {
            dataStoreRepository.setBoolean("media_auto_upload", enabled)
        }
    }

    /**
     * Flips the effective value, which is false when no level sets it.
     */
    suspend fun toggleAutoUploadMedia() {
        updateAutoUploadMedia(!isAutoUploadMedia)
    }

    /**
     * Follows the same rule as updateAutoUploadMedia: nothing is written when the merged value
     * already matches.
     */
    suspend fun updateAutoDeleteFiles(enabled: Boolean) {
        if (configFlow.value?.mediaConfig?.deleteFilesOnSync != enabled) {
            dataStoreRepository.setBoolean("auto_delete_after_sync", enabled)
        }
    }

    suspend fun toggleAutoDeleteFiles() {
        updateAutoDeleteFiles(!isAutoDeleteFiles)
    }

    /**
     * Compares the whole object with the merged one using equals. The stored JSON becomes the
     * entire local mission level, so each of its non-null fields then overrides user, team and
     * company.
     */
    suspend fun updateMissionsConfig(missionsConfig: MissionsConfig) {
        if (configFlow.value?.missionConfig != missionsConfig) {
            dataStoreRepository.setString("default_mission_config", gson.toJson(missionsConfig))
        }
    }

    /**
     * Drops any entry with the same id, appends the new one at the end, and saves the whole list.
     * The base is the merged list, so the saved list also contains entries that came from team or
     * company. Example: merged [a, c, b] and an update of b store [a, c, b']; with no config yet,
     * only [b'] is stored.
     */
    suspend fun updateNTRIPConfig(ntripConfig: AutoflyNTRIPConfig) {
        val currentIfAny = configFlow.value?.rtkNTRIPConfigs.findMatchingConfig(ntripConfig.id)

        if (currentIfAny != ntripConfig) {
            val newConfig = (getNTRIPConfigs()?.filter { it.id != ntripConfig.id }
                ?: emptyList()) + ntripConfig
            dataStoreRepository.setString("rtk_ntrip_config", gson.toJson(newConfig))
        }
    }

    /**
     * Stores the action string as given. On reading, buttonsConfig uses it only if it equals some
     * CustomRCButtonCommand.commandName; otherwise the cached command for that button is used. The
     * key is per button, not per drone, so the action applies to whichever drone
     * last_drone_name_used names when it is read.
     */
    suspend fun setCustomButtonCommand(event: AutoflyRCButtonEvent, action: String) {
        val key = event.dataStoreKeyBaseOnAction()
        dataStoreRepository.setString(key, action)
    }

    /**
     * Saved as the enum ordinal and decoded with StreamType.entries.getOrNull, so reordering
     * StreamType changes what saved values mean, and an out-of-range number reads as unset.
     */
    suspend fun updateStreamType(streamType: StreamType) {
        if (configFlow.value?.streamConfig?.streamType != streamType) {
            dataStoreRepository.setInt("stream_type", streamType.ordinal)
        }
    }

    /**
     * Compares with the merged value, so a setting a higher level already matches is not stored
     * locally.
     */
    suspend fun updateScreenShare(enabled: Boolean) {
        if (configFlow.value?.streamConfig?.screenShare != enabled) {
            dataStoreRepository.setBoolean("using_screen_share", enabled)
        }
    }

    /**
     * The store keeps a muted flag while the config keeps micOn, its negation, hence the
     * comparison with !muted. Example: muted = true while micOn is true compares true != false and
     * writes true.
     */
    suspend fun updateLocalAudioMuted(muted: Boolean) {
        if (configFlow.value?.streamConfig?.micOn != !muted) {
            dataStoreRepository.setBoolean("local_audio_muted", muted)
        }
    }

    /**
     * The remote side uses the same inversion: remote_audio_muted = true is read back as
     * remoteAudioOn = false.
     */
    suspend fun updateRemoteAudioMuted(muted: Boolean) {
        if (configFlow.value?.streamConfig?.remoteAudioOn != !muted) {
            dataStoreRepository.setBoolean("remote_audio_muted", muted)
        }
    }

    /**
     * Compares against the local overrides only, so a value equal to the team's is still written
     * as a local override. A null argument leaves that setting untouched, and both values are
     * saved as ordinals and decoded like the stream type.
     */
    suspend fun updateVideoConfig(resolution: Resolution?, frameRate: FrameRate?) {
        val memoryCache = localUserOverridesState.value?.streamConfig

        resolution?.let {
            if (memoryCache?.resolution != resolution) {
                dataStoreRepository.setInt("stream_resolution", resolution.ordinal)
            }
        }

        frameRate?.let {
            if (memoryCache?.frameRate != frameRate) {
                dataStoreRepository.setInt("stream_fps", frameRate.ordinal)
            }
        }
    }

    /**
     * Compares with the merged value, like the other stream setters.
     */
    suspend fun updateProxyOn(isProxyOn: Boolean) {
        if (configFlow.value?.streamConfig?.isProxyOn != isProxyOn) {
            dataStoreRepository.setBoolean("proxy_on", isProxyOn)
        }
    }

    /**
     * Writes when isDiff reports a difference, and also when there is no config or no uiSettings
     * yet, since a null result is not false. The JSON is written with gson but read back with
     * screenUIStateGson.
     */
    suspend fun updateUiSettings(autoflyScreenUIState: AutoflyScreenUIState) {
        val state = autoflyScreenUIState.validated()
        if (configFlow.value?.uiSettings?.isDiff(state) != false) {
            dataStoreRepository.setString("autofly_ui_state", gson.toJson(state))
        }
    }

    /**
     * The three map settings are stored under their own keys, outside the autofly_ui_state JSON,
     * so updateUiSettings does not change them.
     */
    suspend fun updateMapAutoZoomEnable(enabled: Boolean) {
        if (configFlow.value?.uiSettings?.isMapAutoZoomEnable != enabled) {
            dataStoreRepository.setBoolean("map_auto_zoom_after_delay", enabled)
        }
    }

    /**
     * Flips the effective value, which is true when no level sets it.
     */
    suspend fun toggleMapAutoZoomEnable() {
        updateMapAutoZoomEnable(!isMapAutoZoomEnabled)
    }

    /**
     * Nothing is written when the merged delay already equals the argument, whichever level
     * supplied it.
     */
    suspend fun updateMapAutoZoomDelaySec(delay: Int) {
        if (configFlow.value?.uiSettings?.mapAutoZoomDelaySec == delay) {
            return
        }
        dataStoreRepository.setInt("map_auto_zoom_delay_sec", delay)
    }

    suspend fun updateMapMaxZoom(zoom: Int) {
        if (configFlow.value?.uiSettings?.mapMaxZoom == zoom) {
            return
        }
        dataStoreRepository.setInt("map_max_zoom", zoom)
    }

    /**
     * These four wrappers only fix the event; the lookup is in getCustomButtonCommand.
     */
    suspend fun getCustomButton5DLeftAction(): CustomRCButtonCommand {
        return getCustomButtonCommand(AutoflyRCButtonEvent.FIVE_D_LEFT)
    }

    suspend fun getCustomButton5DRightAction(): CustomRCButtonCommand {
        return getCustomButtonCommand(AutoflyRCButtonEvent.FIVE_D_RIGHT)
    }

    suspend fun getCustomButton5DUpAction(): CustomRCButtonCommand {
        return getCustomButtonCommand(AutoflyRCButtonEvent.FIVE_D_UP)
    }

    suspend fun getCustomButton5DDownAction(): CustomRCButtonCommand {
        return getCustomButtonCommand(AutoflyRCButtonEvent.FIVE_D_DOWN)
    }

    /**
     * Uses the current snapshot. Before the first config, or with no entry for the last used
     * drone, it returns the event's default command. It suspends because the drone name is read
     * from the store on each call.
     */
    suspend fun getCustomButtonCommand(event: AutoflyRCButtonEvent): CustomRCButtonCommand {
        return configFlow.value?.buttonsConfig.getCommandForLastUsedDrone(event)
    }

    /**
     * Produces a command name on every config emission, even when the name has not changed.
     */
    fun getCustomButtonCommandFlow(event: AutoflyRCButtonEvent): Flow<String> {
        return configFlow.filterNotNull()
            .map { it.buttonsConfig.getCommandForLastUsedDrone(event).commandName }
    }

    /**
     * With no config yet, or with no system set at any level, this reports metric.
     */
    val isMetricSystem: Boolean
        get() = configFlow.value?.measurementSystem != "imperial"

    val isAutoUploadMedia: Boolean
        get() = configFlow.value?.mediaConfig?.autoUpload ?: false

    val isAutoDeleteFiles: Boolean
        get() = configFlow.value?.mediaConfig?.deleteFilesOnSync ?: false

    /**
     * Before the first config this returns the default object. The stream getters below do the
     * same for each field, using !! on the defaults.
     */
    val missionsConfig: MissionsConfig
        get() = configFlow.value?.missionConfig ?: defaultConfig.missionConfig!!

    val streamType: StreamType
        get() = configFlow.value?.streamConfig?.streamType ?: defaultConfig.streamConfig!!.streamType!!

    val isUnleashWebRTCEnabled: Boolean
        get() = configFlow.value?.streamConfig?.unleashWebRTC ?: defaultConfig.streamConfig!!.unleashWebRTC!!

    val isScreenShareEnabled: Boolean
        get() = configFlow.value?.streamConfig?.screenShare ?: defaultConfig.streamConfig!!.screenShare!!

    val isLocalAudioEnabled: Boolean
        get() = configFlow.value?.streamConfig?.micOn ?: defaultConfig.streamConfig!!.micOn!!

    val isRemoteAudioEnabled: Boolean
        get() = configFlow.value?.streamConfig?.remoteAudioOn ?: defaultConfig.streamConfig!!.remoteAudioOn!!

    val streamResolution: Resolution
        get() = configFlow.value?.streamConfig?.resolution ?: defaultConfig.streamConfig!!.resolution!!

    val streamFrameRate: FrameRate
        get() = configFlow.value?.streamConfig?.frameRate ?: defaultConfig.streamConfig!!.frameRate!!

    /**
     * Returns only the value saved on this device, ignoring user, team and company. It is null
     * when nothing is stored or the local state has not emitted yet.
     */
    val localStreamResolution: Resolution?
        get() = localUserOverridesState.value?.streamConfig?.resolution

    val localStreamFrameRate: FrameRate?
        get() = localUserOverridesState.value?.streamConfig?.frameRate

    /**
     * The local level never sets this, so it comes from the user, team or company cloud config,
     * and is 2 when none of them gives it.
     */
    val whipFallbackTier: Int
        get() = configFlow.value?.streamConfig?.whipFallbackTier
            ?: 2

    val isProxyOn: Boolean
        get() = configFlow.value?.streamConfig?.isProxyOn ?: defaultConfig.streamConfig!!.isProxyOn!!

    /**
     * Looks up the merged list by exact id. Returns null before the first config or when no entry
     * has this id.
     */
    fun getNTRIPConfig(id: String): AutoflyNTRIPConfig? {
        return configFlow.value?.rtkNTRIPConfigs.findMatchingConfig(id)
    }

    /**
     * This merged list is also what updateNTRIPConfig uses as the base for the list it saves.
     */
    fun getNTRIPConfigs(): List<AutoflyNTRIPConfig>? {
        return configFlow.value?.rtkNTRIPConfigs
    }

    val isMapAutoZoomEnabled: Boolean
        get() = configFlow.value?.uiSettings?.isMapAutoZoomEnable ?: true

    val mapAutoZoomDelaySecValue: Int
        get() = configFlow.value?.uiSettings?.mapAutoZoomDelaySec ?: 8

    val mapMaxZoomValue: Int
        get() = configFlow.value?.uiSettings?.mapMaxZoom ?: 17

    /**
     * A company autoDroneConnect in the config decides first. Otherwise the cached company
     * decides: disableAutoSdkConnect = true gives false, false or null gives true, and no cached
     * company gives true.
     */
    suspend fun isAutoDroneConnect(): Boolean {
        configFlow.value?.autoDroneConnect?.let { return it }
        val company = dataStoreRepository.cachedCompany()
        return company?.let { it.disableAutoSdkConnect != true } ?: true
    }

    /**
     * The cached company's autoflyFullAccess wins whenever it is set, even as false: a false there
     * returns false though the config's fullAccess is true. Only when it is null does a true
     * fullAccess in the config grant access.
     */
    suspend fun isFullAccess(): Boolean {
        dataStoreRepository.cachedCompany()?.autoflyFullAccess?.let { return it }
        if (configFlow.value?.fullAccess == true) {
            return true
        }
        // Fall back to the user's subscription: a trial or paid plan grants full access.
        return dataStoreRepository.userHasTrialOrPaidPlan()
    }

    /**
     * Deletes the thirty keys in localOverrideKeys, and the flows then rebuild without local
     * values. With no button actions and no NTRIP JSON, those builders return null, which drops
     * their in-memory previous results too, so user, team and company values apply.
     */
    suspend fun clearLocalOverrides() {
        dataStoreRepository.removeValues(localOverrideKeys)
    }

    internal fun mediaConfig(mediaAutoUpload: Boolean?, mediaAutoDeleteFiles: Boolean?): MediaConfig? {
        // If only one flag is stored, the other stays null. For example, upload = true with delete
        // unset gives MediaConfig(true, null), so the team or company value still applies.
        if (mediaAutoUpload == null && mediaAutoDeleteFiles == null) {
            // Returns null when neither flag is stored, so getMergedUserConfig takes both values
            // from the user's cloud config.
            return null
        }
        return MediaConfig(mediaAutoUpload, mediaAutoDeleteFiles)
    }

    /**
     * Null JSON makes Gson return null without throwing, so nothing is logged; only malformed JSON
     * reaches onFailure. Either way the local mission level is null and the cloud levels apply.
     */
    internal fun missionsConfig(missionsConfigJson: String?): MissionsConfig? {
        return runCatching {
            gson.fromJson(missionsConfigJson, MissionsConfig::class.java)
        }.onFailure {
            Timber.tag(TAG).e("Failed to parse missions config from JSON.")
        }.getOrNull()
    }

    // Stored actions win; otherwise the cached command of the same drone is kept.
    internal fun buttonsConfig(
        droneName: String?,
        buttonActions: List<String?>,
        cachedButtons: List<ButtonsConfig>?,
    ): List<ButtonsConfig>? {
        // With no button action stored at all, the result is null, and the cached lists are
        // dropped for every drone.
        if (buttonActions.filterNotNull().isEmpty()) {
            return null
        }
        // Takes the cached buttons of the drone now named in last_drone_name_used. A null drone
        // name matches a cached entry whose name is also null.
        val cachedDroneButtons = cachedButtons?.find { it.droneName == droneName }?.buttons
        // Pairs each event with the action at the same index, which relies on
        // AutoflyRCButtonEvent.entries having the order of keys 12 to 25. The exhaustive when in
        // dataStoreKeyBaseOnAction has fourteen branches, matching the fourteen actions. An action
        // string that matches no commandName falls back to the cached command for that button.
        val buttons = AutoflyRCButtonEvent.entries.mapIndexed { index, event ->
            buttonActions[index]
                ?.let { action -> CustomRCButtonCommand.entries.find { it.commandName == action } }
                ?.let { event to it }
                ?: cachedDroneButtons?.get(event)?.let { event to it }
        }.filterNotNull().toMap()
        // Returns null when neither stored nor cached actions give any button.
        if (buttons.isEmpty()) {
            return null
        }
        // The current drone's entry comes first, followed by cached entries of other drones.
        // Because the store keeps one action per button, the stored actions apply to whichever
        // drone is current, and other drones' mappings live only in this in-memory chain, not in a
        // new instance. Example: cached [Y-old, X] with last drone Y gives [Y-new, X].
        return listOf(ButtonsConfig(droneName, buttons)) +
            (cachedButtons?.filter { it.droneName != droneName } ?: emptyList())
    }

    /**
     * Builds the local stream level; mic and remote audio arrive already negated from the mute
     * flags. Ordinals are decoded with getOrNull, so an out-of-range stored number becomes null.
     */
    internal fun streamConfig(
        streamType: Int?,
        screenShare: Boolean?,
        micOn: Boolean?,
        remoteAudioOn: Boolean?,
        resolution: Int?,
        frameRate: Int?,
        isProxyOn: Boolean?,
    ): CloudStreamConfig? {
        val config = CloudStreamConfig(
            unleashWebRTC = null,
            streamType = streamType?.let { StreamType.entries.getOrNull(it) },
            screenShare = screenShare,
            micOn = micOn,
            remoteAudioOn = remoteAudioOn,
            resolution = resolution?.let { Resolution.entries.getOrNull(it) },
            frameRate = frameRate?.let { FrameRate.entries.getOrNull(it) },
            isProxyOn = isProxyOn,
            whipFallbackTier = null,
        )
        return config.takeIf {
            // Returns null when nothing is stored, by comparing against an instance with all nine
            // fields null. This relies on CloudStreamConfig's equals comparing field values.
            it != CloudStreamConfig(null, null, null, null, null, null, null, null, null)
        }
    }

    // Cached configs whose id is not in the stored list are kept ahead of the stored ones.
    internal fun rtkNTRIPConfig(
        ntripConfigJson: String?,
        cachedConfigs: List<AutoflyNTRIPConfig>?,
    ): List<AutoflyNTRIPConfig>? {
        // Null or malformed JSON returns null here, which also discards the cached list.
        val updatedConfig = runCatching {
            gson.fromJson<List<AutoflyNTRIPConfig>>(
                ntripConfigJson,
                object : TypeToken<List<AutoflyNTRIPConfig>>() {}.type
            )
        }.getOrNull() ?: return null
        val configs = mutableListOf<AutoflyNTRIPConfig>()
        if (cachedConfigs != null) {
            // Example: cached [a, b] and stored [b', c] give [a, b', c].
            configs.addAll(cachedConfigs.filter { updatedConfig.findMatchingConfig(it.id) == null })
        }
        configs.addAll(updatedConfig)
        return configs
    }

    internal fun uiSettingsConfig(
        autoflyScreenUIStateJson: String?,
        isMapAutoZoomEnable: Boolean?,
        mapAutoZoomDelaySec: Int?,
        mapMaxZoom: Int?,
    ): UiSettingsConfig? {
        // Malformed or missing JSON gives a null state, so every flag taken from it stays null.
        // The three map settings, stored under their own keys, can still be set.
        val state = runCatching {
            screenUIStateGson.fromJson(autoflyScreenUIStateJson, AutoflyScreenUIState::class.java)
        }.getOrNull()
        val config = UiSettingsConfig(
            isAttitudeWidgetOn = state?.primaryFlightDisplayVisible,
            isDJITelemetryWidgetOn = state?.usingDjiTelemetryWidget,
            isAutoAtlasMenuOpen = state?.autoShowingAtlasLayersMenu,
            isTelemetryOnMapFullscreen = state?.showTelemetryInMapFullscreen,
            isFullscreenBtnOn = state?.fullscreenButtonVisible,
            isTopPanelOnFullscreenVisible = state?.showTopPanelOnFullscreen,
            isArHomeIndicatorVisible = state?.homeIndicatorVisible,
            isMapAutoZoomEnable = isMapAutoZoomEnable,
            mapAutoZoomDelaySec = mapAutoZoomDelaySec,
            mapMaxZoom = mapMaxZoom,
            isMinimiseMissionViewOnExecutingOn = state?.reduceMissionViewWidthWhenExecuting,
            isRcToDroneDistanceOn = state?.lateralRcDroneDistanceEnable,
            isCustomMessageButtonVisible = state?.customMessageButtonVisible,
            isFocusExposurePanelVisible = state?.focusExposurePanelVisible,
            isAutoShowGridOverlayOnSISelection = state?.isAutoShowGridOverlayOnSISelection,
            isShowButtonsLabelsInMainScreen = state?.showButtonsLabelsInMainScreen,
            streetViewSettings = state?.streetViewState,
        )
        // Returns null only when neither the JSON nor any of the three map keys is stored; the
        // user's cloud level then supplies all UI settings.
        return if (state != null || isMapAutoZoomEnable != null || mapAutoZoomDelaySec != null || mapMaxZoom != null) {
            config
        } else {
            null
        }
    }

    /**
     * Each field is the first non-null value of user, team and org. A field null in all three
     * stays null, and the getters add their own defaults.
     */
    private fun getMergedStreamConfig(
        userStreamConfig: CloudStreamConfig?,
        teamStreamConfig: CloudStreamConfig?,
        orgStreamConfig: CloudStreamConfig,
    ): CloudStreamConfig {
        return CloudStreamConfig(
            unleashWebRTC = userStreamConfig?.unleashWebRTC
                ?: teamStreamConfig?.unleashWebRTC ?: orgStreamConfig.unleashWebRTC,
            streamType = userStreamConfig?.streamType
                ?: teamStreamConfig?.streamType ?: orgStreamConfig.streamType,
            screenShare = userStreamConfig?.screenShare
                ?: teamStreamConfig?.screenShare ?: orgStreamConfig.screenShare,
            micOn = userStreamConfig?.micOn
                ?: teamStreamConfig?.micOn ?: orgStreamConfig.micOn,
            remoteAudioOn = userStreamConfig?.remoteAudioOn
                ?: teamStreamConfig?.remoteAudioOn ?: orgStreamConfig.remoteAudioOn,
            resolution = userStreamConfig?.resolution
                ?: teamStreamConfig?.resolution ?: orgStreamConfig.resolution,
            frameRate = userStreamConfig?.frameRate
                ?: teamStreamConfig?.frameRate ?: orgStreamConfig.frameRate,
            isProxyOn = userStreamConfig?.isProxyOn
                ?: teamStreamConfig?.isProxyOn ?: orgStreamConfig.isProxyOn,
            whipFallbackTier = userStreamConfig?.whipFallbackTier
                ?: teamStreamConfig?.whipFallbackTier ?: orgStreamConfig.whipFallbackTier,
        )
    }

    /**
     * Takes each of the two flags from the highest level that sets it; the org object is never
     * null here, but its fields may be.
     */
    private fun getMergedMediaConfig(
        userMediaConfig: MediaConfig?,
        teamMediaConfig: MediaConfig?,
        orgMediaConfig: MediaConfig,
    ): MediaConfig {
        return MediaConfig(
            autoUpload = userMediaConfig?.autoUpload
                ?: teamMediaConfig?.autoUpload ?: orgMediaConfig.autoUpload,
            deleteFilesOnSync = userMediaConfig?.deleteFilesOnSync
                ?: teamMediaConfig?.deleteFilesOnSync ?: orgMediaConfig.deleteFilesOnSync,
        )
    }

    // Merges configs by id; empty strings and port -1 count as unset in the first two.
    private fun getMergedNTRIPConfig(
        firstPriorityConfig: List<AutoflyNTRIPConfig>?,
        secondPriorityConfig: List<AutoflyNTRIPConfig>?,
        thirdPriorityConfig: List<AutoflyNTRIPConfig>,
    ): List<AutoflyNTRIPConfig> {
        // Ids keep the order of their first appearance across the three lists, so entries present
        // at the highest level come first.
        val ids = ((firstPriorityConfig ?: emptyList()) + (secondPriorityConfig ?: emptyList()) +
            thirdPriorityConfig)
            .mapNotNull { it.id.nullIfEmpty() }
            .distinct()
        return ids.map { id ->
            val first = firstPriorityConfig.findMatchingConfig(id)
            val second = secondPriorityConfig.findMatchingConfig(id)
            val third = thirdPriorityConfig.findMatchingConfig(id)
            // Each field comes from the highest level that has it set. The third level is taken as
            // it is, even when empty, and "" or -1 remain when no level has the field. Example:
            // port -1 first, 5000 second and 7000 third gives 5000.
            AutoflyNTRIPConfig(
                id,
                first?.host.nullIfEmpty() ?: second?.host.nullIfEmpty() ?: third?.host ?: "",
                first?.port?.takeIf { it != -1 }
                    ?: second?.port?.takeIf { it != -1 }
                    ?: third?.port
                    ?: -1,
                first?.user.nullIfEmpty() ?: second?.user.nullIfEmpty() ?: third?.user ?: "",
                first?.password.nullIfEmpty() ?: second?.password.nullIfEmpty() ?: third?.password ?: "",
                first?.mountPoint.nullIfEmpty() ?: second?.mountPoint.nullIfEmpty() ?: third?.mountPoint ?: "",
            )
        }
    }

    private fun getMergedButtonsConfig(
        firstPriorityConfig: List<ButtonsConfig>?,
        secondPriorityConfig: List<ButtonsConfig>?,
        thirdPriorityConfig: List<ButtonsConfig>,
    ): List<ButtonsConfig> {
        // Drone names keep the order of first appearance, and entries with a null drone name are
        // dropped. Local button actions built while last_drone_name_used was unset therefore do
        // not survive the merge.
        val droneNames = ((firstPriorityConfig ?: emptyList()) + (secondPriorityConfig ?: emptyList()) +
            thirdPriorityConfig)
            .mapNotNull { it.droneName }
            .distinct()
        return droneNames.map { droneName ->
            val first = firstPriorityConfig?.find { it.droneName == droneName }
            val second = secondPriorityConfig?.find { it.droneName == droneName }
            val third = thirdPriorityConfig.find { it.droneName == droneName }
            // For each button, the highest level that maps it wins. A button that none of the
            // three levels maps is left out, and getCommandForLastUsedDrone then returns its
            // default command.
            val buttons = AutoflyRCButtonEvent.entries.mapNotNull { event ->
                (first?.buttons?.get(event)
                    ?: second?.buttons?.get(event)
                    ?: third?.buttons?.get(event))
                    ?.let { event to it }
            }.toMap()
            ButtonsConfig(droneName, buttons)
        }
    }

    /**
     * Mission settings follow the same per-field rule as the stream merge; the org object is
     * non-null, so its fields are the final fallback.
     */
    private fun getMergedMissionConfig(
        userMissionConfig: MissionsConfig?,
        teamMissionConfig: MissionsConfig?,
        orgMissionConfig: MissionsConfig,
    ): MissionsConfig {
        return MissionsConfig(
            finishAction = userMissionConfig?.finishAction
                ?: teamMissionConfig?.finishAction ?: orgMissionConfig.finishAction,
            lostAction = userMissionConfig?.lostAction
                ?: teamMissionConfig?.lostAction ?: orgMissionConfig.lostAction,
            exitOnRCLost = userMissionConfig?.exitOnRCLost
                ?: teamMissionConfig?.exitOnRCLost ?: orgMissionConfig.exitOnRCLost,
            transitionalSpeed = userMissionConfig?.transitionalSpeed
                ?: teamMissionConfig?.transitionalSpeed ?: orgMissionConfig.transitionalSpeed,
            headingMode = userMissionConfig?.headingMode
                ?: teamMissionConfig?.headingMode ?: orgMissionConfig.headingMode,
            waypointsStopMode = userMissionConfig?.waypointsStopMode
                ?: teamMissionConfig?.waypointsStopMode ?: orgMissionConfig.waypointsStopMode,
            turnModeOnStop = userMissionConfig?.turnModeOnStop
                ?: teamMissionConfig?.turnModeOnStop ?: orgMissionConfig.turnModeOnStop,
            turnModeOnPass = userMissionConfig?.turnModeOnPass
                ?: teamMissionConfig?.turnModeOnPass ?: orgMissionConfig.turnModeOnPass,
            autoCloseMissionViewOnStart = userMissionConfig?.autoCloseMissionViewOnStart
                ?: teamMissionConfig?.autoCloseMissionViewOnStart
                ?: orgMissionConfig.autoCloseMissionViewOnStart,
        )
    }

    /**
     * The field list must match UiSettingsConfig and the mappings in uiSettingsConfig and uiState;
     * a field left out here is not carried through the merge.
     */
    private fun getMergedUiSettingsConfig(
        userUiSettingsConfig: UiSettingsConfig?,
        teamUiSettingsConfig: UiSettingsConfig?,
        orgUiSettingsConfig: UiSettingsConfig,
    ): UiSettingsConfig {
        return UiSettingsConfig(
            isAttitudeWidgetOn = userUiSettingsConfig?.isAttitudeWidgetOn
                ?: teamUiSettingsConfig?.isAttitudeWidgetOn
                ?: orgUiSettingsConfig.isAttitudeWidgetOn,
            isDJITelemetryWidgetOn = userUiSettingsConfig?.isDJITelemetryWidgetOn
                ?: teamUiSettingsConfig?.isDJITelemetryWidgetOn
                ?: orgUiSettingsConfig.isDJITelemetryWidgetOn,
            isAutoAtlasMenuOpen = userUiSettingsConfig?.isAutoAtlasMenuOpen
                ?: teamUiSettingsConfig?.isAutoAtlasMenuOpen
                ?: orgUiSettingsConfig.isAutoAtlasMenuOpen,
            isTelemetryOnMapFullscreen = userUiSettingsConfig?.isTelemetryOnMapFullscreen
                ?: teamUiSettingsConfig?.isTelemetryOnMapFullscreen
                ?: orgUiSettingsConfig.isTelemetryOnMapFullscreen,
            isFullscreenBtnOn = userUiSettingsConfig?.isFullscreenBtnOn
                ?: teamUiSettingsConfig?.isFullscreenBtnOn
                ?: orgUiSettingsConfig.isFullscreenBtnOn,
            isTopPanelOnFullscreenVisible = userUiSettingsConfig?.isTopPanelOnFullscreenVisible
                ?: teamUiSettingsConfig?.isTopPanelOnFullscreenVisible
                ?: orgUiSettingsConfig.isTopPanelOnFullscreenVisible,
            isArHomeIndicatorVisible = userUiSettingsConfig?.isArHomeIndicatorVisible
                ?: teamUiSettingsConfig?.isArHomeIndicatorVisible
                ?: orgUiSettingsConfig.isArHomeIndicatorVisible,
            isMapAutoZoomEnable = userUiSettingsConfig?.isMapAutoZoomEnable
                ?: teamUiSettingsConfig?.isMapAutoZoomEnable
                ?: orgUiSettingsConfig.isMapAutoZoomEnable,
            mapAutoZoomDelaySec = userUiSettingsConfig?.mapAutoZoomDelaySec
                ?: teamUiSettingsConfig?.mapAutoZoomDelaySec
                ?: orgUiSettingsConfig.mapAutoZoomDelaySec,
            mapMaxZoom = userUiSettingsConfig?.mapMaxZoom
                ?: teamUiSettingsConfig?.mapMaxZoom
                ?: orgUiSettingsConfig.mapMaxZoom,
            isMinimiseMissionViewOnExecutingOn = userUiSettingsConfig?.isMinimiseMissionViewOnExecutingOn
                ?: teamUiSettingsConfig?.isMinimiseMissionViewOnExecutingOn
                ?: orgUiSettingsConfig.isMinimiseMissionViewOnExecutingOn,
            isRcToDroneDistanceOn = userUiSettingsConfig?.isRcToDroneDistanceOn
                ?: teamUiSettingsConfig?.isRcToDroneDistanceOn
                ?: orgUiSettingsConfig.isRcToDroneDistanceOn,
            isCustomMessageButtonVisible = userUiSettingsConfig?.isCustomMessageButtonVisible
                ?: teamUiSettingsConfig?.isCustomMessageButtonVisible
                ?: orgUiSettingsConfig.isCustomMessageButtonVisible,
            isFocusExposurePanelVisible = userUiSettingsConfig?.isFocusExposurePanelVisible
                ?: teamUiSettingsConfig?.isFocusExposurePanelVisible
                ?: orgUiSettingsConfig.isFocusExposurePanelVisible,
            isAutoShowGridOverlayOnSISelection = userUiSettingsConfig?.isAutoShowGridOverlayOnSISelection
                ?: teamUiSettingsConfig?.isAutoShowGridOverlayOnSISelection
                ?: orgUiSettingsConfig.isAutoShowGridOverlayOnSISelection,
            isShowButtonsLabelsInMainScreen = userUiSettingsConfig?.isShowButtonsLabelsInMainScreen
                ?: teamUiSettingsConfig?.isShowButtonsLabelsInMainScreen
                ?: orgUiSettingsConfig.isShowButtonsLabelsInMainScreen,
            streetViewSettings = userUiSettingsConfig?.streetViewSettings
                ?: teamUiSettingsConfig?.streetViewSettings
                ?: orgUiSettingsConfig.streetViewSettings,
        )
    }

    /**
     * The keys must equal entries 12 to 25 of localOverrideKeys, because setCustomButtonCommand
     * writes through this map while localUserOverridesFlow reads by position. The when has no else
     * branch, so a new event does not compile until it gets a key here.
     */
    private fun AutoflyRCButtonEvent.dataStoreKeyBaseOnAction(): String {
        return when (this) {
            AutoflyRCButtonEvent.C1 -> "custom_button_1_action"
            AutoflyRCButtonEvent.C2 -> "custom_button_2_action"
            AutoflyRCButtonEvent.C3 -> "custom_button_3_action"
            AutoflyRCButtonEvent.FIVE_D_PRESS -> "custom_button_5D_action"
            AutoflyRCButtonEvent.FIVE_D_UP -> "custom_button_5D_up_action"
            AutoflyRCButtonEvent.FIVE_D_DOWN -> "custom_button_5D_down_action"
            AutoflyRCButtonEvent.FIVE_D_RIGHT -> "custom_button_5D_right_action"
            AutoflyRCButtonEvent.FIVE_D_LEFT -> "custom_button_5D_left_action"
            AutoflyRCButtonEvent.L1 -> "custom_button_l1_action"
            AutoflyRCButtonEvent.L2 -> "custom_button_l2_action"
            AutoflyRCButtonEvent.L3 -> "custom_button_l3_action"
            AutoflyRCButtonEvent.R1 -> "custom_button_r1_action"
            AutoflyRCButtonEvent.R2 -> "custom_button_r2_action"
            AutoflyRCButtonEvent.R3 -> "custom_button_r3_action"
        }
    }

    /**
     * A null list, meaning no config yet, gives the event's default command without reading the
     * store.
     */
    internal suspend fun List<ButtonsConfig>?.getCommandForLastUsedDrone(
        event: AutoflyRCButtonEvent,
    ): CustomRCButtonCommand {
        if (this == null) {
            return event.defaultCommand()
        }
        // find is inline, so the store read runs once for each entry checked until one matches.
        // With last_drone_name_used unset the name is null, and since merged lists drop null drone
        // names, the default command is returned.
        return find { it.droneName == dataStoreRepository.getString("last_drone_name_used") }
            ?.buttons?.get(event)
            ?: event.defaultCommand()
    }

    /**
     * A null list gives null; otherwise this returns the first entry whose id equals the given one
     * exactly.
     */
    private fun List<AutoflyNTRIPConfig>?.findMatchingConfig(id: String?): AutoflyNTRIPConfig? {
        return this?.find { it.id == id }
    }

    /**
     * This tag is used for the parse-failure log and both logs started in init.
     */
    private companion object {
        const val TAG = "USER_CONFIG"
    }
}
