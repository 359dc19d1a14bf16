/*
 * Runs the flight screen on top of BaseAutoflyFragment for a drone driven through the DJI v5 SDK.
 * The base class reaches this screen's views and view models through the overridden getters and
 * calls back through handleEvent and the other overrides. onViewCreated calls super, attaches the
 * lifecycle observers, subscribes to the flows in initV5SpecificViewModels and then builds the
 * views in initViews. Most subscriptions end in updateViewsVisibility, refreshTopRightFlags or
 * handleCameraStreamUpdate, which read current state instead of the emitted value. The FPV
 * SurfaceView's surface and size are kept in fields so the stream can be attached again whenever
 * the lens, PiP mode or surface changes. The simulator, telemetry and top-right panel views are
 * added at runtime and tracked only by their generated ids.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import android.os.Bundle
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.dorsalix.icarus.app_dji_v5.R
import com.dorsalix.icarus.app_dji_v5.databinding.FragmentAutoflyBinding
import com.dorsalix.icarus.app_dji_v5.viewmodel.UIManagerV5Impl
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_common.launchAndCollectIn
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDroneViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyRCButtonsMappingViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import com.dorsalix.icarus.core_sdk_architecture.isNormal
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaManager
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.labelRes
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.VideoManagerV5
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.CompassCalibrationViewModel
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.DroneViewModel
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.FocusViewModel
import com.dorsalix.icarus.ui_common.AutoflyDrawerLayout
import com.dorsalix.icarus.ui_common.DrawerOpenButton
import com.dorsalix.icarus.ui_common.RemoteAccessSelector
import com.dorsalix.icarus.ui_common.camera_settings.CameraSettingsView
import com.dorsalix.icarus.ui_common_compose.MainButtonContent
import com.dorsalix.icarus.ui_common_compose.MainButtonWithText
import com.dorsalix.icarus.ui_common_compose.ObstacleCameraFeedComponent
import com.dorsalix.icarus.ui_common_compose.theme.autoflyBlack1
import com.dorsalix.icarus.ui_drawer.AutoflyDrawerSliderView
import com.dorsalix.icarus.ui_map.fullscreen_settings.AutoflyMapFullscreenSettings
import com.dorsalix.icarus.ui_map.map.AutoflyMap
import com.dorsalix.icarus.ui_screen_autofly.BaseAutoflyFragment
import com.dorsalix.icarus.ui_screen_autofly.toprightpanel.AutoflyTopRightPanel
import com.dorsalix.icarus.ui_screen_autofly.toprightpanel.TopRightPanelCallbacks
import com.dorsalix.icarus.ui_screen_autofly.toprightpanel.TopRightPanelFlags
import com.dorsalix.icarus.ui_screen_autofly.toprightpanel.ZoomSlider
import com.dorsalix.icarus.ui_screen_autofly.videointeractor.AutoflyVideoInteractor
import com.dorsalix.icarus.ui_screen_autofly.videointeractor.InteractionMode
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType
import dji.v5.manager.datacenter.media.MediaFile
import dji.v5.manager.interfaces.ICameraStreamManager
import dji.v5.ux.core.widget.hsi.HorizontalSituationIndicatorWidget
import dji.v5.ux.training.simulatorcontrol.SimulatorControlWidget
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * The binding's inflate function goes to the base class, which owns the binding. Every view handed
 * out by the getters below comes from that binding or is found by id in mainContainer.
 */
internal class AutoflyFragment : BaseAutoflyFragment<FragmentAutoflyBinding>(FragmentAutoflyBinding::inflate) {

    /**
     * View models from activityViewModel are scoped to the host activity, so they outlive this
     * fragment's view and are shared with other fragments of that activity. The members marked
     * with inject are resolved from Koin.
     */
    private val focusViewModel: FocusViewModel by activityViewModel()
    private val compassCalibrationViewModel: CompassCalibrationViewModel by activityViewModel()
    internal val videoManagerV5: VideoManagerV5 by inject()
    internal val uiViewModel: UIManagerV5Impl by inject()
    internal val droneViewModel: DroneViewModel by activityViewModel()
    private val mediaManager: AutoflyMediaManager<MediaFile> by inject()
    private val customizeButtonsViewModel: AutoflyRCButtonsMappingViewModel by activityViewModel()
    /**
     * Set in surfaceCreated. surfaceDestroyed zeroes only the size, not this field, so
     * updateCameraStream can still detach this Surface afterwards.
     */
    private var surface: Surface? = null

