/*
 * Renders the point-of-interest control panel: a pitch lock button and a speed lock button, each
 * beside the name of its bound remote-controller button, plus a curved bar showing the move stick
 * position above a caption. PoiComponent measures the width it is given and picks either a single
 * row or a two-row layout. Both layouts read the same AutoflyPOIState fields and pass clicks
 * straight to the caller's callbacks. The lock buttons are enabled only while isExecuting is true.
 * A saveable hint flag starts true and is cleared two seconds after the component enters
 * composition.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorsalix.icarus.core_models.local.AutoflyPOIState
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.ui_common_compose.R
import com.dorsalix.icarus.ui_common_compose.common.AppButton
import com.dorsalix.icarus.ui_common_compose.common.AppCaption
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.white
import com.dorsalix.icarus.ui_common_compose.theme.white60

import kotlinx.coroutines.delay

import kotlin.math.max
import kotlin.math.min

/**
 * How long the hint flag stays true after PoiComponent first enters composition, in milliseconds.
 */
private const val HINT_VISIBLE_MS = 2_000L

/**
 * Widths strictly below this switch PoiComponent to the two-row layout. The width is measured
 * after the panel's 8 dp side padding, so the usable width is the panel width minus 16 dp.
 */
private val CompactWidthThreshold: Dp = 200.dp

/**
 * Stateless with respect to AutoflyPOIState: it only reads the state and never changes it. The
 * default icons are resolved from resources at composition time.
 */
@Composable
fun PoiComponent(modifier: Modifier = Modifier,
                 state: AutoflyPOIState,
                 onPitchLockClick: () -> Unit = {},
                 onSpeedLockClick: () -> Unit = {},
                 pitchLockIcon: Painter = painterResource(id = R.drawable.ic_videocam_45_degrees_solid_24px),
                 speedLockIcon: Painter = painterResource(id = R.drawable.ic_speed)) {
    // rememberSaveable keeps the flag across activity recreation. Once it has become false, a
    // recreated panel does not show it as true again.
    val showHints = rememberSaveable { mutableStateOf(true) }
    // Keyed on Unit, so the delay starts once each time the panel enters composition. If the panel
    // leaves composition before 2 s pass, the coroutine is cancelled and the flag keeps its true
    // value.
    LaunchedEffect(Unit) {
        delay(HINT_VISIBLE_MS)
        showHints.value = false
    }
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.small,
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 30.dp)
                .padding(horizontal = 8.dp, vertical = 6.dp)
        ) {
            // Example: a 180 dp preview gives a maxWidth of 164 dp, which is below 200, so the
            // panel is compact. A 360 dp preview gives 344 dp, so it uses the wide row.
            val compact = maxWidth < CompactWidthThreshold
            Column(modifier = Modifier.fillMaxWidth(),
                   verticalArrangement = Arrangement.Center,
                   horizontalAlignment = Alignment.Start,) {
                AnimatedVisibility(visible = showHints.value) {  }
                if (compact) {
                    CompactButtonsColumn(state, onPitchLockClick, onSpeedLockClick, pitchLockIcon, speedLockIcon)
                } else {
                    WideButtonsRow(state, onPitchLockClick, onSpeedLockClick, pitchLockIcon, speedLockIcon)
                }
            }
        }
    }
}

