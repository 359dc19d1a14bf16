package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState
import com.dorsalix.icarus.ui_common_compose.theme.AutoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.Yellow
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/**
 * Draws the tap-to-focus reticle and the exposure (EV) controls on top of the video.
 *
 * - After a tap on [target], a yellow reticle is shown: a circle in manual focus, corner brackets
 *   otherwise.
 * - In AFC, green corner brackets frame the camera image while no tap reticle is shown.
 * - Next to the reticle an exposure icon is shown (when EV labels exist, the index is valid and AE
 *   is not locked); tapping it reveals a vertical EV slider. The reticle hides 3s after the last
 *   interaction.
 */
@Composable
fun FocusExposureOverlay(
    state: VideoInteractionState,
    target: Offset?,
    triggerId: Int,
    onSetEv: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val isManual = state.focusMode == AutoflyFocusMode.MANUAL
    val isAfc = state.focusMode == AutoflyFocusMode.AFC
    val focusColor = Yellow
    // The index check keeps the slider's currentIndex inside the label list; an AE lock hides the
    // control entirely.
    val evEnabled = state.evLabels.isNotEmpty() &&
        state.currentEvIndex in state.evLabels.indices && !state.isAeLocked

    // Reticle visibility; cleared 3 seconds after the last tap or EV interaction.
    var showFocusCircle by remember { mutableStateOf(false) }
    // [evChangeCount] bumps on open/scrub to restart the 3-second auto-hide.
    var evChangeCount by remember { mutableIntStateOf(0) }

    // Every change of [triggerId] or [evChangeCount] restarts this, so the reticle hides 3s after
    // the last interaction.
    LaunchedEffect(triggerId, evChangeCount) {
        // A null target starts no timer, so changes with no tap point never show the reticle.
        if (target != null) {
            showFocusCircle = true
            // A new triggerId or evChangeCount cancels this delay, so the hide below is skipped
            // and the restarted run shows the reticle for a full 3s again.
            delay(OVERLAY_VISIBLE_MS)
            showFocusCircle = false
        }
    }

    // EV slider sub-state, keyed by gesture [triggerId] so a new tap collapses it back to the icon.
    var showEvSlider by remember(triggerId) { mutableStateOf(false) }

    // Touch feedback: starts bigger and shrinks to normal size (1.0x).
    val scale = remember { Animatable(1.4f) }
    LaunchedEffect(triggerId) {
        if (target != null) {
            // Snapping back to 1.4 replays the shrink on every tap, even if the previous 220ms
            // animation was cut off by the restart.
            scale.snapTo(1.4f)
            scale.animateTo(1.0f, tween(durationMillis = 220))
        }
    }

    // Both conditions must hold, because the timer flag can still be true after target turns null.
    val showReticle = target != null && showFocusCircle

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val density = LocalDensity.current
        val maxWidthPx = constraints.maxWidth

        // ── AFC corner brackets: drawn around the camera image while no tap reticle is shown.
        if (isAfc && !showReticle) {
            // With no rectangle from rgbRect, no AFC brackets are drawn.
            val rect = VideoRegions.rgbRect(state, constraints.maxWidth, constraints.maxHeight)
            if (rect != null) {
                val afcCenter = Offset(
                    rect.left + rect.width / 2f,
                    rect.top + rect.height / 2f
                )
                Canvas(modifier = Modifier.fillMaxSize()) {
                    drawFocusBrackets(
                        center = afcCenter,
                        half = RETICLE_HALF.toPx(),
                        corner = 10.dp.toPx(),
                        color = AutoflyGreen.copy(alpha = 0.7f),
                        stroke = 2.dp.toPx()
                    )
                }
            }
        }

        // Tap reticle (only after a fresh tap). Manual = circle; otherwise corner brackets around
        // the tap point.
        if (showReticle && target != null) {
            // Reading the Animatable during composition makes each animation frame recompose, so
            // the Canvas redraws with the new radius.
            val currentScale = scale.value
            Canvas(modifier = Modifier.fillMaxSize()) {
                // At the start of the animation the radius is 26dp × 1.4 = 36.4dp, easing to 26dp;
                // brackets use the same value as their half-size, so they shrink too.
                val radius = RETICLE_HALF.toPx() * currentScale
                val stroke = 2.dp.toPx()
                if (isManual) {
                    drawCircle(
                        color = Yellow,
                        radius = radius,
                        center = target,
                        style = Stroke(width = stroke)
                    )
                } else {
                    drawFocusBrackets(
                        center = target,
                        half = radius,
                        corner = 10.dp.toPx(),
                        color = Yellow,
                        stroke = stroke
                    )
                }
            }

            // Exposure controls anchored just right of the reticle: flips to the left side near the
            // right edge, and reuses [VerticalEvSlider] (84dp tall × 28dp track).
            if (evEnabled) {
                val sliderHeight = 84.dp
                val sliderWidth = 28.dp
                val gap = with(density) { (RETICLE_HALF + 8.dp).toPx() }
                // The 28dp slider width is used for placing both the slider and the collapsed
                // icon, so the flip decision does not change when the slider opens.
                val circlePx = with(density) { sliderWidth.toPx() }
                // Flip test, with density 2 as an example: gap is 34dp (68px) and the width is
                // 28dp (56px), so a tap at x=1000 on a 1080px-wide box needs 1124px and flips left
                // to x=876.
                val showRight = target.x + gap + circlePx <= maxWidthPx
                val sliderX = if (showRight) target.x + gap else target.x - gap - circlePx

                if (showEvSlider) {
                    // Centers the slider on the tap: 84dp at density 2 is 168px, so a tap at y=500
                    // puts the top at y=416.
                    val sliderY = target.y - with(density) { sliderHeight.toPx() } / 2f
                    VerticalEvSlider(
                        index = state.currentEvIndex,
                        count = state.evLabels.size,
                        color = focusColor,
                        modifier = Modifier
                            .offset { IntOffset(sliderX.roundToInt(), sliderY.roundToInt()) }
                            .width(sliderWidth)
                            .height(sliderHeight),
                        onIndexChange = { idx ->
                            onSetEv(idx)
                            evChangeCount++
                        }
                    )
                } else {
                    // Collapsed state: a small exposure icon beside the reticle.
                    // Tapping it reveals the EV slider and restarts the auto-hide timer.
                    val iconSize = 36.dp
                    // Centers the 36dp icon on the tap row in the same way.
                    val iconPxY = target.y - with(density) { iconSize.toPx() } / 2f
                    ExposureIcon(
                        color = focusColor,
                        onClick = {
                            showEvSlider = true
                            evChangeCount++
                        },
                        modifier = Modifier
                            .offset { IntOffset(sliderX.roundToInt(), iconPxY.roundToInt()) }
                            .size(iconSize)
                    )
                }
            }
        }
    }
}

