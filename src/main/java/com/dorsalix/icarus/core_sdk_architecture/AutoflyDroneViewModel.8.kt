package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.app_events.EventDebouncer
import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingTarget
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenEvent
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenState
import com.dorsalix.icarus.core_sdk_architecture.reducer.TopRightPanelReducer
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import org.koin.core.component.KoinComponent

// Tracking of camera and thermal actions as analytics events, plus a few
// small state helpers.
class AutoflyDroneViewModel(
    internal val eventsManager: AutoflyEventsManager,
    private val spotlightManager: AutoflySpotlightManager?,

    private val _state: MutableStateFlow<AutoflyScreenState>,
    private val state: StateFlow<AutoflyScreenState>,
    private val _events: Channel<AutoflyScreenEvent>,

    private val autoSensingTargetsFlow: StateFlow<List<AutoflyAutoSensingTarget>>,

    private val eventDebouncer: EventDebouncer,
) : BaseViewModel(), KoinComponent {

    internal var spotlightStartReportedAt: Long? = null

    /**
     * Every branch returns on its own, and the when has no else, so each new Camera action must be
     * listed here. Toggle branches report the value the toggle leads to, worked out from the state
     * read at this point.
     */
    private fun trackCameraAction(action: AutoflyScreenAction.Camera) {
        val tr = state.value.topRight
        val ex = tr.exposure

        when (action) {
            is AutoflyScreenAction.Camera.TapFocusMeter -> {
                // Taps are coalesced rather than debounced, so the event carries how many taps
                // were grouped together instead of one event per tap.
                eventDebouncer.coalesce("camera.tap_focus") { count ->
                    eventsManager.provideEvent(AutoflyEvent.CameraTapFocusUsed(tapCount = count))
                }
                return
            }

            is AutoflyScreenAction.Camera.SetEv -> {
                // getOrNull reports a null label for an index outside the label list instead of
                // throwing.
                trackExposureValue("ev", ex.ev.labels.getOrNull(action.index))
                return
            }

            is AutoflyScreenAction.Camera.SetIsoIndex -> {
                trackExposureValue("iso", ex.iso.labels.getOrNull(action.index))
                return
            }

            is AutoflyScreenAction.Camera.SetApertureIndex -> {
                trackExposureValue("aperture", ex.aperture.labels.getOrNull(action.index))
                return
            }

            is AutoflyScreenAction.Camera.SetShutterIndex -> {
                trackExposureValue("shutter", ex.shutter.labels.getOrNull(action.index))
                return
            }

            is AutoflyScreenAction.Camera.SetExposureMode -> {
                eventsManager.provideEvent(AutoflyEvent.CameraExposureModeChanged(mode = action.mode.name))
                return
            }

            AutoflyScreenAction.Camera.ToggleAeLock -> {
                // Reports the negation of the lock flag read here, which is the value after the
                // toggle if the state has not yet changed.
                eventsManager.provideEvent(AutoflyEvent.CameraAeLockToggled(enabled = !tr.isAeLocked))
                return
            }

            AutoflyScreenAction.Camera.CycleFocusMode -> {
                // Reports the mode that follows the current one, using the same reducer rule and
                // AFC support flag.
                eventsManager.provideEvent(
                    AutoflyEvent.CameraFocusModeChanged(
                        focusMode = TopRightPanelReducer.nextFocusMode(
                            current = tr.focusMode,
                            afcSupported = tr.afcSupported
                        ).name,
                        afcSupported = tr.afcSupported
                    )
                )
                return
            }

            is AutoflyScreenAction.Camera.SetManualFocusPercent -> {
                // Debounce drag-based manual focus updates.
                eventDebouncer.debounce("camera.manual_focus") {
                    eventsManager.provideEvent(AutoflyEvent.CameraManualFocusAdjusted(percent = action.percent))
                }
                return
            }

            is AutoflyScreenAction.Camera.SetZoom -> {
                trackZoom(action.ratio, "pinch")
                return
            }

            is AutoflyScreenAction.Camera.ZoomRatio -> {
                trackZoom(action.ratio, "slider")
                return
            }

            is AutoflyScreenAction.Camera.ZoomStep -> {
                // Step buttons carry no ratio; report the current zoom from state.
                val finalRatio = state.value.zoom.currentZoom
                // The ratio is read now, not when the debounced event fires.
                trackZoom(finalRatio, "step_button")
                return
            }

            AutoflyScreenAction.Camera.CviPanelOpened -> {
                eventsManager.provideEvent(
                    AutoflyEvent.CameraCviPanelOpened(
                        currentLens = tr.storageLens.currentLens?.name,
                        currentLensCaptured = tr.storageLens.currentLensNotCaptured
                    )
                )
                return
            }

            is AutoflyScreenAction.Camera.SetStorageLens -> {
                // "on" indicates whether this toggle action enabled the lens.
                val selectedAfter = (if (action.isOn) (tr.storageLens.selected + action.source) else (tr.storageLens.selected - action.source))
                    .distinct()
                    .size

                // selectedAfter counts distinct lenses after the toggle. For example, with [A, B]
                // selected, turning A on gives [A, B, A], which counts as 2. Turning C off removes
                // nothing and also leaves 2.
                eventsManager.provideEvent(
                    AutoflyEvent.CameraCviLensToggled(
                        lens = action.source.name,
                        enabled = action.isOn,
                        selectedCount = selectedAfter
                    )
                )
                return
            }

            AutoflyScreenAction.Camera.ToggleThermalPip -> {
                eventsManager.provideEvent(AutoflyEvent.ThermalPipToggled)
                return
            }

            AutoflyScreenAction.Camera.ToggleThermalPalettePanel -> {
                // Log only when the panel is now visible.
                if (state.value.overlays.isThermalPaletteVisible) {
                    eventsManager.provideEvent(AutoflyEvent.ThermalPalettePanelOpened)
                }
                return
            }

            is AutoflyScreenAction.Camera.SelectThermalPalette -> {
                eventsManager.provideEvent(AutoflyEvent.ThermalPaletteSelected(palette = action.palette.name))
                return
            }

            AutoflyScreenAction.Camera.ToggleThermalIsotherm -> {
                eventsManager.provideEvent(AutoflyEvent.ThermalIsothermToggled(enabled = !state.value.thermalPalette.isothermEnabled))
                return
            }

            is AutoflyScreenAction.Camera.SetThermalIsothermRange -> {
                eventDebouncer.debounce("thermal.isotherm_range") {
                    eventsManager.provideEvent(AutoflyEvent.ThermalIsothermRangeChanged(minPct = action.from, maxPct = action.to))
                }
                return
            }

            is AutoflyScreenAction.Camera.ThermalSpot -> {
                eventDebouncer.coalesce("thermal.spot") { count ->
                    eventsManager.provideEvent(AutoflyEvent.ThermalSpotMeasured(count = count))
                }
                return
            }

            is AutoflyScreenAction.Camera.ThermalRegion -> {
                // Report an estimated selected area in percentage.
                val w = (action.right - action.left)
                val h = (action.bottom - action.top)
                // The product is clamped to 0..100, so reversed edges on one axis give 0. For
                // example, w = 0.5 and h = 0.4 give 20.0, while w = -0.2 and h = 0.5 give -10,
                // clamped to 0. If both axes are reversed, the product is positive.
                val areaPct = (w * h * 100.0).coerceIn(0.0, 100.0)
                eventsManager.provideEvent(AutoflyEvent.ThermalRegionMeasured(areaPct = areaPct))
                return
            }

            AutoflyScreenAction.Camera.CancelSpotlightDraw -> {
                eventsManager.provideEvent(AutoflyEvent.SpotlightDrawCanceled)
                return
            }

            is AutoflyScreenAction.Camera.StartSpotlightWithRect -> {
                // Report only when a spotlight manager is available.
                spotlightManager ?: return

                val r = action.rect
                // Uses the same area rule as ThermalRegion. For example, a rect spanning 0.1..0.6
                // by 0.2..0.6 gives 0.5 * 0.4 * 100 = 20.0.
                val selectedAreaPct = ((r.right - r.left) * (r.bottom - r.top) * 100.0).coerceIn(0.0, 100.0)

                eventsManager.provideEvent(
                    AutoflyEvent.SpotlightMissionStarted(
                        method = "draw_rect",
                        geometry = "RECT",
                        selectedAreaPct = selectedAreaPct,
                        durationSec = null,
                    )
                )

                // This is set only after the start event is sent, so it stays unchanged when the
                // spotlight manager is null.
                spotlightStartReportedAt = System.currentTimeMillis()
                return
            }

            is AutoflyScreenAction.Camera.ToggleAutoSensing -> {
                eventsManager.provideEvent(AutoflyEvent.AutoSensingToggled(enabled = action.enabled))
                return
            }

            is AutoflyScreenAction.Camera.SelectAutoSensingTarget -> {
                // If the index is out of range, type is null, but index and total are still
                // reported. An empty list gives a total of 0.
                val targets = autoSensingTargetsFlow.value
                eventsManager.provideEvent(
                    AutoflyEvent.AutoSensingTargetSelected(
                        type = targets.getOrNull(action.index)?.type?.name,
                        missionType = action.missionType.name,
                        index = action.index,
                        total = targets.size,
                    )
                )
                return
            }

            is AutoflyScreenAction.Camera.SetOverlayEnabled -> {
                eventsManager.provideEvent(AutoflyEvent.OverlayGuidesToggled(enabled = action.enabled))
                return
            }

            is AutoflyScreenAction.Camera.SetOverlayPosition -> {
                trackOverlayGuide("pattern", action.position.toString())
                return
            }

            is AutoflyScreenAction.Camera.SetOverlayThickness -> {
                trackOverlayGuide("thickness", action.thickness.toString())
                return
            }

            is AutoflyScreenAction.Camera.SetOverlaySize -> {
                trackOverlayGuide("size", action.size.toString())
                return
            }

            is AutoflyScreenAction.Camera.SetOverlayColor -> {
                trackOverlayGuide("color", action.color.toString())
                return
            }

            // High-frequency or non-telemetry actions.
            is AutoflyScreenAction.Camera.SetSpotlightDrawArmed,
            AutoflyScreenAction.Camera.GimbalStart,
            is AutoflyScreenAction.Camera.GimbalRotate,
            AutoflyScreenAction.Camera.GimbalStop,
            is AutoflyScreenAction.Camera.SetInteractionEnabled,
            AutoflyScreenAction.Camera.ToggleZoomPipLink,
            AutoflyScreenAction.Camera.DismissThermalPalettePanel -> Unit
        }
    }

    private fun trackExposureValue(parameter: String, valueLabel: String?) {
        // The key includes the parameter, so EV, ISO, aperture and shutter are debounced
        // independently of each other.
        eventDebouncer.debounce("camera.exposure_value.$parameter") {
            // The mode is read when the debounced block runs, so it can differ from the mode at
            // the time of the action.
            eventsManager.provideEvent(
                AutoflyEvent.CameraExposureValueChanged(
                    parameter = parameter,
                    value = valueLabel,
                    mode = state.value.topRight.exposure.mode.name
                )
            )
        }
    }

    private fun trackZoom(ratio: Float, method: String) {
        // Pinch, slider and step buttons share one key, so they are debounced together rather than
        // per method.
        eventDebouncer.debounce("camera.zoom") {
            eventsManager.provideEvent(AutoflyEvent.CameraZoomChanged(ratio = ratio, method = method))
        }
    }

    private fun AutoflyCameraMode.isContinuousPhotoMode(): Boolean {
        // A new set is built on every call, and the result is true only for the five listed photo
        // modes.
        return this in setOf(
            AutoflyCameraMode.SHOOT_PHOTO_AEB,
            AutoflyCameraMode.SHOOT_PHOTO_BURST,
            AutoflyCameraMode.SHOOT_PHOTO_INTERVAL,
            AutoflyCameraMode.SHOOT_PHOTO_HYPER_LIGHT,
            AutoflyCameraMode.SHOOT_PHOTO_PANORAMA,
        )
    }

    private fun trackOverlayGuide(setting: String, value: String) {
        // Each guide setting has its own key, so changing the colour does not debounce a pending
        // size change.
        eventDebouncer.debounce("overlay.guide.$setting") {
            eventsManager.provideEvent(AutoflyEvent.OverlayGuidesConfigured(setting = setting, value = value))
        }
    }

    private inline fun updateState(transform: AutoflyScreenState.() -> AutoflyScreenState) {
        // MutableStateFlow.update may call transform more than once under contention, so it must
        // have no side effects.
        _state.update(transform)
    }

    internal fun emitEvent(event: AutoflyScreenEvent) {
        // trySend never suspends. If the channel is full or closed, the event is not delivered and
        // the failure result is ignored.
        _events.trySend(event)
    }
}
