/*
 * Turns many device, UI and manager flows into one LeftPanelState that lists which button groups
 * the left panel shows and whether each button is active or enabled. wire() merges the sources
 * into three intermediate records (InternalData, StreetViewData, OtherData), then combines them
 * with the intelligent flight state and the hidden flag. Each combined emission goes through
 * build() and is written to state. The spotlight-draw and hidden flags are set by callers and feed
 * the same pipeline. Until wire() runs, state holds the default LeftPanelState; unwire() stops
 * updates but keeps the last value.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.core_models.local.screen.LeftPanelButtonId
import com.dorsalix.icarus.core_models.local.screen.LeftPanelButtonModel
import com.dorsalix.icarus.core_models.local.screen.LeftPanelButtonParam
import com.dorsalix.icarus.core_models.local.screen.LeftPanelGroupId
import com.dorsalix.icarus.core_models.local.screen.LeftPanelGroupModel
import com.dorsalix.icarus.core_models.local.screen.LeftPanelState
import com.dorsalix.icarus.core_sdk_architecture.AutoflyContinueTaskSuggestionManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyCustomCommentManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyHoldManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyIntelligentFlightManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import com.dorsalix.icarus.core_sdk_architecture.isNormal
import com.dorsalix.icarus.core_sdk_architecture.megaphone.AutoflyMegaphoneManager
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceTelemetryContract
import com.dorsalix.icarus.feature_conductor_tracker.ConductorTrackerManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import timber.log.Timber

/**
 * The four nullable collaborators are optional: a null manager is replaced by a constant fallback
 * flow or by a missing button, never by an error.
 */