/** How long the reticle stays visible after the last interaction. */
private const val OVERLAY_VISIBLE_MS = 3000L
/**
 * Half the reticle side (a 52dp box); it also sets the gap to the exposure controls.
 */
private val RETICLE_HALF = 26.dp

/** Draw four L-shaped corner brackets around [center] with half-size [half] and arm [corner]. */
private fun DrawScope.drawFocusBrackets(
    center: Offset, half: Float, corner: Float, color: Color, stroke: Float
) {
    val l = center.x - half; val r = center.x + half
    val t = center.y - half; val b = center.y + half
    // Arms run inward from each corner; with half 26dp and corner 10dp each 52dp side keeps a 32dp
    // open gap in the middle.
    val il = l + corner; val ir = r - corner; val it = t + corner; val ib = b - corner
    drawLine(color, Offset(l, t), Offset(il, t), strokeWidth = stroke)
    drawLine(color, Offset(l, t), Offset(l, it), strokeWidth = stroke)
    drawLine(color, Offset(r, t), Offset(ir, t), strokeWidth = stroke)
    drawLine(color, Offset(r, t), Offset(r, it), strokeWidth = stroke)
    drawLine(color, Offset(l, b), Offset(il, b), strokeWidth = stroke)
    drawLine(color, Offset(l, b), Offset(l, ib), strokeWidth = stroke)
    drawLine(color, Offset(r, b), Offset(ir, b), strokeWidth = stroke)
    drawLine(color, Offset(r, b), Offset(r, ib), strokeWidth = stroke)
}

/**
 * Exposure (EV) control icon — a small sun glyph (filled center disc + ray spokes). Drawn in
 * [color] and clickable as one unit; tapping it reveals the [VerticalEvSlider].
 */
@Composable
private fun ExposureIcon(
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Canvas(
        modifier = modifier.pointerInput(onClick) { detectTapGestures(onTap = { onClick() }) }
    ) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        val discRadius = 4.dp.toPx()
        // Rays span 6dp to 10dp from the center, which leaves a 2dp gap around the 4dp disc.
        val rayInner = discRadius + 2.dp.toPx()
        val rayOuter = discRadius + 6.dp.toPx()
        val rayStroke = 1.5.dp.toPx()

        // Filled center disc
        drawCircle(color, discRadius, Offset(cx, cy))

        // Eight ray spokes at 45° intervals
        for (i in 0 until 8) {
            // Angle 0 points along +x, and because y grows downward, larger angles run clockwise.
            val angle = Math.toRadians((i * 45).toDouble())
            val cosA = Math.cos(angle).toFloat()
            val sinA = Math.sin(angle).toFloat()
            val inner = Offset(cx + cosA * rayInner, cy + sinA * rayInner)
            val outer = Offset(cx + cosA * rayOuter, cy + sinA * rayOuter)
            drawLine(color, inner, outer, strokeWidth = rayStroke, cap = StrokeCap.Round)
        }
    }
}
