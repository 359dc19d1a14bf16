/*
 * Layers touch handling and on-screen overlays over the video feed and turns gestures into camera
 * actions. The videoInteractions modifier calls the positional lambdas in VideoGestureCallbacks.
 * Each lambda writes remembered overlay state and, for most gestures, emits an
 * AutoflyScreenAction.Camera through onAction. The overlays in the Box read that state back on
 * recomposition. Spotlight drawing is two-stage: releasing the drag only stores a rectangle, and
 * the action is sent later when SpotlightDrawOverlay calls onStart or onDismiss.
 */
package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingTarget
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.core_models.local.AutoflyRectF
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.VideoCover
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

/**
 * Master video interactor composable.
 *
 * Computes interaction capabilities from [VideoInteractionState], renders the appropriate
 * overlays, and routes gestures into [onAction].
 *
 * @param state Internal interaction state for guides, thermal overlays, and capabilities.
 * @param onAction Emits [AutoflyScreenAction.Camera] actions for OSD interactions.
 * @param modifier Parent modifier.
 */
@Composable
fun AutoflyVideoInteractor(
    state: VideoInteractionState,
    onAction: (AutoflyScreenAction.Camera) -> Unit,
    modifier: Modifier = Modifier,
    mode: InteractionMode = InteractionMode.Default,
    autoSensingActive: Boolean = false,
    autoSensingTargets: List<AutoflyAutoSensingTarget> = emptyList(),
    indexCapableModes: List<AutoflyMissionType> = emptyList(),
) {
    // With no cover, interaction disabled and no conductor flight, nothing is composed at all, not
    // even the gesture modifier.
    if (state.getVideoCover() == VideoCover.NONE && !state.isInteractionEnabled && !state.conductorActive) {
        // This return comes before every remember call, so taking it drops all transient overlay
        // state; when the interactor comes back, tap, gimbal, thermal and spotlight state all
        // start empty.
        return
    }

    // A conductor flight alone keeps the interactor composed for ConductorOverlay, but gestures
    // and the OSD overlays stay off unless interaction is enabled and no cover is shown.
    val interactive = state.isInteractionEnabled && state.getVideoCover() == VideoCover.NONE
    // The callbacks are remembered only against onAction, so they read the current state through
    // this holder; without it, zoom clamping would use the bounds from the first composition.
    val latestState = rememberUpdatedState(state)

    // Transient OSD overlay state. Written from gesture callbacks.
    val tapFocusPoint = remember { mutableStateOf<Offset?>(null) }
    // Bumped on every tap so FocusExposureOverlay gets a new triggerId even when the same point is
    // tapped twice.
    val tapFocusFlashKey = remember { mutableIntStateOf(0) }

    // Null whenever no gimbal drag is in progress, so GimbalControlOverlay has nothing to draw.
    val gimbalDrag = remember { mutableStateOf<GimbalDragState?>(null) }

    val thermalSpotPoint = remember { mutableStateOf<Offset?>(null) }
    val thermalSpotFlashKey = remember { mutableIntStateOf(0) }

    // Holds the live rectangle while a thermal region is being dragged and is cleared when the
    // drag is committed.
    val thermalRegionOffsets = remember { mutableStateOf<Pair<Offset, Offset>?>(null) }
    // Holds the committed region after release; it stays set until the next commit replaces it.
    val thermalRegionDragOffsets = remember { mutableStateOf<Pair<Offset, Offset>?>(null) }
    val thermalRegionFlashKey = remember { mutableIntStateOf(0) }

    // Spotlight / draw-rect state
    val spotlightDrawOffsets = remember { mutableStateOf<Pair<Offset, Offset>?>(null) }
    // Screen offsets of a finished spotlight drag, shown until the user starts or dismisses it.
    val spotlightPreviewOffsets = remember { mutableStateOf<Pair<Offset, Offset>?>(null) }
    // Normalized copy of the same rectangle, which onStart turns into the AutoflyRectF it sends.
    val spotlightDrawNormalized = remember { mutableStateOf<NormalizedRect?>(null) }

    // Clear draw state when mode changes
    androidx.compose.runtime.LaunchedEffect(mode) {
        // The effect is keyed on mode, so leaving DrawRectangle clears all three spotlight values
        // and no stale rectangle reappears when draw mode is entered again.
        if (mode !is InteractionMode.DrawRectangle) {
            spotlightDrawOffsets.value = null
            spotlightPreviewOffsets.value = null
            spotlightDrawNormalized.value = null
        }
    }

    // Arguments are positional and must follow the constructor order of VideoGestureCallbacks; two
    // slots receive empty lambdas.
    val gestureCallbacks = remember(onAction) {
        VideoGestureCallbacks(
            { normX, normY, point ->
                tapFocusPoint.value = point
                tapFocusFlashKey.value += 1
                onAction(AutoflyScreenAction.Camera.TapFocusMeter(normX, normY))
            },
            { point ->
                gimbalDrag.value = GimbalDragState(start = point, current = point)
                // Start and current are the same point, so the drag overlay begins with zero
                // length.
                onAction(AutoflyScreenAction.Camera.GimbalStart)
            },
            { start, current, pitchDelta, yawDelta ->
                gimbalDrag.value = GimbalDragState(start = start, current = current)
                // The deltas come straight from the gesture layer; this lambda only forwards them
                // and records the points for the overlay.
                onAction(AutoflyScreenAction.Camera.GimbalRotate(pitchDelta, yawDelta))
            },
            {
                gimbalDrag.value = null
                // Clearing the drag state hides the gimbal overlay before GimbalStop is sent.
                onAction(AutoflyScreenAction.Camera.GimbalStop)
            },
            { },
            { requestedZoom ->
                val current = latestState.value
                // With min 1 and max 10, a request of 12 becomes 10. When max is not above min,
                // only the lower bound applies, so min 1 with max 0 and a request of 3 sends 3.
                val clamped = if (current.zoomMax > current.zoomMin) {
                    requestedZoom.coerceIn(current.zoomMin, current.zoomMax)
                } else {
                    requestedZoom.coerceAtLeast(current.zoomMin)
                }
                onAction(AutoflyScreenAction.Camera.SetZoom(clamped))
            },
            { },
            { normX, normY, point ->
                thermalSpotPoint.value = point
                thermalSpotFlashKey.value += 1
                onAction(AutoflyScreenAction.Camera.ThermalSpot(normX, normY))
            },
            { start, end ->
                thermalRegionOffsets.value = start to end
            },
            { rect, start, end ->
                thermalRegionOffsets.value = null
                // On release the live rectangle is dropped and its final offsets become the
                // committed region. The key is bumped so the region flash plays again.
                thermalRegionDragOffsets.value = start to end
                thermalRegionFlashKey.value += 1
                onAction(
                    AutoflyScreenAction.Camera.ThermalRegion(
                        rect.left,
                        rect.top,
                        rect.right,
                        rect.bottom,
                    )
                )
            },
            { start, end ->
                spotlightDrawOffsets.value = start to end
            },
            { rect, start, end ->
                spotlightDrawOffsets.value = null
                // A finished spotlight drag emits no action. It only stores the preview and the
                // normalized rectangle until onStart or onDismiss.
                spotlightPreviewOffsets.value = start to end
                spotlightDrawNormalized.value = rect
            },
        )
    }

    AppTheme {
        Box(
            modifier = modifier
                .fillMaxSize()
                .videoInteractions(
                    enabled = interactive,
                    mode = mode,
                    frameWidth = state.frameWidth,
                    frameHeight = state.frameHeight,
                    frameAspectRatio = state.frameAspectRatio,
                    isThermalLens = state.isThermalLens,
                    isPip = state.isPip,
                    stateProvider = { latestState.value },
                    callbacks = gestureCallbacks,
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Every OSD overlay below, up to the conductor check, is composed only when gestures
            // are live.
            if (interactive) {
                OverlayGuides(state = state)
                GimbalControlOverlay(state = gimbalDrag.value)
                FocusExposureOverlay(
                    state = state,
                    target = tapFocusPoint.value,
                    triggerId = tapFocusFlashKey.value,
                    onSetEv = { ev -> onAction(AutoflyScreenAction.Camera.SetEv(ev)) },
                )
                ThermalOverlay(
                    state = state,
                    spotScreen = thermalSpotPoint.value,
                    spotTriggerId = thermalSpotFlashKey.value,
                    liveRect = thermalRegionOffsets.value,
                    regionScreen = thermalRegionDragOffsets.value,
                    regionTriggerId = thermalRegionFlashKey.value,
                )
                // Auto-sensing targets are hidden while a rectangle is being drawn, even if auto
                // sensing is active.
                if (autoSensingActive && mode !is InteractionMode.DrawRectangle) {
                    AutoSensingTargetsOverlay(
                        state = state,
                        targets = autoSensingTargets,
                        indexCapableModes = indexCapableModes,
                        onSelect = { missionType, targetIndex ->
                            onAction(AutoflyScreenAction.Camera.SelectAutoSensingTarget(missionType, targetIndex))
                        },
                    )
                }
                SpotlightDrawOverlay(
                    liveRect = spotlightDrawOffsets.value,
                    spotlightRect = spotlightPreviewOffsets.value,
                    onDismiss = {
                        spotlightDrawOffsets.value = null
                        spotlightPreviewOffsets.value = null
                        spotlightDrawNormalized.value = null
                        onAction(AutoflyScreenAction.Camera.CancelSpotlightDraw)
                    },
                    onStart = {
                        val normalized = spotlightDrawNormalized.value
                        if (normalized != null) {
                            // The start action is sent only when a normalized rectangle was
                            // stored. The three spotlight values are cleared either way.
                            onAction(
                                AutoflyScreenAction.Camera.StartSpotlightWithRect(
                                    rect = AutoflyRectF(
                                        left = normalized.left,
                                        top = normalized.top,
                                        right = normalized.right,
                                        bottom = normalized.bottom,
                                    )
                                )
                            )
                        }
                        spotlightDrawOffsets.value = null
                        spotlightPreviewOffsets.value = null
                        spotlightDrawNormalized.value = null
                    },
                )
            }
            // Composed whenever a conductor flight is active, whether or not interaction is
            // enabled.
            if (state.conductorActive) {
                ConductorOverlay(state = state)
            }
            // Composed last, so it draws above every other child of the Box.
            VideoCoverOverlay(cover = state.getVideoCover())
        }
    }
}
