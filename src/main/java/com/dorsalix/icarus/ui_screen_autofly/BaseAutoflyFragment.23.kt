package com.dorsalix.icarus.ui_screen_autofly

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.ui.inflater
import com.dorsalix.icarus.core_common.ui.popup
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDroneViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyRCButtonsMappingViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIManager
import com.dorsalix.icarus.core_sdk_architecture.camera_settings.AutoflyCameraSettingsManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaManager
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.ui_common.AutoflyDrawerLayout
import com.dorsalix.icarus.ui_common.DrawerOpenButton
import com.dorsalix.icarus.ui_common.RemoteAccessSelector
import com.dorsalix.icarus.ui_common.camera_settings.CameraSettingsCallback
import com.dorsalix.icarus.ui_common.databinding.PopupCameraSettingsBinding
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_drawer.AutoflyDrawerSliderView
import com.dorsalix.icarus.ui_map.fullscreen_settings.AutoflyMapFullscreenSettings
import com.dorsalix.icarus.ui_map.map.AutoflyMap
import com.dorsalix.icarus.ui_screen_autofly.R
import com.dorsalix.icarus.ui_screen_autofly.landing.LandingPromptOverlay
import com.dorsalix.icarus.ui_screen_autofly.right_panel.AutoflyRightPanel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin

abstract class BaseAutoflyFragment<T : ViewBinding>(
    inflate: (LayoutInflater, ViewGroup?, Boolean) -> T,
) : BaseBindingFragment<T>(inflate) {

    private var thermalPaletteViewId: Int? = null

    /**
     * Removes the thermal palette view only if one was recorded. Any failure during removal is
     * swallowed, and the id is cleared either way so a later add can run again.
     */
    internal fun removeThermalPaletteView() {
        thermalPaletteViewId ?: return
        runCatching {
            thermalPaletteView?.let { mainContainer.removeView(it) }
        }
        thermalPaletteViewId = null
    }

    private var landingPromptViewId: Int? = null

    /**
     * Adds a full-screen overlay showing the landing prompt. The id guard keeps a second call from
     * stacking another overlay.
     */
    internal fun addLandingPromptView() {
        if (landingPromptViewId != null) return
        runCatching {
            // The 0x0 MATCH_CONSTRAINT size, together with the four edge connections below,
            // stretches the view over the whole container.
            ComposeView(requireContext()).also { composeView ->
                composeView.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                )
                composeView.id = View.generateViewId()
                // The stored id is what the guard above and removeLandingPromptView rely on.
                landingPromptViewId = composeView.id
                // The composition is torn down when the view is removed from the container, which
                // stops the state collection.
                composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                composeView.setContent {
                    val cameraPanelState by baseDroneViewModel.cameraPanelState.collectAsState()
                    AppTheme {
                        val landingPrompt = cameraPanelState.flight.landingPrompt
                        val isCancelEnabled = cameraPanelState.flight.isCancelEnabled
                        // Keyed on this fragment, so recompositions reuse the same lambda instead
                        // of creating a new one.
                        val onAction: (AutoflyScreenAction.Flight) -> Unit = remember(this@BaseAutoflyFragment) {
                            {
                                baseDroneViewModel.onAction(it)
                            }
                        }
                        LandingPromptOverlay(
                            prompt = landingPrompt,
                            isCancelEnabled = isCancelEnabled,
                            onAction = onAction,
                        )
                    }
                }
                // The view must be a child before cloning, so the cloned set includes its id.
                mainContainer.addView(composeView)
                ConstraintSet()
                    .also { constraintSet ->
                        constraintSet.clone(mainContainer)
                        // Raises the overlay above siblings with lower elevation, so it draws and
                        // receives touches on top.
                        constraintSet.setTranslationZ(composeView.id, 72f)
                        constraintSet.connect(
                            composeView.id,
                            ConstraintSet.START,
                            mainContainer.id,
                            ConstraintSet.START,
                            0,
                        )
                        constraintSet.connect(
                            composeView.id,
                            ConstraintSet.END,
                            mainContainer.id,
                            ConstraintSet.END,
                            0,
                        )
                        constraintSet.connect(
                            composeView.id,
                            ConstraintSet.TOP,
                            mainContainer.id,
                            ConstraintSet.TOP,
                            0,
                        )
                        constraintSet.connect(
                            composeView.id,
                            ConstraintSet.BOTTOM,
                            mainContainer.id,
                            ConstraintSet.BOTTOM,
                            0,
                        )
                        constraintSet.applyTo(mainContainer)
                    }
            }
        }
    }

    /**
     * Mirrors removeThermalPaletteView: removal errors are ignored, and the id is always cleared.
     */
    internal fun removeLandingPromptView() {
        landingPromptViewId ?: return
        runCatching {
            landingPromptView?.let { mainContainer.removeView(it) }
        }
        landingPromptViewId = null
    }

    private var cameraSettingsPopup: PopupWindow? = null

    internal fun showCameraSettingsPopup() {
        // only one popup at a time
        if (cameraSettingsPopup != null) return
        val cameraSettingsButton = rightPanelView?.binding?.cameraSettingsButton
            ?: return
        var callback: CameraSettingsCallback? = null
        var cameraSettingsManager: AutoflyCameraSettingsManager? = getKoin().get<AutoflyCameraSettingsManager>()
        // If no inflater is available, no popup is created, so cameraSettingsPopup stays null and
        // a later call can retry.
        val binding = cameraSettingsButton.inflater()?.let { PopupCameraSettingsBinding.inflate(it) } ?: return
        val window = binding.popup(
            fullWidth = false,
            onDismiss = {
                callback = null
                cameraSettingsManager = null
                cameraSettingsPopup = null
            }
        )
        cameraSettingsPopup = window
        callback = CameraSettingsCallbackImpl()
        // The popup is not attached yet, so it is measured unconstrained to learn its natural
        // width for the offset below.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        binding.root.measure(widthSpec, heightSpec)
        // place the popup to the left of the right panel, just below its top
        val offsetX = this.binding.root.width -
                binding.root.measuredWidth -
                resources.getDimensionPixelSize(R.dimen.half_padding) -
                (rightPanelView?.width ?: 0)
        // For example, with root height 1200, panel 900 and default padding 16, offsetY = 316.
        val offsetY = this.binding.root.height -
                (rightPanelView?.height ?: 0) +
                resources.getDimensionPixelSize(R.dimen.default_padding)
        // Limits the settings list to the space below the popup top. With the numbers above: 1200
        // - 316 - 8 = 876.
        binding.cameraSettings.availableHeight = this.binding.root.height - offsetY -
                resources.getDimensionPixelSize(R.dimen.half_padding)
        window.showAtLocation(cameraSettingsButton, Gravity.TOP.or(Gravity.START), offsetX, offsetY)
        with(lifecycleScope) {
            // The empty handler stops a failing settings load from propagating and crashing the
            // fragment's scope.
            val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
            launch(exceptionHandler) {
                cameraSettingsManager?.loadCameraSettings(binding)
            }
            binding.cameraSettings.lifecycle.addObserver(cameraSettingsManager!!.lifecycleObserver)
            binding.cameraSettings.callback = callback
            cameraSettingsManager!!
                .stateFlow
                ?.let { flow ->
                    binding.cameraSettings.lifecycleScope.launch {
                        // The state is collected only while the settings view is resumed, and
                        // collection restarts on each resume.
                        binding.cameraSettings.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                            flow.collect {
                                binding.cameraSettings.setState(it)
                            }
                        }
                    }
                }
        }
    }

    internal fun trackCameraSetting(setting: String, value: String) {
        eventsManager.provideEvent(AutoflyEvent.CameraSettingChanged(setting, value))
    }

    /**
     * An unknown previous state (null) sends no event. The event reports the new state, the
     * inverse of wasLocked.
     */
    private fun trackPoiLock(lockType: String, wasLocked: Boolean?) {
        wasLocked ?: return
        eventsManager.provideEvent(
            AutoflyEvent.PoiLockToggled(
                lockType = lockType,
                locked = !wasLocked
            )
        )
    }

    enum class Event {
        FPV_INTERACTIONS_ENABLE,
        FPV_SET_Z_ON_TOP_ORDER,
        CLICK_OPEN_DRAWER,
        CLICK_CHANGE_REMOTE_ACCESS,
        NAVIGATE_COMPASS_CALIBRATION,
        NAVIGATE_HOTPOINT_MISSION,
        CONFIRM_TAKE_OFF,
        CHANGE_LENS,
        ZOOM_IN_OR_OUT,
        RESTART_VIDEO_FEED
    }

    /**
     * param carries event-specific data and is null for events that need none.
     */
    data class EventWithParam(
        val event: Event,
        val param: Any? = null
    )

    protected abstract val baseCustomizeButtonsViewModel: AutoflyRCButtonsMappingViewModel

    abstract val rootContainer: AutoflyDrawerLayout
    abstract val mainContainer: ConstraintLayout
    abstract val drawerSlider: AutoflyDrawerSliderView
    abstract val rightTakeOffPanel: ViewGroup
    abstract val topRightPanel: ViewGroup?
    abstract val topPanel: ViewGroup
    abstract val fpvWidget: View
    abstract val fpvInteractionWidget: View
    abstract val openDrawerButton: DrawerOpenButton
    abstract val remoteAccessSelector: RemoteAccessSelector
    abstract val djiTelemetryView: View?
    abstract val simulatorView: View?
    abstract val flightDisplayWidget: View
    abstract val autoflyMap: AutoflyMap

    protected abstract val baseUIViewModel: AutoflyUIManager
    protected abstract val baseDroneViewModel: AutoflyDroneViewModel
    protected abstract val baseMediaManager: AutoflyMediaManager<*>
    abstract val mediaType: AutoflyMediaType
    abstract val mapFullscreenSettings: AutoflyMapFullscreenSettings
    abstract val megaphoneButton: View?
    abstract val missionButton: View?
    abstract val swapLensButton: View?

    abstract val isDjiTelemetryViewAvailable: Boolean
    abstract val compassCalibrationNeed: Boolean
    abstract val isAutostart: Boolean
    /**
     * Subclasses opt in to the simulator; by default it is off.
     */
    protected open val isSimulatorEnable: Boolean
        get() = false

    abstract fun removeDJITelemetryView()
    abstract fun addDjiTelemetryView()
    abstract fun addSimulatorWidget()
    abstract fun removeSimulatorWidget()
    /**
     * Receives the UI events declared in Event, each with its optional parameter.
     */
    protected abstract fun handleEvent(eventWithParam: EventWithParam)
}