    /**
     * These ids stay null until the matching view is added to mainContainer at runtime. The add
     * functions return early while an id is set, and the lookup functions find each view again by
     * its id instead of holding a reference to it.
     */
    private var djiHorizontalSituationWidgetId: Int? = null
    private var simulatorWidgetId: Int? = null
    private var cameraSettingsView: CameraSettingsView? = null
    private var topRightPanelId: Int? = null
    /**
     * refreshTopRightFlags writes this state, and the top-right panel's composition collects it.
     * Until the first refresh the panel sees a default TopRightPanelFlags().
     */
    private val topRightFlags = MutableStateFlow(TopRightPanelFlags())
    /**
     * Holds the last texture view and size reported by the obstacle camera composable. It is set
     * even when the surface is not attached, and it is cleared when that surface is destroyed or
     * the view is torn down.
     */
    internal var visionAssistSurface: VisionAssistSurface? = null
    /**
     * Both values are -1 until the first surfaceChanged and 0 after surfaceDestroyed.
     * updateCameraStream attaches the surface only while both are positive.
     */
    private var surfaceWidth: Int = -1
    private var surfaceHeight: Int = -1
    /**
     * These overrides supply the base class with the members that are specific to the v5 SDK and
     * with views from this screen's binding.
     */
    override fun getBaseMediaManager(): AutoflyMediaManager<*> = mediaManager
    override fun getBaseUIViewModel(): AutoflyUIManager = uiViewModel
    override fun getBaseCustomizeButtonsViewModel(): AutoflyRCButtonsMappingViewModel = customizeButtonsViewModel
    override fun getBaseDroneViewModel(): AutoflyDroneViewModel = droneViewModel
    override fun getDrawerSlider(): AutoflyDrawerSliderView = binding.slider
    override fun getRootContainer(): AutoflyDrawerLayout = binding.root
    override fun getMainContainer(): ConstraintLayout = binding.mainContainer
    override fun getFpvWidget(): View = binding.fpvWidget
    override fun getFpvInteractionWidget(): View = binding.fpvInteractionWidget
    override fun getFlightDisplayWidget(): View = binding.flightDisplayWidget
    override fun getAutoflyMap(): AutoflyMap = binding.autoflyMap
    override fun getMapFullscreenSettings(): AutoflyMapFullscreenSettings = binding.mapFullscreenSettings
    /**
     * Returns null until addDjiTelemetryView has created the horizontal situation widget.
     */
    override fun getDjiTelemetryView(): View? = getDjiHorizontalSituationWidget()
    /**
     * This screen gives the base class no megaphone button view.
     */
    override fun getMegaphoneButton(): View? = null
    override fun getRemoteAccessSelector(): RemoteAccessSelector = binding.remoteAccessSelector
    override fun getSwapLensButton(): View = binding.lensControlComposeView
    override fun getMissionButton(): View = binding.missionButtonComposeView
    override fun getOpenDrawerButton(): DrawerOpenButton = binding.drawerOpenButton
    override fun getRightTakeOffPanel(): ViewGroup = binding.rightPanel
    override fun getTopPanel(): ViewGroup = binding.topPanel
    /**
     * Returns null until addSimulatorWidget has placed the widget.
     */
    override fun getSimulatorView(): View? = getSimulatorWidget()

    // The simulator is only offered on cirrus server environments
    override fun isSimulatorEnable(): Boolean = "cloudPrimary".contains("cirrus")
    /**
     * The compass calibration view model answers this directly.
     */
    override fun getCompassCalibrationNeed(): Boolean = compassCalibrationViewModel.getCompassCalibrationNeed()
    override fun getMediaType(): AutoflyMediaType = AutoflyMediaType.DJI_V5
    override fun isDjiTelemetryViewAvailable(): Boolean = true

    /**
     * Returns null when no id is recorded. The safe cast also gives null when the view under that
     * id is missing or is not a SimulatorControlWidget.
     */
    private fun getSimulatorWidget(): SimulatorControlWidget? {
        val id = simulatorWidgetId ?: return null
        return mainContainer.getViewById(id) as? SimulatorControlWidget
    }

    /**
     * Finds the panel by the id recorded in addTopRightPanel. It is null before the delayed add
     * has run or after removeTopRightPanel.
     */
    override fun getTopRightPanel(): ViewGroup? {
        val id = topRightPanelId ?: return null
        return mainContainer.getViewById(id) as? ComposeView
    }

    /**
     * Finds the widget by its recorded id. Null here makes updateDjiLaserDistance, the metric
     * observer and removeDJITelemetryView do nothing.
     */
    private fun getDjiHorizontalSituationWidget(): HorizontalSituationIndicatorWidget? {
        val id = djiHorizontalSituationWidgetId ?: return null
        return mainContainer.getViewById(id) as? HorizontalSituationIndicatorWidget
    }