class LeftPanelReducer(
    private val connectionContract: SdkDeviceConnectionContract,
    private val telemetryContract: SdkDeviceTelemetryContract,
    private val uiManager: AutoflyUIManager,
    private val userConfigManager: UserConfigManager,
    private val intelligentFlightManager: AutoflyIntelligentFlightManager?,
    private val holdManager: AutoflyHoldManager,
    private val megaphoneManager: AutoflyMegaphoneManager?,
    private val continueTaskSuggestionManager: AutoflyContinueTaskSuggestionManager,
    private val customCommentManager: AutoflyCustomCommentManager,
    private val laserManager: LaserManager?,
    private val conductorTrackerManager: ConductorTrackerManager?
) {
    /**
     * The collection launched by wire(); it is null while the reducer is not wired.
     */
    private var job: Job? = null
    /**
     * Holds the default LeftPanelState until the first combined emission replaces it.
     */
    private val _state = MutableStateFlow(LeftPanelState())
    val state: StateFlow<LeftPanelState> = _state.asStateFlow()

    /**
     * Armed flag for the DRAW_RECT button. It is a source of internalFlow, so setting it rebuilds
     * the panel and shows as that button's active state.
     */
    private val _spotlightDrawArmed = MutableStateFlow(false)
    val spotlightDrawArmedFlow: StateFlow<Boolean> = _spotlightDrawArmed.asStateFlow()

    fun setSpotlightDrawArmed(armed: Boolean) {
        _spotlightDrawArmed.value = armed
    }

    /**
     * Flips the current value; while wired, each flip triggers a rebuild.
     */
    fun toggleSpotlightDrawArmed() {
        _spotlightDrawArmed.value = !_spotlightDrawArmed.value
    }
    /**
     * Passed straight into LeftPanelState.isHidden; build() does not remove any group because of
     * it.
     */
    private val _isHidden = MutableStateFlow(false)

    fun setHidden(hidden: Boolean) {
        _isHidden.value = hidden
    }

    /**
     * Cancels any earlier collection first, so calling wire() twice leaves only one collector
     * writing to _state.
     */
    fun wire(scope: CoroutineScope) {
        unwire()
        // combine waits until every source has emitted once, so a missing manager is replaced by a
        // flow that emits a single default state.
        val intelligentFlightStateFlow =  intelligentFlightManager?.stateFlow ?: flowOf(
            AutoflyIntelligentFlightState()
        )
        // onStart emits the current stored value first, so the combines below do not wait for the
        // first change of these settings.
        val streetViewFeatureAvailableFlow = userConfigManager.streetViewFeatureAvailableFlow.onStart { emit(userConfigManager.streetViewFeatureAvailable) }
        val conductorTrackerFeatureAvailableFlow = userConfigManager.conductorTrackerFeatureAvailableFlow.onStart { emit(userConfigManager.conductorTrackerFeatureAvailable)}
        // kotlinx combine has typed overloads for at most five flows, so sources are grouped into
        // intermediate records and combined again below.
        val internalFlow = combine(
            uiManager.uiStateFlow,
            connectionContract.isConnectedFlow,
            holdManager.isHoldButtonOnFlow,
            megaphoneManager?.stateFlow ?: flowOf(null),
            _spotlightDrawArmed
        ) { uiState,
            isConnected,
            holdOn,
            megaphoneState,
            drawArmed ->
            val megaphoneActive = megaphoneState?.isRealTimeBroadcasting == true ||
                    megaphoneState?.isRecordingAudio == true ||
                    megaphoneState?.isPlaying == true
            // With no megaphone manager the state is null, so both flags are false and the
            // megaphone group is left out.
            val megaphoneAvailable = megaphoneState?.isMegaphoneAvailable == true
            InternalData(
                uiState = uiState,
                isProductConnected = isConnected,
                holdOn = holdOn,
                megaphoneActive = megaphoneActive,
                megaphoneAvailable = megaphoneAvailable,
                spotlightDrawArmed = drawArmed
            )
        }
        // A null isStreetViewOn counts as off.
        val streetViewFlow =
            combine(streetViewFeatureAvailableFlow, userConfigManager.uiState) { available, screenUIState ->
                StreetViewData(
                    streetViewAvailable = available,
                    streetViewOn = screenUIState.streetViewState.isStreetViewOn ?: false
                )
            }

        // A null or blank custom comment means no message is present. Any non-null continue-task
        // suggestion makes the resume button available. With no tracker manager, tracking is
        // reported as false.
        val otherFlow = combine(
            userConfigManager.uiState,
            customCommentManager.customCommentFlow,
            continueTaskSuggestionManager.stateFlow,
            conductorTrackerManager?.isTracking ?: flowOf(false),
            conductorTrackerFeatureAvailableFlow
        ) { screenUIState, customComment, continueTaskSuggestion, conductorActive, conductorAvailable ->
            OtherData(
                fullscreenButtonVisible = screenUIState.fullscreenButtonVisible,
                customMessagePresent = !customComment.isNullOrBlank(),
                resumeTaskAvailable = continueTaskSuggestion != null,
                conductorActive = conductorActive,
                conductorAvailable = conductorAvailable
            )
        }

        // catch logs the error and the flow then completes, so _state stops updating until wire()
        // is called again.
        job = combine(
            internalFlow,
            intelligentFlightStateFlow,
            streetViewFlow,
            otherFlow,
            _isHidden
        ) { internalData, intelligentFlightState, streetViewData, other, isHidden ->
            build(internalData, intelligentFlightState, streetViewData, other, isHidden)
        }
            .catch { e -> Timber.w(e, "LeftPanelReducer flow error") }
            .onEach { _state.value = it }
            .launchIn(scope)
    }

    /**
     * Clears the reference so that a later wire() starts fresh; _state keeps its last built value.
     */
    fun unwire() {
        job.cancelCoroutine()
        job = null
    }

    /**
     * Rebuilds the whole panel from scratch on each emission; groups with no buttons are left out.
     * Several enabled flags read telemetryContract.isFlying directly rather than from a flow, so a
     * change in flying status appears only when some combined source next emits.
     */
    private fun build(
        internalData: InternalData,
        aiFlightState: AutoflyIntelligentFlightState,
        streetViewData: StreetViewData,
        other: OtherData,
        isHidden: Boolean
    ): LeftPanelState {
        val uiState = internalData.uiState
        // A non-normal or fullscreen UI hides the panel entirely, and this state carries no
        // groups, hold flags or hidden flag.
        if (!uiState.isNormal() || uiState.isFullscreen)
            return LeftPanelState(isVisible = false)
        val screenUIState = uiState.screenUIState

        val groups = mutableListOf<LeftPanelGroupModel>()
        // 1) AI / AR group
        val aiArButtons = mutableListOf<LeftPanelButtonModel>()
        // AI auto-sensing (only if there is at least one supported mission)
        val hasAnyIntelligentFlight = aiFlightState.supportedMissions.isNotEmpty()
        // Shown only when connected and at least one intelligent flight mission is supported;
        // active mirrors auto-sensing.
        if (internalData.isProductConnected && hasAnyIntelligentFlight) {
            aiArButtons += LeftPanelButtonModel(
                id = LeftPanelButtonId.AI,
                active = aiFlightState.isAutoSensingActive,
            )
        }
        // Street view
        if (internalData.isProductConnected && streetViewData.streetViewAvailable) {
            // Visible whenever connected and the feature is available, but it can be pressed only
            // while flying.
            aiArButtons += LeftPanelButtonModel(
                id = LeftPanelButtonId.STREET_VIEW,
                active = streetViewData.streetViewOn,
                enabled = telemetryContract.isFlying,
            )
        }
        // Conductor tracker
        if (internalData.isProductConnected && other.conductorAvailable && conductorTrackerManager != null) {
            // Enabled while flying or while tracking is already on, so an active tracker can still
            // be toggled on the ground.
            aiArButtons += LeftPanelButtonModel(
                id = LeftPanelButtonId.CONDUCTOR_TRACKER,
                active = other.conductorActive,
                enabled = telemetryContract.isFlying || other.conductorActive
            )
        }
        val aiArButtonList = aiArButtons.toList()
        if (aiArButtonList.isNotEmpty())
            groups += LeftPanelGroupModel(LeftPanelGroupId.AI_AR, aiArButtonList)

        // 2) PINS group
        val pinsButtons = mutableListOf<LeftPanelButtonModel>()
        if (internalData.isProductConnected) {
            pinsButtons += LeftPanelButtonModel(
                id = LeftPanelButtonId.PIN_AIRCRAFT,
                enabled = telemetryContract.isFlying
            )
        }
        // The laser pin needs a laser manager that reports support; with no manager, the button is
        // omitted.
        if (internalData.isProductConnected && laserManager?.laserSupported == true) {
            pinsButtons += LeftPanelButtonModel(
                id = LeftPanelButtonId.PIN_LRF,
                enabled = telemetryContract.isFlying
            )
        }
        if (internalData.isProductConnected) {
            pinsButtons += LeftPanelButtonModel(
                id = LeftPanelButtonId.DRAW_RECT,
                active = internalData.spotlightDrawArmed,
                enabled = telemetryContract.isFlying
            )
        }
        val pinsButtonList = pinsButtons.toList()
        // The whole PINS group is added only while flying. Example: connected, flying, laser
        // supported and draw armed gives PIN_AIRCRAFT, PIN_LRF and DRAW_RECT (active). If the
        // aircraft is not flying, there is no PINS group.
        if (telemetryContract.isFlying && pinsButtonList.isNotEmpty())
            groups += LeftPanelGroupModel(LeftPanelGroupId.PINS, pinsButtonList)

        // 3) INTELLIGENT FLIGHT group
        val intelligentFlightButtons = mutableListOf<LeftPanelButtonModel>()
        // Uses the first supported POI mission as the button parameter. The button is enabled only
        // when at least one pin exists, and it is active while POI executes.
        val poiInfo = aiFlightState.supportedMissions.firstOrNull { it.missionType == AutoflyMissionType.POI }
        if (internalData.isProductConnected && poiInfo != null) {
            intelligentFlightButtons += LeftPanelButtonModel(
                id = LeftPanelButtonId.POI,
                active = aiFlightState.poi.isExecuting,
                enabled = aiFlightState.pins.pins.isNotEmpty(),
                param = LeftPanelButtonParam.IntelligentFlight(
                    poiInfo
                )
            )
        }
        val spotInfo = aiFlightState.supportedMissions.firstOrNull { it.missionType == AutoflyMissionType.SPOTLIGHT }
        // enabled equals isExecuting, so the spotlight button can be pressed only while the
        // spotlight mission is running.
        if (internalData.isProductConnected && spotInfo != null) {
            intelligentFlightButtons += LeftPanelButtonModel(
                id = LeftPanelButtonId.SPOTLIGHT,
                active = aiFlightState.spotlight.isExecuting,
                enabled = aiFlightState.spotlight.isExecuting,
                param = LeftPanelButtonParam.IntelligentFlight(spotInfo)
            )
        }
        val intelligentFlightButtonList = intelligentFlightButtons.toList()
        if (intelligentFlightButtonList.isNotEmpty())
            groups += LeftPanelGroupModel(
                LeftPanelGroupId.INTELLIGENT_FLIGHT,
                intelligentFlightButtonList
            )

        // 4) Megaphone group — only one button
        if (internalData.megaphoneAvailable) {
            // The megaphone group holds exactly one button. It is active while the megaphone is
            // broadcasting, recording or playing.
            groups += LeftPanelGroupModel(
                LeftPanelGroupId.MEGAPHONE,
                listOf(
                    LeftPanelButtonModel(
                        id = LeftPanelButtonId.MEGAPHONE,
                        active = internalData.megaphoneActive,
                    )
                )
            )
        }

        // 5) OTHERS
        val others = mutableListOf<LeftPanelButtonModel>()
        // Fullscreen button does not depend on the product connection
        if (screenUIState.fullscreenButtonVisible) {
            others += LeftPanelButtonModel(
                id = LeftPanelButtonId.FULLSCREEN,
            )
        }
        // Shown when connected and the screen allows it. It is active when a non-blank custom
        // comment exists.
        if (internalData.isProductConnected && screenUIState.customMessageButtonVisible)
            others += LeftPanelButtonModel(
                id = LeftPanelButtonId.CUSTOM_COMMENT,
                active = other.customMessagePresent,
            )
        if (internalData.isProductConnected && other.resumeTaskAvailable)
            others += LeftPanelButtonModel(
                id = LeftPanelButtonId.RESUME_TASK,
                // Resume button is always on when visible
                active = true,
            )
        val othersList = others.toList()
        if (othersList.isNotEmpty())
            groups += LeftPanelGroupModel(LeftPanelGroupId.OTHERS, othersList)

        val groupList = groups.toList()

        // holdVisible follows the UI state's flying flag, while the button enabled flags above
        // follow telemetryContract.isFlying.
        return LeftPanelState(
            isVisible = true,
            holdVisible = uiState.isFlying,
            isHoldOn = internalData.holdOn,
            isHidden = isHidden,
            groups = groupList
        )
    }

    /**
     * Snapshot from the first combine: UI state, connection, hold button state, megaphone flags
     * and the draw-armed flag.
     */
    private data class InternalData(
        val uiState: AutoflyUIState,
        val holdOn: Boolean = false,
        val isProductConnected: Boolean = false,
        val megaphoneAvailable: Boolean = false,
        val megaphoneActive: Boolean = false,
        val spotlightDrawArmed: Boolean = false
    )

    /**
     * Snapshot of the user config, custom comment, task suggestion and conductor tracker inputs;
     * build() reads these fields except fullscreenButtonVisible, which it takes from the UI state.
     */
    private data class OtherData(
        val fullscreenButtonVisible: Boolean = false,
        val customMessagePresent: Boolean = false,
        val resumeTaskAvailable: Boolean = false,
        val conductorActive: Boolean = false,
        val conductorAvailable: Boolean = false
    )

    /**
     * Street view availability plus its on/off flag, with null already mapped to false.
     */
    private data class StreetViewData(
        val streetViewAvailable: Boolean = false,
        val streetViewOn: Boolean = false
    )
}