@Composable
private fun WideButtonsRow(
    state: AutoflyPOIState,
    onPitchLockClick: () -> Unit,
    onSpeedLockClick: () -> Unit,
    pitchLockIcon: Painter,
    speedLockIcon: Painter
) {
    // Left to right: pitch button, pitch binding, a centre column that takes all leftover width
    // through weight(1f), speed binding, speed button.
    Row(
        modifier = Modifier.Companion.fillMaxWidth(),
        verticalAlignment = Alignment.Companion.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        LockButton(
            modifier = Modifier.size(30.dp),
            locked = state.isPitchLocked,
            enabled = state.isExecuting,
            icon = pitchLockIcon,
            onClick = onPitchLockClick
        )

        // Shows the name of the bound button, for example C1 in the previews.
        ButtonBindingLabel(state.buttonForLockPitch.name)

        // The fixed 30 dp height matches the lock buttons. Inside it, the label takes its wrapped
        // height and the bar gets the rest through weight.
        Column(
            modifier = Modifier.weight(1f).height(30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            StickStateBar(
                moveStickPosition = state.moveStickPosition,
                modifier = Modifier.fillMaxWidth().weight(1f)
            )
            AppLabel(
                text = stringResource(id = R.string.point_of_interest),
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
                color = white
            )
        }

        ButtonBindingLabel(state.buttonForLockSpeed.name)

        LockButton(
            modifier = Modifier.size(30.dp),
            locked = state.isSpeedLocked,
            enabled = state.isExecuting,
            icon = speedLockIcon,
            onClick = onSpeedLockClick
        )
    }
}

@Composable
private fun CompactButtonsColumn(
    state: AutoflyPOIState,
    onPitchLockClick: () -> Unit,
    onSpeedLockClick: () -> Unit,
    pitchLockIcon: Painter,
    speedLockIcon: Painter
) {
    // Two rows: both lock groups on top, then the stick bar and caption across the full width
    // below them.
    Column(modifier = Modifier.Companion.fillMaxWidth()) {
        // Top row: pitch lock button + label on the left, speed binding label + lock button on the right
        Row(
            modifier = Modifier.Companion.fillMaxWidth(),
            verticalAlignment = Alignment.Companion.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The outer SpaceBetween pushes this pitch group to the left edge and the speed group
            // to the right edge. The speed group puts its label first so that both buttons sit at
            // the outer edges.
            Row(verticalAlignment = Alignment.Companion.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                LockButton(
                    modifier = Modifier.size(30.dp),
                    locked = state.isPitchLocked,
                    enabled = state.isExecuting,
                    icon = pitchLockIcon,
                    onClick = onPitchLockClick
                )
                ButtonBindingLabel(state.buttonForLockPitch.name)
            }

            Row(verticalAlignment = Alignment.Companion.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ButtonBindingLabel(state.buttonForLockSpeed.name)
                LockButton(
                    modifier = Modifier.size(30.dp),
                    locked = state.isSpeedLocked,
                    enabled = state.isExecuting,
                    icon = speedLockIcon,
                    onClick = onSpeedLockClick
                )
            }
        }

        // Bottom full-width stick and POI label under top buttons
        Column(
            modifier = Modifier.Companion.fillMaxWidth().height(30.dp).padding(top = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Companion.CenterHorizontally
        ) {
            // Height is applied before padding, so this column's content gets 26 dp, not 30. The
            // bar gets whatever of that the caption does not use.
            StickStateBar(moveStickPosition = state.moveStickPosition, modifier = Modifier.Companion.fillMaxWidth().weight(1f))
            AppLabel(
                text = stringResource(id = R.string.point_of_interest),
                modifier = Modifier.Companion.fillMaxWidth().wrapContentHeight(),
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
                color = white
            )
        }
    }
}

/**
 * Thin styling wrapper around AppButton that shows the lock state only through the container
 * color.
 */
@Composable
private fun LockButton(
    modifier: Modifier = Modifier,
    locked: Boolean,
    enabled: Boolean,
    icon: Painter,
    onClick: () -> Unit
) {
    // While enabled is false, the disabled colors replace both container choices. A locked button
    // therefore looks the same as an unlocked one whenever the POI is not executing.
    AppButton(
        onClick = onClick,
        enabled = enabled,
        icon = icon,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(
            contentColor = white,
            containerColor = if (locked) autoflyGreen else white.copy(alpha = 0.12f),
            disabledContainerColor = white.copy(alpha = 0.06f),
            disabledContentColor = white60
        ),
        shape = RoundedCornerShape(4.dp),
        contentPadding = PaddingValues(0.dp)
    )
}

@Composable
private fun ButtonBindingLabel(text: String, modifier: Modifier = Modifier) {
    // A single line with wrapped width, so a long binding name takes width away from the weighted
    // centre column in the wide layout.
    Text(
        text = text,
        modifier = modifier.wrapContentWidth(),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelSmall,
        maxLines = 1,
        fontSize = 10.sp,
        lineHeight = 10.sp,
        color = white,
    )
}

@Composable
internal fun HintBubble(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Width is capped at 100 dp and text at two lines of 8 sp. Longer text is cut off after the
    // second line.
    Text(
        text = text,
        modifier = modifier
            .widthIn(max = 100.dp)
            .padding(vertical = 8.dp, horizontal = 8.dp),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelSmall,
        maxLines = 2,
        fontSize = 8.sp,
        lineHeight = 8.sp,
        color = white
    )
}

/**
 * Draws a sagging arc track, fills it from its middle toward one end in proportion to the stick
 * value, and marks the middle with a short tick.
 */
@Composable
private fun StickStateBar(
    moveStickPosition: Int, // -100..100
    modifier: Modifier = Modifier.Companion,
    trackColor: Color = white.copy(alpha = 0.18f),
    fillColor: Color = autoflyGreen,
    separatorColor: Color = white,
) {
    Canvas(modifier = modifier) {
        // Every size scales with the canvas height. For a height of 40 px, the stroke h is 18 and
        // the amplitude is 12.
        val h = size.height * 0.45f
        val amplitude = size.height * 0.3f
        // Inset by half the stroke plus 4 dp so the round caps stay inside the canvas. At 40 px
        // height and density 1, left is 9 + 4 = 13.
        val left = h / 2f + 4.dp.toPx()
        val right = size.width - left
        val centerX = size.width / 2f
        val centerY = size.height / 2f

        // Build curved path (quadratic bezier)
        val leftY = centerY - amplitude / 2f
        // Used only to place the centre tick. It equals the curve's y value at its midpoint.
        val rightY = centerY + amplitude / 2f

        val path = Path().apply {
            moveTo(left, leftY)
            // Both ends sit at leftY, and the control point sits 2 amplitudes below leftY. The
            // curve's midpoint is the average of leftY and the control y. Example at 40 px: leftY
            // 14, control 38, midpoint 26, which equals rightY. The curve is symmetric, so half
            // its length lands at centerX.
            quadraticTo(centerX, 2*amplitude + leftY, right, leftY)
        }

        // Track
        drawPath(
            path = path,
            style = Stroke(width = h, cap = StrokeCap.Round),
            color = trackColor
        )

        // Values outside -100..100 are pinned to the ends of the arc. Zero draws no fill at all.
        val clamped = moveStickPosition.coerceIn(-100, 100)
        if (clamped != 0) {
            val pm = PathMeasure().apply { setPath(path, false) }
            val total = pm.length
            val mid = total * 0.5f
            // Maps the value onto arc length. For example, 65 gives 0.5 + 0.65 × 0.5 = 0.825 of
            // the length. -100 gives 0, so the fill runs from the left end to the middle.
            val pos = mid + (clamped / 100f) * (total * 0.5f)
            // Ordering the two points lets negative values fill leftward from the middle with the
            // same getSegment call.
            val start = min(mid, pos)
            val end = max(mid, pos)
            val segment = Path()
            // startWithMoveTo = true makes the extracted segment begin with its own move, so it is
            // drawn as a separate stroke.
            pm.getSegment(start, end, segment, true)
            drawPath(
                path = segment,
                color = fillColor,
                style = Stroke(width = h, cap = StrokeCap.Round)
            )
        }

        // Middle separator: short vertical line at center
        val tickHalfHeight = h * 0.6f
        // Spans ±0.6h around the curve's lowest point, which is ±10.8 px at 40 px height. Its
        // width is 8% of the height but never less than 2 dp.
        drawLine(
            color = separatorColor,
            start = Offset(centerX, rightY - tickHalfHeight),
            end = Offset(centerX, rightY + tickHalfHeight),
            strokeWidth = (size.height * 0.08f).coerceAtLeast(2.dp.toPx()),
            cap = StrokeCap.Round
        )
    }
}

/**
 * At 360 dp the panel has 344 dp to work with, so every panel here uses the wide row layout.
 */
@Preview(widthDp = 360)
@Composable
private fun PoiComponentPreview_States() {
    AppTheme {
        // Initial disabled state
        PoiComponent(
            state = AutoflyPOIState(buttonForLockPitch = AutoflyRCButtonEvent.C1, buttonForLockSpeed = AutoflyRCButtonEvent.C2)
        )
        // Pitch locked
        PoiComponent(
            state = AutoflyPOIState(
                isExecuting = true,
                buttonForLockPitch = AutoflyRCButtonEvent.C1,
                buttonForLockSpeed = AutoflyRCButtonEvent.C2,
                isPitchLocked = true
            )
        )
        // Speed locked
        PoiComponent(
            state = AutoflyPOIState(
                isExecuting = true,
                buttonForLockPitch = AutoflyRCButtonEvent.C1,
                buttonForLockSpeed = AutoflyRCButtonEvent.C2,
                isSpeedLocked = true
            )
        )
        // Stick mid
        PoiComponent(
            state = AutoflyPOIState(
                isExecuting = true,
                buttonForLockPitch = AutoflyRCButtonEvent.C1,
                buttonForLockSpeed = AutoflyRCButtonEvent.C2,
                moveStickPosition = 0
            )
        )
    }
}

/**
 * At 180 dp the usable width is 164 dp, below the threshold, so this shows the two-row layout with
 * a right-hand fill of 65.
 */
@Preview(widthDp = 180)
@Composable
private fun PoiComponentPreview_CompactStates() {
    AppTheme {
        // Compact layout: two rows, stick full width
        PoiComponent(
            state = AutoflyPOIState(
                isExecuting = true,
                buttonForLockPitch = AutoflyRCButtonEvent.C1,
                buttonForLockSpeed = AutoflyRCButtonEvent.C2,
                moveStickPosition = 65,
                isPitchLocked = true
            )
        )
    }
}

/**
 * Puts a caption 4 dp above a full-width panel. It is used to label each step of the flow preview.
 */
@Composable
internal fun LabeledPoi(label: String, state: AutoflyPOIState) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        AppCaption(text = label, color = white60)
        PoiComponent(
            modifier = Modifier.fillMaxWidth(),
            state = state
        )
    }
}

