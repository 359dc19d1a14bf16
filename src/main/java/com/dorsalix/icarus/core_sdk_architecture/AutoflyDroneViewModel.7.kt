package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.viewModelScope
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_sdk_architecture.reducer.LeftPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.ThermalPaletteReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.TopRightPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.VideoReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.ZoomReducer
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

/**
 * The spotlight and intelligent-flight managers are optional. Actions routed to a missing one do
 * nothing beyond the shared steps in handleCamera.
 */
open class AutoflyDroneViewModel(
    private val videoReducer: VideoReducer,
    private val topRightPanelReducer: TopRightPanelReducer,
    private val zoomReducer: ZoomReducer,
    private val thermalPaletteReducer: ThermalPaletteReducer,
    private val spotlightManager: AutoflySpotlightManager?,
    private val intelligentFlightManager: AutoflyIntelligentFlightManager?,
    private val leftPanelReducer: LeftPanelReducer,
) : BaseViewModel(), KoinComponent {

    /**
     * Routes each camera action to the reducer or manager that owns it, then tracks the action.
     */
    private fun handleCamera(action: AutoflyScreenAction.Camera) {
        when (action) {
            is AutoflyScreenAction.Camera.TapFocusMeter -> {
                videoReducer.focusAndMeterAt(action.xPercent, action.yPercent)
            }
            is AutoflyScreenAction.Camera.SetEv -> {
                videoReducer.setEv(action.index)
            }

            AutoflyScreenAction.Camera.GimbalStart -> {
                videoReducer.onGimbalStart()
            }

            is AutoflyScreenAction.Camera.GimbalRotate -> {
                videoReducer.rotateGimbalBySpeed(action.yawSpeed, action.pitchSpeed)
            }

            AutoflyScreenAction.Camera.GimbalStop -> {
                videoReducer.stopGimbal()
            }

            is AutoflyScreenAction.Camera.SetZoom -> {
                videoReducer.setZoom(action.ratio)
            }

            is AutoflyScreenAction.Camera.SetInteractionEnabled -> {
                videoReducer.setInteractionEnabled(action.enabled)
            }

            is AutoflyScreenAction.Camera.ThermalSpot -> {
                videoReducer.thermalSpotAt(action.xPercent, action.yPercent)
            }

            is AutoflyScreenAction.Camera.ThermalRegion -> {
                videoReducer.thermalRegion(action.left, action.top, action.right, action.bottom)
            }

            AutoflyScreenAction.Camera.ToggleAeLock -> topRightPanelReducer.toggleAeLock()

            AutoflyScreenAction.Camera.CycleFocusMode -> topRightPanelReducer.cycleFocusMode()

            is AutoflyScreenAction.Camera.SetManualFocusPercent -> topRightPanelReducer.setManualFocusPercent(action.percent)

            is AutoflyScreenAction.Camera.SetExposureMode -> topRightPanelReducer.setExposureMode(action.mode)

            is AutoflyScreenAction.Camera.SetIsoIndex -> topRightPanelReducer.setIsoIndex(action.index)

            is AutoflyScreenAction.Camera.SetApertureIndex -> topRightPanelReducer.setApertureIndex(action.index)

            is AutoflyScreenAction.Camera.SetShutterIndex -> topRightPanelReducer.setShutterIndex(action.index)

            AutoflyScreenAction.Camera.CviPanelOpened -> {
                // No-op: the action is only tracked below.
            }

            is AutoflyScreenAction.Camera.SetStorageLens -> {
                topRightPanelReducer.setStorageLens(action.source, action.isOn)
            }

            is AutoflyScreenAction.Camera.ZoomStep -> zoomReducer.zoomStep(action.delta)

            AutoflyScreenAction.Camera.ToggleZoomPipLink -> zoomReducer.toggleZoomPipLink()

            is AutoflyScreenAction.Camera.ZoomRatio -> zoomReducer.setZoomRatio(action.ratio)

            AutoflyScreenAction.Camera.ToggleThermalPip -> topRightPanelReducer.toggleThermalPip()

            AutoflyScreenAction.Camera.ToggleThermalPalettePanel -> {
                // The flip reads the state passed to the lambda rather than a captured copy, so it
                // toggles against the state updateState supplies.
                updateState { it.copy(overlays = it.overlays.copy(
                    isThermalPaletteVisible = !it.overlays.isThermalPaletteVisible,
                )) }
            }

            // Dismiss always sets the flag to false, so repeating it is harmless, unlike the
            // toggle above.
            AutoflyScreenAction.Camera.DismissThermalPalettePanel -> {
                updateState { it.copy(overlays = it.overlays.copy(
                    isThermalPaletteVisible = false,
                )) }
            }

            is AutoflyScreenAction.Camera.SelectThermalPalette -> thermalPaletteReducer.selectPalette(action.palette)

            AutoflyScreenAction.Camera.ToggleThermalIsotherm -> thermalPaletteReducer.toggleIsotherm()

            is AutoflyScreenAction.Camera.SetThermalIsothermRange -> thermalPaletteReducer.setIsothermRange(action.from, action.to)

            is AutoflyScreenAction.Camera.SetOverlayEnabled -> topRightPanelReducer.setOverlayEnabled(action.enabled)

            is AutoflyScreenAction.Camera.SetOverlayPosition -> topRightPanelReducer.setOverlayPosition(action.position)

            is AutoflyScreenAction.Camera.SetOverlayThickness -> topRightPanelReducer.setOverlayThickness(action.thickness)

            is AutoflyScreenAction.Camera.SetOverlaySize -> topRightPanelReducer.setOverlaySize(action.size)

            is AutoflyScreenAction.Camera.SetOverlayColor -> topRightPanelReducer.setOverlayColor(action.color)

            is AutoflyScreenAction.Camera.SetSpotlightDrawArmed -> {
                leftPanelReducer.setSpotlightDrawArmed(action.armed)
            }

            // Cancel only disarms drawing and never calls the spotlight manager.
            AutoflyScreenAction.Camera.CancelSpotlightDraw -> {
                leftPanelReducer.setSpotlightDrawArmed(false)
            }

            is AutoflyScreenAction.Camera.StartSpotlightWithRect -> {
                // Disarming happens first and unconditionally, so draw mode is cleared even when
                // no spotlight manager exists or the start later fails.
                leftPanelReducer.setSpotlightDrawArmed(false)
                // The start is launched in viewModelScope so it does not block action handling and
                // is cancelled when the ViewModel is cleared.
                spotlightManager?.let { manager ->
                    viewModelScope.launch { manager.startSpotlightWithRect(action) }
                }
            }

            is AutoflyScreenAction.Camera.ToggleAutoSensing -> {
                // With no intelligent-flight manager, the auto-sensing actions are silently
                // dropped apart from tracking.
                intelligentFlightManager?.toggleAutoSensing(action.enabled)
            }

            is AutoflyScreenAction.Camera.SelectAutoSensingTarget -> {
                intelligentFlightManager?.selectAutoSensingTarget(action.missionType, action.index)
            }
        }
        // This runs after every branch, including the no-op one and those whose manager is null,
        // so each action is tracked even when nothing else happens. For StartSpotlightWithRect it
        // runs before the launched start has finished.
        trackCameraAction(action)
    }
}