    /**
     * Event parameters arrive untyped and are read with safe casts, so a missing or wrongly typed
     * parameter falls back. For example, ZOOM_IN_OR_OUT with param true sends ZoomStep(1f), while
     * false, null or any non-Boolean value sends ZoomStep(-1f).
     */
    override fun handleEvent(eventWithParam: BaseAutoflyFragment.EventWithParam) {
        when (eventWithParam.event) {
            // setZOrderMediaOverlay places the FPV SurfaceView above other media surfaces in the
            // window while keeping it behind the window itself.
            BaseAutoflyFragment.Event.FPV_SET_Z_ON_TOP_ORDER -> binding.fpvWidget.setZOrderMediaOverlay(eventWithParam.param as? Boolean ?: false)
            BaseAutoflyFragment.Event.FPV_INTERACTIONS_ENABLE -> droneViewModel.onAction(
                AutoflyScreenAction.Camera.SetInteractionEnabled(eventWithParam.param as? Boolean ?: false)
            )
            BaseAutoflyFragment.Event.NAVIGATE_COMPASS_CALIBRATION -> compassCalibrationViewModel.startCompassCalibration()
            BaseAutoflyFragment.Event.CHANGE_LENS -> droneViewModel.onLensSwitchClick()
            BaseAutoflyFragment.Event.ZOOM_IN_OR_OUT -> droneViewModel.onAction(
                AutoflyScreenAction.Camera.ZoomStep(
                    if (eventWithParam.param as? Boolean == true) 1f else -1f
                )
            )
            BaseAutoflyFragment.Event.RESTART_VIDEO_FEED -> restartVideoFeed()
            BaseAutoflyFragment.Event.CLICK_CHANGE_REMOTE_ACCESS -> changeRemoteAccess(eventWithParam.param as? RemoteAccess)
            BaseAutoflyFragment.Event.CLICK_OPEN_DRAWER -> binding.slider.openDrawer()
            BaseAutoflyFragment.Event.NAVIGATE_HOTPOINT_MISSION -> {}
            BaseAutoflyFragment.Event.CONFIRM_TAKE_OFF -> confirmTakeoff()
        }
    }

    override fun isAutostart(): Boolean = false

    /**
     * The view-lifecycle observers are attached before the flows are subscribed in
     * initV5SpecificViewModels and before initViews builds the Compose content.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because the observers are added to viewLifecycleOwner's lifecycle, they follow this view
        // rather than the fragment. An observer added mid-lifecycle first receives the events that
        // catch it up to the current state.
        viewLifecycleOwner.lifecycle.addObserver(focusViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(videoManagerV5.lifecycleObserver)
        initV5SpecificViewModels()
        initViews()
    }

    /**
     * This undoes onViewCreated. The runtime panels are removed and their ids cleared so a
     * recreated view adds them again, and the vision assist surface is detached from the video
     * manager before the reference is dropped. super runs last, after this fragment's own cleanup.
     */
    override fun onDestroyView() {
        viewLifecycleOwner.lifecycle.removeObserver(focusViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(videoManagerV5.lifecycleObserver)
        removeTopRightPanel()
        removeSimulatorWidget()
        cameraSettingsView = null
        visionAssistSurface?.surface?.let { videoManagerV5.removeCameraStreamSurface(it) }
        visionAssistSurface = null
        compassCalibrationViewModel.onDestroy()
        super.onDestroyView()
    }

    /**
     * Fills five ComposeViews from the binding, wires the FPV surface callbacks and schedules the
     * delayed top-right panel. The flows read with collectAsState start from their current value.
     */
    override fun initViews() {
        super.initViews()

        binding.slider.tintStatusBar = true
        binding.slider.tintNavigationBar = true

        // DisposeOnDetachedFromWindow tears the composition down when the view leaves its window,
        // which is the same rule used for each ComposeView below.
        binding.fpvInteractionWidget.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnDetachedFromWindow
        )
        binding.fpvInteractionWidget.setContent {
            val videoInteractionState by droneViewModel.videoInteractionFlow.collectAsState()
            val spotlightDrawArmed by droneViewModel.spotlightDrawArmedFlow.collectAsState()
            val autoSensingActive by droneViewModel.autoSensingActiveFlow.collectAsState()
            val autoSensingTargets by droneViewModel.autoSensingTargetsFlow.collectAsState()
            val indexCapableModes by droneViewModel.indexCapableModesFlow.collectAsState()

            AutoflyVideoInteractor(
                state = videoInteractionState,
                onAction = remember {
                    { action ->
                        if (action is AutoflyScreenAction.Camera.TapFocusMeter) {
                            uiViewModel.onFPVInteractionClick()
                        }
                        droneViewModel.onAction(action)
                    }
                },
                mode = if (spotlightDrawArmed) {
                    InteractionMode.DrawRectangle
                } else {
                    InteractionMode.Default
                },
                autoSensingActive = autoSensingActive,
                autoSensingTargets = autoSensingTargets,
                indexCapableModes = indexCapableModes,
            )
        }

        binding.lensControlComposeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnDetachedFromWindow
        )
        binding.lensControlComposeView.setContent {
            val lensControlState by droneViewModel.lensControlFlow.collectAsState()
            // Returning early emits no content, so the ComposeView stays empty while the lens
            // control is hidden.
            if (!lensControlState.visible) return@setContent

            MainButtonWithText(
                content = MainButtonContent.Label(lensControlState.currentLensLabel),
                onClick = remember { { droneViewModel.onLensSwitchClick() } },
                label = getString(R.string.swap_lens),
                labelVisible = lensControlState.labelVisible,
            )
        }