@Preview(widthDp = 320)
@Composable
private fun PoiComponentPreview_Flow() {
    AppTheme {
        // Each step copies the previous state and changes one field, so the panels show the
        // cumulative state at every stage.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Step 1: configure
            val configure = AutoflyPOIState(
                isExecuting = false,
                buttonForLockPitch = AutoflyRCButtonEvent.C1,
                buttonForLockSpeed = AutoflyRCButtonEvent.C2,
                isPitchLocked = false,
                isSpeedLocked = false,
                moveStickPosition = 0
            )
            LabeledPoi("Configure", configure)

            // Step 2: executing
            val executing = configure.copy(isExecuting = true)
            LabeledPoi("Executing", executing)

            // Step 3: user locks pitch
            val pitchLocked = executing.copy(isPitchLocked = true)
            LabeledPoi("Pitch locked", pitchLocked)

            // Step 4: user adjusts stick
            val moved = pitchLocked.copy(moveStickPosition = 65)
            LabeledPoi("Move right", moved)

            // Step 5: user locks speed
            val speedLocked = moved.copy(isSpeedLocked = true)
            LabeledPoi("Speed locked", speedLocked)

            // Step 6: POI executed (pitch and speed locked are not cleared)
            val finished = speedLocked.copy(isExecuting = false)
            // Both locks stay true here. Because isExecuting is false, the buttons use their
            // disabled colors, and the locks are not visible.
            LabeledPoi("Finished", finished)

            // Step 7: restart
            val executingAgain = finished.copy(isExecuting = true)
            LabeledPoi("Executing again", executingAgain)

            // Step 8: stopped
            val stopped = executingAgain.copy(isExecuting = false)
            // Same inputs as Finished: the locks are still set and the buttons are disabled.
            LabeledPoi("Stopped", stopped)
        }
    }
}