        binding.missionButtonComposeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnDetachedFromWindow
        )
        binding.missionButtonComposeView.setContent {
            val missionButtonFlow = droneViewModel.missionButtonFlow
            val missionButtonState by missionButtonFlow.collectAsState()
            if (!missionButtonState.visible) return@setContent

            MainButtonWithText(
                content = MainButtonContent.Icon(
                    iconRes = missionButtonState.iconRes,
                    tint = Color(requireContext().color(missionButtonState.iconTintRes))
                ),
                onClick = remember {
                    { if (!droneViewModel.onMissionButtonClick() && !uiViewModel.isStateMissions()) uiViewModel.onMissionsClick() }
                },
                label = missionButtonState.label,
                labelVisible = missionButtonState.labelVisible,
                status = missionButtonState.status,
                statusColor = Color(requireContext().color(missionButtonState.statusColorRes)),
                statusVisible = missionButtonState.statusVisible,
                statusBold = missionButtonState.statusBold,
                buttonBackground = missionButtonState.backgroundColorRes?.let { Color(requireContext().color(it)) } ?: autoflyBlack1,
                onLongClick = remember {
                    { if (!uiViewModel.isStateMissions()) uiViewModel.onMissionsClick() }
                }
            )
        }

        binding.visionAssistComposeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnDetachedFromWindow
        )
        binding.visionAssistComposeView.setContent {
            val visionAssistState by videoManagerV5.visionAssistStateFlow.collectAsState()

            ObstacleCameraFeedComponent(
                isEnabled = visionAssistState.isEnabled,
                directionLabel = visionAssistState.direction.labelRes()?.let { getString(it) },
                onClick = remember {
                    { videoManagerV5.selectNextVisionAssistDirection() }
                },
                onSurfaceChanged = remember {
                    { textureView, width, height ->
                        visionAssistSurface = VisionAssistSurface(textureView, width, height)
                        if (droneViewModel.conductorTrackingFlow.value) {
                            videoManagerV5.putVisionAssistSurface(textureView, width, height)
                        }
                    }
                },
                onSurfaceDestroyed = remember {
                    { textureView ->
                        visionAssistSurface = null
                        videoManagerV5.removeCameraStreamSurface(textureView)
                    }
                },
            )
        }

        binding.zoomView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnDetachedFromWindow
        )
        binding.zoomView.setContent {
            val zoomState by droneViewModel.zoomFlow.collectAsState()
            // ZoomStep and ZoomRatio actions go to droneViewModel unchanged. The PiP link's
            // visibility and enabled state come from the same zoom state, and no info callback is
            // given.
            ZoomSlider(
                zoomState = zoomState,
                onZoomStep = remember {
                    { direction -> droneViewModel.onAction(AutoflyScreenAction.Camera.ZoomStep(direction)) }
                },
                onZoomRatio = remember {
                    { ratio -> droneViewModel.onAction(AutoflyScreenAction.Camera.ZoomRatio(ratio)) }
                },
                pipLinkVisible = zoomState.pipLinkVisible,
                pipLinkEnabled = zoomState.pipLinkEnabled,
                onTogglePipLink = remember {
                    { droneViewModel.onAction(AutoflyScreenAction.Camera.ToggleZoomPipLink) }
                },
                onPipLinkInfo = null
            )
        }

        // Each lens control state is handed to LensControlVisibilityCollector, and then visibility
        // is recomputed from the current uiState.
        droneViewModel.lensControlFlow.launchAndCollectIn(
            viewLifecycleOwner, Lifecycle.State.RESUMED
        ) {
            LensControlVisibilityCollector(this, this@AutoflyFragment).emit(it)
            updateViewsVisibility(uiViewModel.uiState)
        }

        // The callbacks keep surface and its size current, and each change runs
        // handleCameraStreamUpdate.
        binding.fpvWidget.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surface = holder.surface
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
                surfaceWidth = width
                surfaceHeight = height
                handleCameraStreamUpdate()
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Zeroing the size makes updateCameraStream take its remove branch. The surface is
                // then detached inside surfaceDestroyed, while it is still valid.
                surfaceWidth = 0
                surfaceHeight = 0
                handleCameraStreamUpdate()
            }

        })
        // Add the delayed views once the layout has settled; failures are ignored
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // The wait is half a second. The coroutine runs in the view lifecycle scope, so if the
            // view is destroyed first it is cancelled and the panel is never added.
            delay(500)

            addTopRightPanel()
            // onDelayedViewsAdded is called after addTopRightPanel, even when adding the panel
            // failed inside its own try.
            videoManagerV5.onDelayedViewsAdded()
        }
    }

    /**
     * Sets up every flow and LiveData subscription that this screen needs for the v5 SDK. Most are
     * given the view lifecycle and the RESUMED state, and most react by rereading current state.
     */
    private fun initV5SpecificViewModels() {
        compassCalibrationViewModel.init()
        // The compass dialog is requested only while calibration runs, the dialog is not marked as
        // shown, and the activity implements ToFlowNavigatable.
        compassCalibrationViewModel.isCalibratingCompass.observe(viewLifecycleOwner) { isCalibrating ->
            if (isCalibrating && !compassCalibrationViewModel.isCompassCalibrationDialogShown) {
                (activity as? ToFlowNavigatable)?.navigateToFlow(
                    NavigationFlow.CompassCalibrationDialog
                )
            }
        }
        // An emission from any of the three camera flows, passed through throttleLatest(500),
        // makes updateUXCameraSource read the current camera. The emitted values themselves are
        // ignored.
        merge(
            videoManagerV5.currentCameraFlow,
            videoManagerV5.currentLensFLow,
            videoManagerV5.updateSourceForceFlow
        ).throttleLatest(500).launchAndCollectIn(
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        ) {
            updateUXCameraSource()
        }
        droneViewModel.djiManager.thermalPipEnabledFlow.launchAndCollectIn(
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        ) {
            updateViewsVisibility(uiViewModel.uiState)
        }
        // An available vision assist takes the surface again while the conductor is tracked.
        videoManagerV5.visionAssistStateFlow.map { it.isAvailable }.distinctUntilChanged().launchAndCollectIn(
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        ) {
            AutoflyFragmentVisionCollector(this@AutoflyFragment).emit(it)
        }
        // The zoom slider's view shows by the zoom state's visible flag, which comes after the lens.
        droneViewModel.zoomFlow.map { it.visible }.distinctUntilChanged().launchAndCollectIn(
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        ) {
            updateViewsVisibility(uiViewModel.uiState)
        }
        // Thermal PiP, lens or surface-view signals all rerun handleCameraStreamUpdate with its
        // defaults, which read the current lens and PiP state.
        merge(
            droneViewModel.djiManager.thermalPipEnabledFlow,
            videoManagerV5.currentLensFLow,
            videoManagerV5.updateSurfaceView
        ).throttleLatest(100).launchAndCollectIn(
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        ) {
            handleCameraStreamUpdate()
        }
        // combine emits only after all three flows have emitted once, then again on each change. A
        // null PiP value counts as false.
        combine(
            droneViewModel.djiManager.thermalPipEnabledFlow,
            videoManagerV5.currentLensFLow,
            uiViewModel.uiStateFlow
        ) { isThermalPip, lens, uiState ->
            FPVInteractionState(uiState = uiState, lens = lens, isThermalPip = isThermalPip == true)
        }.launchAndCollectIn(
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        ) {
            updateFPVInteractionState(it)
        }
        // A null metric preference is treated as metric.
        uiViewModel.isMetricSystem().observe(viewLifecycleOwner) { isMetric ->
            getDjiHorizontalSituationWidget()?.setMetricSystem(isMetric ?: true)
        }
        // A change to either the laser range value or its distance metrics rereads both, through
        // updateDjiLaserDistance.
        telemetryViewModel.lrfValue.observe(viewLifecycleOwner) {
            updateDjiLaserDistance()
        }
        telemetryViewModel.lrfDistanceMetrics.observe(viewLifecycleOwner) {
            updateDjiLaserDistance()
        }
        preFlightCheckManager.showPreFlightScreen.launchAndCollectIn(
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        ) {
            updateViewsVisibility(uiViewModel.uiState)
        }
        // The pre-flight sheet opens while the manager asks for it.
        viewLifecycleOwner.lifecycleScope.launch {
            PreFlightScreenLaunchAndCollect(viewLifecycleOwner, Lifecycle.State.RESUMED, preFlightCheckManager.showPreFlightScreen, this@AutoflyFragment).run()
        }
        streamingViewModel.isStreamOnFlow().launchAndCollectIn(
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        ) {
            updateViewsVisibility(uiViewModel.uiState)
        }
        // The video manager hands the camera's frames to the stream while it is on.
        viewLifecycleOwner.lifecycleScope.launch {
            StreamChangeLaunchAndCollect(viewLifecycleOwner, Lifecycle.State.RESUMED, streamingViewModel.isStreamOnFlow(), this@AutoflyFragment).run()
        }

        // The video manager listens to the camera's frames while the conductor is tracked.
        droneViewModel.conductorTrackingFlow.launchAndCollectIn(
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        ) {
            ConductorTrackingCollector(this, this@AutoflyFragment).emit(it)
        }

        // A null link value hides the zoom PiP link. true shows it enabled, and false shows it
        // disabled.
        droneViewModel.zoomManager.thermalPipZoomLinkEnabledFlow.launchAndCollectIn(
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        ) {
            droneViewModel.updateZoomPipLink(
                visible = it != null,
                enabled = it == true,
            )
        }

        // When the megaphone manager has no state flow, there is no subscription.
        megaphoneManager.stateFlow?.let { stateFlow ->
            stateFlow.launchAndCollectIn(
                viewLifecycleOwner,
                Lifecycle.State.RESUMED
            ) {
                updateViewsVisibility(uiViewModel.uiState)
            }
        }

        // Flags are refreshed only when thermal palette visibility changes, because that value
        // feeds thermalPaletteActive.
        droneViewModel.state.distinctUntilChangedBy { it.overlays.isThermalPaletteVisible }.launchAndCollectIn(
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        ) {
            refreshTopRightFlags()
        }

    }

    /**
     * Detaches the FPV surface, then lets handleCameraStreamUpdate attach it again if the surface
     * still has a positive size, and shows a toast either way.
     */
    private fun restartVideoFeed() {
        surface?.let(videoManagerV5::removeCameraStreamSurface)
        handleCameraStreamUpdate()
        showToast(R.string.video_feed_restarted)
    }

    /**
     * Picks the scale type for the FPV stream. Only the infrared lens with thermal PiP on uses
     * CENTER_CROP. For example, an infrared lens with thermalPipEnabled null gives isThermalPip
     * false and so CENTER_INSIDE. Every other lens, including null, also gives CENTER_INSIDE.
     */
    fun handleCameraStreamUpdate(
        cameraVideoStreamSource: CameraVideoStreamSourceType? = videoManagerV5.currentLens,
        isThermalPip: Boolean = droneViewModel.djiManager.thermalPipEnabled == true
    ) {
        if (cameraVideoStreamSource == CameraVideoStreamSourceType.INFRARED_CAMERA) {
            updateCameraStream(if (isThermalPip) ICameraStreamManager.ScaleType.CENTER_CROP else ICameraStreamManager.ScaleType.CENTER_INSIDE)
        } else {
            updateCameraStream(ICameraStreamManager.ScaleType.CENTER_INSIDE)
        }
    }

    /**
     * The new camera is reported first, so the visibility pass reads a uiState that already
     * reflects it.
     */
    fun updateUXCameraSource() {
        val currentCamera = videoManagerV5.currentCamera
        uiViewModel.onFPVSourceChange(currentCamera)
        updateViewsVisibility(uiViewModel.uiState)
    }

    /**
     * After the base class pass, the zoom slider and vision assist views are shown only with an
     * initialized product in a normal, non-fullscreen state. Each also needs its own flag: zoom
     * visibility for one, and conductor tracking plus vision assist availability for the other.
     */
    override fun updateViewsVisibility(uiState: AutoflyUIState) {
        super.updateViewsVisibility(uiState)

        val hasDrone = djiManager.isProductInit()
        binding.zoomView.visibleElseGone(hasDrone && uiState.isNormal && !uiState.isFullscreen && droneViewModel.zoomFlow.value.visible)
        binding.visionAssistComposeView.visibleElseGone(hasDrone && uiState.isNormal && !uiState.isFullscreen && droneViewModel.conductorTrackingFlow.value && videoManagerV5.visionAssistStateFlow.value.isAvailable)

        binding.zoomView.let { view ->
            view.layoutParams = (view.layoutParams as ConstraintLayout.LayoutParams).apply {
                goneTopMargin = resources.getDimensionPixelSize(
                    if (isConductorFocusMode) R.dimen.conductor_bar_zoom_gone_margin else R.dimen.half_padding
                )
            }
        }

        refreshTopRightFlags(uiState)
    }

    /**
     * Entering fullscreen removes the simulator and dismisses the thermal palette. Leaving
     * fullscreen restores neither of them.
     */
    override fun handleFullscreenChanged(uiState: AutoflyUIState) {
        super.handleFullscreenChanged(uiState)
        if (uiState.isFullscreen) {
            removeSimulatorWidget()
            droneViewModel.onAction(AutoflyScreenAction.Camera.DismissThermalPalettePanel)
        }
    }

    /**
     * Recomputes the zoom PiP link and the top-right panel flags from current state. For example,
     * with a product initialized, a normal non-fullscreen state, the focus/exposure panel visible
     * and no conductor focus mode, the panel, manual focus and overlay menu all show. The thermal
     * buttons also need the infrared lens. The PiP link needs the infrared lens and PiP on, and it
     * keeps its current enabled value.
     */
    internal fun refreshTopRightFlags(uiState: AutoflyUIState = uiViewModel.uiState) {
        val hasDrone = djiManager.isProductInit()
        val isMainPanelLayout = uiState.isNormal && !uiState.isFullscreen
        val focusExposureMode = uiState.screenUIState.focusExposurePanelVisible
        val isThermalLens = videoManagerV5.currentLens == CameraVideoStreamSourceType.INFRARED_CAMERA
        val isThermalPipEnabled = droneViewModel.djiManager.thermalPipEnabled == true
        val enable = hasDrone && isMainPanelLayout && focusExposureMode && !isConductorFocusMode
        droneViewModel.updateZoomPipLink(
            visible = hasDrone && isMainPanelLayout && isThermalLens && isThermalPipEnabled,
            enabled = droneViewModel.zoomFlow.value.pipLinkEnabled
        )
        topRightFlags.value = TopRightPanelFlags(
            panelVisible = enable,
            manualFocusVisible = enable,
            overlayMenuVisible = enable,
            megaphoneActive = isMegaphoneActive(),
            thermalButtonsVisible = hasDrone && isMainPanelLayout && isThermalLens && focusExposureMode && !isConductorFocusMode,
            thermalPipActive = isThermalPipEnabled,
            thermalPaletteActive = droneViewModel.state.value.overlays.isThermalPaletteVisible
        )
    }

    /**
     * The surface is attached only when it exists and both sizes are positive. Otherwise a known
     * surface is detached, which covers the -1 size before the first change and the 0 size after
     * destruction.
     */
    private fun updateCameraStream(scaleType: ICameraStreamManager.ScaleType) {
        val fpvSurface = surface
        if (surfaceWidth > 0 && surfaceHeight > 0 && fpvSurface != null) {
            videoManagerV5.putCameraStreamSurface(
                fpvSurface,
                surfaceWidth,
                surfaceHeight,
                scaleType
            )
        } else {
            fpvSurface?.let {
                videoManagerV5.removeCameraStreamSurface(it)
            }
        }
    }

    /**
     * The views are resized for PiP only in the normal state with the infrared lens and thermal
     * PiP on.
     */
    fun updateFPVInteractionState(state: FPVInteractionState) {
        updatePipModeRelatedViewsSize(
            state.uiState.isNormal &&
                    state.lens == CameraVideoStreamSourceType.INFRARED_CAMERA && state.isThermalPip
        )
    }

    /**
     * A recorded id makes this a no-op, so the widget is added at most once until
     * removeSimulatorWidget clears the id. The widget takes half the container's width, spans from
     * below the top panel to the bottom at the start edge, and is raised with translationZ.
     */
    override fun addSimulatorWidget() {
        if (simulatorWidgetId != null) return
        try {
            val simulatorWidget = SimulatorControlWidget(requireContext())
            // In a ConstraintLayout a size of 0 means match constraints, so the constraints
            // applied below set the real size.
            simulatorWidget.layoutParams = ConstraintLayout.LayoutParams(0, 0)
            simulatorWidget.id = View.generateViewId()
            simulatorWidgetId = simulatorWidget.id
            binding.mainContainer.addView(simulatorWidget)
            simulatorWidget.setBackgroundColor(
                simulatorWidget.context.color(R.color.black)
            )
            // Cloning first copies the constraints of every child already in the container, so
            // applyTo changes only the new widget.
            ConstraintSet().apply {
                clone(mainContainer)
                setTranslationZ(simulatorWidget.id, 32f)
                constrainPercentWidth(simulatorWidget.id, 0.5f)
                connect(
                    simulatorWidget.id,
                    ConstraintSet.START,
                    mainContainer.id,
                    ConstraintSet.START,
                    0
                )
                connect(
                    simulatorWidget.id,
                    ConstraintSet.BOTTOM,
                    mainContainer.id,
                    ConstraintSet.BOTTOM,
                    0
                )
                connect(
                    simulatorWidget.id,
                    ConstraintSet.TOP,
                    binding.topPanel.id,
                    ConstraintSet.BOTTOM,
                    0
                )
                applyTo(mainContainer)
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * The id is cleared even when removing the view throws, so a later add can run again.
     */
    override fun removeSimulatorWidget() {
        if (simulatorWidgetId == null) return
        try {
            getSimulatorWidget()?.let { mainContainer.removeView(it) }
        } catch (_: Throwable) {
        }
        simulatorWidgetId = null
    }

    /**
     * Builds the top-right panel as a ComposeView that reads droneViewModel's flows and
     * topRightFlags. It sits just before rightPanel in child order, to the left of rightPanel and
     * below topPanel with a half-padding margin. Flags are refreshed afterwards even if building
     * the panel failed.
     */
    private fun addTopRightPanel() {
        try {
            val callbacks = TopRightPanelCallbacks(
                onMegaphone = {
                    toggleMegaphone()
                },
                onThermalPalette = {
                    droneViewModel.onAction(AutoflyScreenAction.Camera.ToggleThermalPalettePanel)
                },
                onThermalPip = {
                    droneViewModel.onAction(AutoflyScreenAction.Camera.ToggleThermalPip)
                },
            )
            val panel = ComposeView(requireContext())
            panel.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            panel.id = View.generateViewId()
            topRightPanelId = panel.id
            panel.setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow
            )
            panel.setContent {
                val flightState by droneViewModel.topRightPanelFlow.collectAsState()
                val flags by topRightFlags.collectAsState()
                val overlayMenuState by droneViewModel.overlayMenuFlow.collectAsState()
                AutoflyTopRightPanel(
                    state = flightState,
                    flags = flags,
                    overlayMenu = overlayMenuState,
                    onAction = droneViewModel::onAction,
                    callbacks = callbacks,
                    modifier = Modifier.fillMaxHeight(),
                )
            }
            // Inserting at rightPanel's index places the panel immediately before it among the
            // container's children.
            val index = try {
                mainContainer.indexOfChild(binding.rightPanel)
            } catch (_: Exception) {
                10
            }
            mainContainer.addView(panel, index)
            ConstraintSet().apply {
                clone(mainContainer)
                connect(
                    panel.id,
                    ConstraintSet.END,
                    binding.rightPanel.id,
                    ConstraintSet.START,
                    panel.resources.getDimensionPixelSize(R.dimen.half_padding)
                )
                connect(
                    panel.id,
                    ConstraintSet.TOP,
                    binding.topPanel.id,
                    ConstraintSet.BOTTOM,
                    panel.resources.getDimensionPixelSize(R.dimen.half_padding)
                )
                applyTo(mainContainer)
            }
        } catch (_: Throwable) {
        }
        refreshTopRightFlags()
    }

    /**
     * Clears the id after the removal attempt, even if that attempt threw.
     */
    private fun removeTopRightPanel() {
        if (topRightPanelId == null) return
        try {
            getTopRightPanel()?.let { mainContainer.removeView(it) }
        } catch (_: Throwable) {
        }
        topRightPanelId = null
    }

    /**
     * The widget has a fixed width and wrap-content height. It is inserted before drawerOpenButton
     * and constrained to the parent's start, end and bottom, which centres it horizontally at the
     * bottom, since 0 is ConstraintSet.PARENT_ID. Metric units and laser distance are set here
     * because the observers find no widget until it exists. A null metric preference counts as
     * metric.
     */
    override fun addDjiTelemetryView() {
        if (djiHorizontalSituationWidgetId != null) return
        try {
            val widget = HorizontalSituationIndicatorWidget(requireContext())
            widget.layoutParams = ConstraintLayout.LayoutParams(
                widget.resources.getDimensionPixelSize(R.dimen.dji_telemetry_widget_width),
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            widget.id = View.generateViewId()
            djiHorizontalSituationWidgetId = widget.id
            val index = try {
                mainContainer.indexOfChild(binding.drawerOpenButton)
            } catch (_: Throwable) {
                15
            }
            mainContainer.addView(widget, index)
            ConstraintSet().apply {
                clone(mainContainer)
                setTranslationZ(widget.id, 2f)
                connect(widget.id, ConstraintSet.START, 0, ConstraintSet.START)
                connect(widget.id, ConstraintSet.END, 0, ConstraintSet.END)
                connect(widget.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
                applyTo(mainContainer)
            }
            widget.setMetricSystem(uiViewModel.isMetricSystem().value ?: true)
            widget.setLaserDistance(
                telemetryViewModel.lrfValue.value,
                telemetryViewModel.lrfDistanceMetrics.value
            )
        } catch (_: Throwable) {
        }
    }

    /**
     * Does nothing while the telemetry widget is not in the container.
     */
    private fun updateDjiLaserDistance() {
        getDjiHorizontalSituationWidget()?.setLaserDistance(
            telemetryViewModel.lrfValue.value,
            telemetryViewModel.lrfDistanceMetrics.value,
        )
    }

    /**
     * Returns early when the widget cannot be found. Otherwise it removes the widget and clears
     * the id.
     */
    override fun removeDJITelemetryView() {
        if (getDjiHorizontalSituationWidget() == null) return
        try {
            getDjiHorizontalSituationWidget()?.let { mainContainer.removeView(it) }
        } catch (_: Throwable) {
        }
        djiHorizontalSituationWidgetId = null
    }
}
