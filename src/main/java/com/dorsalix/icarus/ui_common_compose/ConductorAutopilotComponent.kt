/*
 * Renders an autopilot control bar from a single ConductorAutopilotState snapshot and reports
 * every user action through callbacks instead of changing that state itself. The entry composable
 * chooses between two layouts. A distance-measurement strip appears while the autopilot is armed
 * and no focus distance is known. Otherwise the main bar shows status text, two stick indicators,
 * a clickable settings summary and buttons for the current phase, with a collapsible settings
 * panel beneath. The only local state is the saveable expanded flag and, for each slider, a
 * remembered thumb value and dragging flag. Extension functions map phases, gate reasons and stop
 * reasons to string resources and colours, and the previews build sample states through
 * previewState.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotPhase
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotStopReason
import com.dorsalix.icarus.core_models.local.screen.ConductorFocusStatus
import com.dorsalix.icarus.core_models.local.screen.ConductorGateReason
import com.dorsalix.icarus.ui_common_compose.common.AppButton
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_common_compose.theme.AutoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.White
import com.dorsalix.icarus.ui_common_compose.theme.White40
import com.dorsalix.icarus.ui_common_compose.theme.White60
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.autoflyRed
import com.dorsalix.icarus.ui_common_compose.theme.orange
import com.dorsalix.icarus.ui_common_compose.theme.white
import com.dorsalix.icarus.ui_common_compose.theme.white40
import com.dorsalix.icarus.ui_common_compose.theme.white60
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.ClosedFloatingPointRange

/**
 * Focus adjustment step sent to onAdjustFocus as a relative delta: the − button sends it negated
 * and the + button sends it as is.
 */
private const val FOCUS_STEP_M = 0.5f
/**
 * Canvas size of each stick indicator; the ring, cross and stick radii in StickIndicator are all
 * derived from it.
 */
private val StickIndicatorSize = 44.dp
/**
 * Fixed label and readout widths keep the slider tracks of the speed and correction rows the same
 * length and aligned.
 */
private val SliderLabelWidth = 46.dp
private val SliderReadoutWidth = 32.dp

// Shows the distance-measurement strip when a measurement is needed; otherwise the main bar
// with status, stick indicators, settings summary and action buttons, plus expandable settings.
@Composable
fun ConductorAutopilotComponent(
    modifier: Modifier = Modifier,
    state: ConductorAutopilotState,
    onStart: () -> Unit = {},
    onPause: () -> Unit = {},
    onResume: () -> Unit = {},
    onExit: () -> Unit = {},
    onSetSpeed: (Float) -> Unit = {},
    onSetCorrectionRadius: (Float) -> Unit = {},
    onSetFocusLock: (Boolean) -> Unit = {},
    onMeasureFocusDistance: () -> Unit = {},
    onAdjustFocusDistance: (Float) -> Unit = {},
    initiallyExpanded: Boolean = false
) {
    // Saved across configuration changes; initiallyExpanded is only read when this state is first
    // created, so later changes to the argument have no effect. It is remembered before the early
    // return below, so the expanded choice survives a switch to the measurement strip and back.
    var expanded by rememberSaveable { mutableStateOf(initiallyExpanded) }

    // Early return: while this holds, neither the main bar nor the settings panel is composed, and
    // the speed, correction and focus callbacks other than measure and exit cannot fire.
    if (state.needsDistanceMeasurement) {
        MeasureDistanceStrip(
            state = state,
            onMeasure = onMeasureFocusDistance,
            onExit = onExit,
            modifier = modifier
        )
        return
    }

    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.small
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Same height resource as MeasureDistanceStrip, so switching between the strip and
            // this bar does not change the component's height.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.conductor_bar_height))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Status and summary share the width left after the fixed-size stick indicators
                // and buttons; with weights 1.10 and 1 the status block gets about 52% of it.
                StatusBlock(
                    state = state,
                    modifier = Modifier.weight(1.10f),
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Left indicator pairs yaw (horizontal) with vertical stick; the right one
                    // pairs lateral with forward. Each axis is scaled by its own limit.
                    StickIndicator(
                        horizontal = state.yawStick,
                        horizontalLimit = state.yawStickLimit,
                        vertical = state.verticalStick,
                        verticalLimit = state.verticalStickLimit,
                        active = state.isMoving,
                    )
                    StickIndicator(
                        horizontal = state.lateralStick,
                        horizontalLimit = state.lateralStickLimit,
                        vertical = state.forwardStick,
                        verticalLimit = state.forwardStickLimit,
                        active = state.isMoving,
                    )
                }
                // Toggling only flips the local expanded flag; no callback leaves the component
                // for this.
                SettingsSummary(
                    state = state,
                    expanded = expanded,
                    onToggle = { expanded = !expanded },
                    modifier = Modifier.weight(1f)
                )
                ActionButtons(
                    state = state,
                    onStart = onStart,
                    onPause = onPause,
                    onResume = onResume,
                    onExit = onExit,
                )
            }

            // Panel grows down from and collapses toward its top edge, so the bar above it stays
            // in place during the animation.
            AnimatedVisibility(
                visible = expanded,
                enter = expandVertically(expandFrom = Alignment.Top),
                exit = shrinkVertically(shrinkTowards = Alignment.Top)
            ) {
                // Slider and focus callbacks are passed straight through; the panel reads its
                // values back from state on the next recomposition.
                SettingsPanel(
                    state = state,
                    onSpeedChange = onSetSpeed,
                    onCorrectionChange = onSetCorrectionRadius,
                    onFocusLockChange = onSetFocusLock,
                    onMeasureFocus = onMeasureFocusDistance,
                    onAdjustFocus = onAdjustFocusDistance
                )
            }
        }
    }
}

// Armed but no focus distance known yet: the distance has to be measured first.
private val ConductorAutopilotState.needsDistanceMeasurement: Boolean
    get() = phase == ConductorAutopilotPhase.ARMED && focusDistanceM == null

/**
 * Replaces the main bar until a focus distance exists. It shows the distance gate message, a
 * Measure button and an Exit button, with the same surface shape and height as the main bar.
 */
@Composable
private fun MeasureDistanceStrip(
    state: ConductorAutopilotState,
    onMeasure: () -> Unit,
    onExit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.small,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.conductor_bar_height))
                .padding(horizontal = 10.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Takes all width left over from the two buttons and wraps to at most two ellipsized
            // lines.
            AppLabel(
                text = stringResource(R.string.conductor_gate_distance),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelMedium,
                color = orange,
                fontSize = 13.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Framed once a laser distance reading exists, but clickable either way. The
            // remote-button hint badge appears only when measureShortcutAvailable is set.
            StripButton(
                text = stringResource(R.string.conductor_focus_measure),
                color = autoflyGreen,
                onClick = onMeasure,
                highlighted = state.laserDistanceM != null,
                keyHint = if (state.measureShortcutAvailable)
                    stringResource(R.string.conductor_measure_rc_button) else null,
            )
            StripButton(
                text = stringResource(R.string.conductor_exit),
                color = autoflyRed,
                onClick = onExit,
            )
        }
    }
}

// Buttons offered for the current autopilot phase; nothing is shown while idle.
@Composable
private fun ActionButtons(
    state: ConductorAutopilotState,
    onStart: () -> Unit,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onExit: () -> Unit,
) {
    // Holds zero, one or two StripButtons depending on phase; the when below is exhaustive, so
    // adding a phase forces a branch here.
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        when (state.phase) {
            // Start is framed only in READY; in ARMED it is still shown and enabled, just without
            // the frame.
            ConductorAutopilotPhase.ARMED,
            ConductorAutopilotPhase.READY -> {
                StripButton(
                    text = stringResource(R.string.conductor_start),
                    color = autoflyGreen,
                    onClick = onStart,
                    highlighted = state.phase == ConductorAutopilotPhase.READY,
                )
                StripButton(
                    text = stringResource(R.string.conductor_exit),
                    color = autoflyRed,
                    onClick = onExit,
                )
            }

            // While engaged or holding, only Pause is offered; exiting requires pausing first from
            // this bar.
            ConductorAutopilotPhase.ENGAGED,
            ConductorAutopilotPhase.HOLD -> {
                StripButton(
                    text = stringResource(R.string.conductor_pause),
                    color = orange,
                    onClick = onPause,
                )
            }

            // After a pause or an abort, the same pair of buttons is offered: Resume or Exit.
            ConductorAutopilotPhase.PAUSED,
            ConductorAutopilotPhase.ABORTED -> {
                StripButton(
                    text = stringResource(R.string.conductor_resume),
                    color = autoflyGreen,
                    onClick = onResume,
                )
                StripButton(
                    text = stringResource(R.string.conductor_exit),
                    color = autoflyRed,
                    onClick = onExit,
                )
            }

            // Idle yields an empty row, so the bar still lays out with no buttons.
            ConductorAutopilotPhase.IDLE -> Unit
        }
    }
}

/**
 * Coloured action button used by both bars; disabled buttons get a faint white container and
 * dimmed text instead of the given colour.
 */
@Composable
private fun StripButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
    enabled: Boolean = true,
    keyHint: String? = null,
    highlighted: Boolean = false,
) {
    // A highlighted button, the one the current state asks for, gets a white frame.
    val frame = if (highlighted) Modifier.border(1.dp, white, MaterialTheme.shapes.small) else Modifier
    // A keyHint makes this a two-slot button: the action label, then the
    // key hint badge.
    if (keyHint != null) {
        // AppLabel and KeyHintBadge receive explicit colours, so the disabled look is applied here
        // rather than left to the button's content colour.
        val contentColor = if (enabled) white else white40
        // Padding is tighter at the end (6dp against 12dp at the start) because the badge already
        // carries its own 8dp start gap and border.
        Button(
            onClick = onClick,
            modifier = frame,
            enabled = enabled,
            shape = MaterialTheme.shapes.small,
            colors = ButtonDefaults.buttonColors(
                containerColor = color,
                contentColor = white,
                disabledContainerColor = white.copy(alpha = 0.12f),
                disabledContentColor = white40,
            ),
            contentPadding = PaddingValues(start = 12.dp, end = 6.dp, top = 2.dp, bottom = 2.dp),
        ) {
            AppLabel(text = text, fontWeight = FontWeight.Medium, fontSize = 13.sp, color = contentColor)
            KeyHintBadge(text = keyHint, color = contentColor, modifier = Modifier.padding(start = 8.dp))
        }
        // The key-hint variant is fully built above, so the plain AppButton below must not also be
        // emitted.
        return
    }
    // Plain variant without a hint: a single label with symmetric horizontal padding.
    AppButton(
        onClick = onClick,
        modifier = frame,
        enabled = enabled,
        text = text,
        colors = ButtonDefaults.buttonColors(
            containerColor = color,
            contentColor = white,
            disabledContainerColor = white.copy(alpha = 0.12f),
            disabledContentColor = white40,
        ),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 2.dp),
        fontSize = 13.sp,
    )
}

// Single-line label framed by a thin border in the given colour.
@Composable
private fun KeyHintBadge(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // Border is applied before padding, so the frame wraps the padded text rather than sitting
    // tight against the glyphs.
    AppLabel(
        text = text,
        modifier = modifier
            .border(1.dp, color, MaterialTheme.shapes.extraSmall)
            .padding(horizontal = 4.dp, vertical = 0.dp),
        fontWeight = FontWeight.Bold,
        fontSize = 11.sp,
        color = color,
        maxLines = 1,
        lineHeight = 13.sp,
    )
}

/**
 * Clickable summary of the cruise and focus settings that toggles the panel. Clip comes before
 * background and clickable, so both the fill and the touch ripple follow the rounded shape. The
 * fill is 0.16 alpha when expanded and 0.08 when collapsed.
 */
@Composable
private fun SettingsSummary(
    state: ConductorAutopilotState,
    expanded: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier
) = Row(
    modifier = modifier
        .fillMaxHeight()
        .clip(MaterialTheme.shapes.extraSmall)
        .background(white.copy(alpha = if (expanded) 0.16f else 0.08f))
        .clickable(onClick = onToggle)
        .padding(horizontal = 8.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(6.dp)
) {
    // Icon is full white when the panel is open and dimmed otherwise, the same cue the background
    // alpha gives.
    Icon(
        painter = painterResource(id = com.dorsalix.icarus.core_common.R.drawable.ic_tune),
        contentDescription = stringResource(R.string.conductor_settings),
        modifier = Modifier.size(16.dp),
        tint = if (expanded) white else white60
    )
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Speed and correction are passed as floats; how many decimals appear is decided by the
        // format in the string resource.
        AppLabel(
            text = stringResource(
                R.string.conductor_summary_cruise,
                state.targetSpeed,
                state.correction
            ),
            style = MaterialTheme.typography.labelSmall,
            color = white,
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 13.sp
        )
        // Turns orange only under the conditions in needsFocusAttention; otherwise it stays
        // dimmed, even for a failure message.
        AppLabel(
            text = focusSummary(state),
            style = MaterialTheme.typography.labelSmall,
            color = if (state.needsFocusAttention()) orange else white60,
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 13.sp
        )
    }
    // An up arrow rotated 180° while collapsed, so it points down when closed and up when open.
    Icon(
        painter = painterResource(id = com.dorsalix.icarus.core_common.R.drawable.ic_arrow_drop_up_24dp),
        contentDescription = null,
        modifier = Modifier
            .size(18.dp)
            .rotate(if (expanded) 0f else 180f),
        tint = white60
    )
}

/**
 * Checks run in a fixed order: unavailable lock, then a lens-switch failure (only while the lock
 * is enabled), then focusStatus. For example, available and enabled with lensSwitchFailed true and
 * status SET gives the lens-switch text. With the lock disabled, the same failure falls through to
 * the status text.
 */
@Composable
private fun focusSummary(state: ConductorAutopilotState): String {
    if (!state.focusLockAvailable) {
        return stringResource(R.string.conductor_summary_focus_off)
    }
    if (state.focusLockEnabled && state.lensSwitchFailed) {
        return stringResource(R.string.conductor_lens_switch_failed)
    }
    return when (state.focusStatus) {
        ConductorFocusStatus.OFF -> stringResource(R.string.conductor_summary_focus_off)
        ConductorFocusStatus.NOT_MEASURED -> stringResource(R.string.conductor_summary_focus_not_measured)
        ConductorFocusStatus.TOO_CLOSE -> stringResource(R.string.conductor_summary_focus_too_close)
        ConductorFocusStatus.FAILED -> stringResource(R.string.conductor_summary_focus_failed)
        // SET needs both the focus value and the distance; if either is null, the failure text is
        // shown instead.
        ConductorFocusStatus.SET -> {
            val diopters = state.focusValue
            val distance = state.focusDistanceM
            if (diopters == null || distance == null) {
                stringResource(R.string.conductor_summary_focus_failed)
            } else {
                stringResource(R.string.conductor_summary_focus_set, diopters, distance)
            }
        }
        // READY with a missing value falls back to the not-measured text rather than the failure
        // text.
        ConductorFocusStatus.READY -> {
            val diopters = state.focusValue
            val distance = state.focusDistanceM
            if (diopters == null || distance == null) {
                stringResource(R.string.conductor_summary_focus_not_measured)
            } else {
                stringResource(R.string.conductor_summary_focus_ready, diopters, distance)
            }
        }
    }
}

/**
 * Unlike focusSummary, this requires the lock to be enabled. For example, lock disabled with
 * status FAILED shows the failed text in dimmed white, not orange. Status OFF, SET and READY never
 * count as needing attention.
 */
private fun ConductorAutopilotState.needsFocusAttention(): Boolean =
    focusLockAvailable &&
        focusLockEnabled &&
        (
            lensSwitchFailed ||
                focusStatus == ConductorFocusStatus.NOT_MEASURED ||
                focusStatus == ConductorFocusStatus.TOO_CLOSE ||
                focusStatus == ConductorFocusStatus.FAILED
            )

// Settings panel: the speed and correction sliders beside the focus controls.
@Composable
private fun SettingsPanel(
    state: ConductorAutopilotState,
    onSpeedChange: (Float) -> Unit,
    onCorrectionChange: (Float) -> Unit,
    onFocusLockChange: (Boolean) -> Unit,
    onMeasureFocus: () -> Unit,
    onAdjustFocus: (Float) -> Unit,
) {
    // Two equal-weight columns: the sliders on the left and the focus controls on the right,
    // aligned at the top.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, end = 10.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The upper bound is kept at 0.5 or more so the range never collapses. For example,
            // targetSpeedMax 0 gives 0..0.5 and 4 gives 0..4. The readout shows one decimal, such
            // as 1.4 for 1.40.
            CompactSlider(
                label = stringResource(R.string.conductor_slider_speed),
                value = state.targetSpeed,
                valueRange = 0f..state.targetSpeedMax.coerceAtLeast(0.5f),
                readout = "%.1f".format(state.targetSpeed),
                onValueChange = onSpeedChange,
            )
            // The upper bound is kept at least 0.01 above the minimum. For example, min 1 and max
            // 1 give 1..1.01, and max 0.5 with min 1 gives 1..1.01 too. The readout is two
            // decimals plus x, such as 0.20x.
            CompactSlider(
                label = stringResource(R.string.conductor_slider_correction),
                value = state.correction,
                valueRange = state.correctionMin..state.correctionMax.coerceAtLeast(state.correctionMin + 0.01f),
                readout = "%.2fx".format(state.correction),
                onValueChange = onCorrectionChange,
            )
        }
        // Focus controls take the same weight as the slider column, so each gets half the panel
        // width.
        FocusSettings(
            state = state,
            onFocusLockChange = onFocusLockChange,
            onMeasureFocus = onMeasureFocus,
            onAdjustFocus = onAdjustFocus,
            modifier = Modifier.weight(1f),
        )
    }
}

// ---------------------------------------------------------------------------
// Focus lock / laser measure / manual focus adjust
// ---------------------------------------------------------------------------

@Composable
private fun FocusSettings(
    state: ConductorAutopilotState,
    onFocusLockChange: (Boolean) -> Unit,
    onMeasureFocus: () -> Unit,
    onAdjustFocus: (Float) -> Unit,
    modifier: Modifier = Modifier
) {
    // Rows from top to bottom: an optional lock toggle, the laser reading with Measure, the focus
    // distance with − and +, and a hint line.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Without focus lock support, the toggle row is omitted but the laser and distance rows
        // still appear.
        if (state.focusLockAvailable) {
            // Tapping anywhere on the row sends the negation of the current state. The checkbox
            // itself sends its new checked value, so both paths ask for the same change.
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onFocusLockChange(!state.focusLockEnabled) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(
                    checked = state.focusLockEnabled,
                    onCheckedChange = onFocusLockChange,
                    modifier = Modifier.size(24.dp)
                )
                SmallLabel(stringResource(R.string.conductor_focus_lock), white, Modifier.padding(start = 6.dp))
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // The laser row shows the distance and the laser focus value (or a dash), or the
            // no-reading text when there is no distance. Measure is enabled only when a laser
            // distance exists.
            val dist = state.laserDistanceM
            val laserText = dist?.let { stringResource(R.string.conductor_focus_laser, it, state.laserFocusValue.orDash()) }
                ?: stringResource(R.string.conductor_focus_laser_none)
            SmallLabel(laserText, white60, Modifier.weight(1f))
            SmallButton(stringResource(R.string.conductor_focus_measure), onMeasureFocus, enabled = dist != null)
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Focus distance is shown in white when known and in orange when missing, matching the
            // strip's warning colour.
            val fd = state.focusDistanceM
            SmallLabel(
                fd?.let { stringResource(R.string.conductor_focus_distance, it, state.focusValue.orDash()) }
                    ?: stringResource(R.string.conductor_focus_distance_none),
                if (fd != null) white else orange,
                Modifier.weight(1f)
            )
            // Both buttons are always enabled and send only a ±FOCUS_STEP_M delta; the resulting
            // distance comes back through state.
            SmallButton("−", { onAdjustFocus(-FOCUS_STEP_M) })
            SmallButton("+", { onAdjustFocus(FOCUS_STEP_M) })
        }
        // Static hint, single line, ellipsized like every SmallLabel.
        SmallLabel(stringResource(R.string.conductor_focus_hint), white40)
    }
}

/**
 * Null becomes a dash and any other value its decimal text; for example, 94 gives "94".
 */
private fun Int?.orDash(): String = this?.toString() ?: "—"

private fun focusSettingsToggle(onFocusSettingsToggle: (Boolean) -> Unit, state: ConductorAutopilotState) =
    onFocusSettingsToggle(!state.focusLockEnabled)


/**
 * Dense single-line label for the focus panel: 10sp text with a 12sp line, ellipsized at the end.
 */
@Composable
private fun SmallLabel(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    AppLabel(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.labelSmall,
        color = color,
        fontSize = 10.sp,
        lineHeight = 12.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Fixed 24dp height with no vertical padding keeps these buttons no taller than the checkbox row;
 * the container is translucent white.
 */
@Composable
private fun SmallButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    AppButton(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.height(24.dp),
        text = text,
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
        fontSize = 11.sp,
        colors = ButtonDefaults.buttonColors(
            containerColor = white.copy(alpha = 0.16f),
            contentColor = white,
            disabledContainerColor = white.copy(alpha = 0.06f),
            disabledContentColor = white40,
        ),
    )
}

/**
 * Left block of the main bar: a phase or reason line on top and a row of live readouts beneath,
 * each shown only when its condition holds.
 */
@Composable
private fun StatusBlock(state: ConductorAutopilotState, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // Text and colour both come from the phase (see statusText and statusColor); an idle phase
        // renders an empty label.
        AppLabel(
            text = state.statusText(),
            style = MaterialTheme.typography.labelMedium,
            color = state.statusColor(),
            fontSize = 13.sp,
            lineHeight = 15.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Ground speed is shown in every phase; the decimals come from the string resource.
            AppLabel(
                text = stringResource(R.string.conductor_ground_speed, state.groundSpeed),
                style = MaterialTheme.typography.labelSmall,
                color = white,
                fontSize = 11.sp,
                lineHeight = 13.sp,
                maxLines = 1,
            )
            // Hidden until at least one photo is taken. With an interval above 0, the interval
            // variant is used; for example, 12 photos at 1.5 uses both values, and interval 0
            // shows only the count.
            if (state.photosTaken > 0) {
                val trigger = if (state.photoIntervalM > 0f) {
                    stringResource(
                        R.string.conductor_photos_interval,
                        state.photosTaken,
                        state.photoIntervalM,
                    )
                } else {
                    stringResource(R.string.conductor_photos, state.photosTaken)
                }
                // Orange flags photoIntervalCameraLimited; otherwise dimmed.
                AppLabel(
                    trigger,
                    style = MaterialTheme.typography.labelSmall,
                    color = if (state.photoIntervalCameraLimited) orange else white60,
                    fontSize = 11.sp,
                    lineHeight = 13.sp,
                    maxLines = 1,
                )
            }
            // Confidence is shown as a whole percent, for example 0.68 → 68. The colour thresholds
            // are inclusive at 0.75 and 0.35, so 0.68 is orange and 0.34 is red.
            if (state.isMoving) {
                AppLabel(
                    text = stringResource(
                        R.string.conductor_confidence,
                        (state.confidence * 100f).roundToInt(),
                        state.lateralSigmaPx,
                    ),
                    style = MaterialTheme.typography.labelSmall,
                    color = when {
                        state.confidence >= 0.75f -> autoflyGreen
                        state.confidence >= 0.35f -> orange
                        else -> autoflyRed
                    },
                    fontSize = 11.sp,
                    lineHeight = 13.sp,
                    maxLines = 1,
                )
            }
            // Altitude delta and stand-off error appear only while flying, after the confidence
            // readout.
            if (state.isFlying) {
                AppLabel(
                    text = stringResource(R.string.conductor_altitude_delta, state.altitudeDelta),
                    style = MaterialTheme.typography.labelSmall,
                    color = white60,
                    fontSize = 11.sp,
                    lineHeight = 13.sp,
                    maxLines = 1,
                )
                // Green when the absolute error is within the tolerance, inclusive: 0.40 against 1
                // is green, −1.2 against 1 is red, and exactly 1 is still green.
                AppLabel(
                    text = stringResource(
                        R.string.conductor_standoff_error,
                        state.standOffErrorM,
                        state.standOffToleranceM,
                    ),
                    style = MaterialTheme.typography.labelSmall,
                    color = if (abs(state.standOffErrorM) <= state.standOffToleranceM) {
                        autoflyGreen
                    } else {
                        autoflyRed
                    },
                    fontSize = 11.sp,
                    lineHeight = 13.sp,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Draws one two-axis stick position. Each axis is divided by its limit and clamped to −1..1, and a
 * limit of 0 or less pins that axis to the centre. For example, 300 of 660 → 0.45, −40 of 660 →
 * −0.06, and 900 of 660 → 1.
 */
@Composable
private fun StickIndicator(
    horizontal: Int,
    horizontalLimit: Int,
    vertical: Int,
    verticalLimit: Int,
    active: Boolean,
    modifier: Modifier = Modifier,
    ringColor: Color = White.copy(alpha = 0.18f),
    crossColor: Color = White.copy(alpha = 0.12f)
) {
    // The active colour is the constant AutoflyGreen, not the themed autoflyGreen used elsewhere
    // in this file.
    val stickColor = if (active) AutoflyGreen else White40
    val normalizedX = if (horizontalLimit > 0) (horizontal / horizontalLimit.toFloat()).coerceIn(-1f, 1f) else 0f
    val normalizedY = if (verticalLimit > 0) (vertical / verticalLimit.toFloat()).coerceIn(-1f, 1f) else 0f
    // At 44dp: container radius 22dp, stick radius 5.72dp, travel radius 19.14dp and inner radius
    // 13.42dp. At full deflection the stick centre sits at 13.42dp, so its edge reaches exactly
    // the ring at 19.14dp.
    Canvas(modifier = modifier.size(StickIndicatorSize)) {
        val centre = Offset(x = size.width / 2f, y = size.height / 2f)
        val lineWidth = 1.dp.toPx()
        val containerRadius = size.minDimension / 2f
        val stickRadius = size.minDimension * 0.13f
        val travelRadius = containerRadius - stickRadius * 0.5f
        val innerRadius = travelRadius - stickRadius
        drawCircle(
            color = ringColor,
            radius = travelRadius,
            center = centre,
            style = Stroke(width = lineWidth)
        )
        drawLine(
            color = crossColor,
            start = Offset(centre.x - travelRadius, centre.y),
            end = Offset(centre.x + travelRadius, centre.y),
            strokeWidth = lineWidth
        )
        drawLine(
            color = crossColor,
            start = Offset(centre.x, centre.y - travelRadius),
            end = Offset(centre.x, centre.y + travelRadius),
            strokeWidth = lineWidth
        )
        // Y is subtracted because canvas y grows downward, so a positive vertical value moves the
        // stick up.
        val stickPosition = Offset(
            x = centre.x + normalizedX * innerRadius,
            y = centre.y - normalizedY * innerRadius
        )
        // The line from the centre is drawn only when the stick is off-centre.
        if (normalizedX != 0f || normalizedY != 0f) {
            drawLine(
                color = stickColor.copy(alpha = 0.45f),
                start = centre,
                end = stickPosition,
                strokeWidth = 1.5.dp.toPx(),
                cap = StrokeCap.Round
            )
        }
        // The stick dot is drawn last so it sits above the ring, cross and deflection line.
        drawCircle(
            color = stickColor,
            radius = stickRadius,
            center = stickPosition
        )
    }
}

/**
 * Labelled slider whose thumb follows the external value except during a drag. The readout text is
 * formatted by the caller and not derived from the thumb position.
 */
@Composable
private fun CompactSlider(
    label: String,
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    readout: String,
    onValueChange: (Float) -> Unit
) {
    // Both are remembered without keys, so they belong to this call site for its lifetime; the
    // initial thumb value is only the first value seen.
    val isDragging = remember { mutableStateOf(false) }
    val sliderValue = remember { mutableFloatStateOf(value) }
    // Follow the external value while the user is not dragging.
    if (!isDragging.isDragging() && sliderValue.sliderValue() != value) {
        // Writes state during composition, which schedules another composition; it stops repeating
        // once the two values match.
        sliderValue.syncSliderValue(value)
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Label is cut to one line in a fixed width; longer text is clipped rather than widening
        // the column.
        AppLabel(text = label, modifier = Modifier.width(SliderLabelWidth), style = MaterialTheme.typography.labelSmall, color = White60, fontSize = 10.sp, maxLines = 1, lineHeight = 12.sp)
        // Clamped because the stored thumb value can lie outside a range that has since shrunk.
        // For example, 3.2 with a range of 0..2 is drawn at 2, while the stored value stays 3.2.
        Slider(
            value = sliderValue.sliderValue().coerceIn(valueRange),
            onValueChange = {
                sliderValue.onSliderValueChange(
                    requestedValue = it,
                    onValueChange = onValueChange,
                    isDragging = isDragging,
                    sliderValue = sliderValue
                )
            },
            modifier = Modifier.weight(1f).height(22.dp),
            valueRange = valueRange,
            onValueChangeFinished = {
                sliderValue.onSliderValueChangeFinished(
                    onValueChange = onValueChange,
                    isDragging = isDragging,
                    sliderValue = sliderValue
                )
            },
            colors = SliderDefaults.colors(
                inactiveTrackColor = White.copy(alpha = 0.24f),
                inactiveTickColor = White40
            )
        )
        // The readout is end-aligned in a fixed width so numbers of different lengths line up
        // against the track.
        AppLabel(text = readout, modifier = Modifier.width(SliderReadoutWidth), style = MaterialTheme.typography.labelSmall, color = White, textAlign = TextAlign.End, fontSize = 10.sp, maxLines = 1, lineHeight = 12.sp)
    }
}

private fun MutableState<Boolean>.isDragging(): Boolean {
    return value
}

private fun MutableFloatState.sliderValue(): Float {
    return value
}

/**
 * The only write path used for the external sync; the drag handlers write value directly.
 */
private fun MutableFloatState.syncSliderValue(value: Float) {
    this.value = value
}

private fun MutableFloatState.onSliderValueChange(
    requestedValue: Float,
    onValueChange: (Float) -> Unit,
    isDragging: MutableState<Boolean>,
    sliderValue: MutableFloatState
) {
    // The first change of a drag raises the flag, which stops the external value from overwriting
    // the thumb until the drag finishes.
    if (!isDragging.isDragging()) {
        isDragging.value = true
    }
    // The thumb keeps the raw drag position so it moves smoothly, and the callback receives that
    // same value; a drag to 3.6 leaves the thumb at 3.6 and reports 3.6.
    sliderValue.value = requestedValue
    onValueChange(requestedValue)
}

private fun MutableFloatState.onSliderValueChangeFinished(
    onValueChange: (Float) -> Unit,
    isDragging: MutableState<Boolean>,
    sliderValue: MutableFloatState
) {
    // On release the thumb stays at the same value that was reported, and that value is
    // sent once more.
    val resolvedValue = sliderValue.sliderValue()
    sliderValue.value = resolvedValue
    onValueChange(resolvedValue)
    // Cleared after the final report, so the next composition copies the external value into the
    // thumb, for example if the caller clamped or rounded what it received.
    isDragging.value = false
}

/**
 * ARMED shows the gate reason when one is set, or else the generic armed text. PAUSED has its own
 * texts for three stop reasons. ABORTED treats a null reason as USER. IDLE gives an empty string.
 */
@Composable
private fun ConductorAutopilotState.statusText(): String = when (phase) {
    ConductorAutopilotPhase.ARMED -> gateReason
        ?.let { stringResource(it.textRes()) }
        ?: stringResource(R.string.conductor_phase_armed)
    ConductorAutopilotPhase.READY -> stringResource(R.string.conductor_phase_ready)
    ConductorAutopilotPhase.ENGAGED -> stringResource(R.string.conductor_phase_engaged)
    ConductorAutopilotPhase.HOLD -> stringResource(R.string.conductor_phase_hold)
    // Only RC_STICK, AUTHORITY_LOST and EXTERNAL_COMMAND get specific pause texts; any other
    // reason, or null, shows the generic paused text.
    ConductorAutopilotPhase.PAUSED -> stringResource(
        when (stopReason) {
            ConductorAutopilotStopReason.RC_STICK -> R.string.conductor_pause_rc_stick
            ConductorAutopilotStopReason.AUTHORITY_LOST -> R.string.conductor_pause_authority
            ConductorAutopilotStopReason.EXTERNAL_COMMAND -> R.string.conductor_pause_external
            else -> R.string.conductor_phase_paused
        },
    )
    // An abort without a recorded reason reads as a user stop.
    ConductorAutopilotPhase.ABORTED -> stringResource((stopReason ?: ConductorAutopilotStopReason.USER).textRes())
    // The empty text still takes a label slot in StatusBlock.
    ConductorAutopilotPhase.IDLE -> ""
}

/**
 * ARMED and IDLE fall through to dimmed white; HOLD and PAUSED share orange.
 */
private fun ConductorAutopilotState.statusColor(): Color = when (phase) {
    ConductorAutopilotPhase.READY,
    ConductorAutopilotPhase.ENGAGED -> autoflyGreen
    ConductorAutopilotPhase.HOLD,
    ConductorAutopilotPhase.PAUSED -> orange
    ConductorAutopilotPhase.ABORTED -> autoflyRed
    else -> white60
}

/**
 * Exhaustive over gate reasons; DISTANCE_NOT_MEASURED uses the same string as the measurement
 * strip label.
 */
private fun ConductorGateReason.textRes(): Int = when (this) {
    ConductorGateReason.NO_LINES -> R.string.conductor_gate_no_lines
    ConductorGateReason.BAD_FRAME -> R.string.conductor_gate_bad_frame
    ConductorGateReason.LINES_OFF_CENTER -> R.string.conductor_gate_off_center
    ConductorGateReason.SPACING_TOO_NARROW -> R.string.conductor_gate_too_narrow
    ConductorGateReason.SPACING_TOO_WIDE -> R.string.conductor_gate_too_wide
    ConductorGateReason.AIRCRAFT_NOT_READY -> R.string.conductor_gate_aircraft
    ConductorGateReason.DISTANCE_NOT_MEASURED -> R.string.conductor_gate_distance
}

/**
 * Exhaustive over stop reasons; these are the abort texts, while PAUSED uses its own pause texts
 * for three of these reasons.
 */
private fun ConductorAutopilotStopReason.textRes(): Int = when (this) {
    ConductorAutopilotStopReason.USER -> R.string.conductor_stop_user
    ConductorAutopilotStopReason.RC_STICK -> R.string.conductor_stop_rc_stick
    ConductorAutopilotStopReason.AUTHORITY_LOST -> R.string.conductor_stop_authority
    ConductorAutopilotStopReason.EXTERNAL_COMMAND -> R.string.conductor_stop_external
    ConductorAutopilotStopReason.TRACK_LOST -> R.string.conductor_stop_track_lost
    ConductorAutopilotStopReason.NO_FRAMES -> R.string.conductor_stop_no_frames
    ConductorAutopilotStopReason.FRAME_SIZE_CHANGED -> R.string.conductor_stop_frame_size
    ConductorAutopilotStopReason.OPTICS_CHANGED -> R.string.conductor_stop_optics
    ConductorAutopilotStopReason.AIRCRAFT_UNAVAILABLE -> R.string.conductor_stop_aircraft
    ConductorAutopilotStopReason.TIME_LIMIT -> R.string.conductor_stop_time_limit
    ConductorAutopilotStopReason.ERROR -> R.string.conductor_stop_error
}

// Sample state for the previews; the live control values are only filled in while engaged.
internal fun previewState(
    phase: ConductorAutopilotPhase,
    gateReason: ConductorGateReason? = null,
    stopReason: ConductorAutopilotStopReason? = null,
): ConductorAutopilotState = ConductorAutopilotState(
    phase = phase,
    stopReason = stopReason,
    gateReason = gateReason,
    forwardStick = if (phase == ConductorAutopilotPhase.ENGAGED) 300 else 0,
    lateralStick = if (phase == ConductorAutopilotPhase.ENGAGED) -40 else 0,
    yawStick = if (phase == ConductorAutopilotPhase.ENGAGED) -20 else 0,
    trackStatus = "TRACKING",
    confidence = if (phase == ConductorAutopilotPhase.ENGAGED) 0.68f else 0f,
    photosTaken = if (phase == ConductorAutopilotPhase.ENGAGED) 12 else 0,
    photoIntervalM = 1.5f,
    groundSpeed = 1.40f,
    altitudeDelta = -0.80f,
    lateralErrorFraction = 0.10f,
    headingErrorDeg = 6f,
    standOffErrorM = 0.40f,
    standOffToleranceM = 1f,
    cruiseScale = 1f,
    targetSpeed = 1.40f,
    targetSpeedMax = 4f,
    correction = 0.20f,
    correctionMax = 1f,
    forwardStickLimit = 660,
    lateralStickLimit = 660,
    yawStickLimit = 660,
    verticalStickLimit = 660,
    focusLockAvailable = true,
    focusLockEnabled = true,
    focusStatus = if (phase == ConductorAutopilotPhase.ENGAGED) ConductorFocusStatus.SET else ConductorFocusStatus.READY,
    focusDistanceM = 13.0f,
    laserDistanceM = 13.2f,
    laserFocusValue = 94,
    focusValue = 95,
)

/**
 * previewState always sets focusDistanceM, so this preview renders the main bar with the distance
 * gate text as its status, not the measurement strip.
 */
@Preview(widthDp = 390)
@Composable
private fun ConductorAutopilotMeasurePreview() {
    AppTheme {
        ConductorAutopilotComponent(
            state = previewState(
                phase = ConductorAutopilotPhase.ARMED,
                gateReason = ConductorGateReason.DISTANCE_NOT_MEASURED,
            ),
            onStart = {},
            onPause = {},
            onResume = {},
            onExit = {},
            initiallyExpanded = false,
        )
    }
}

/**
 * Engaged sample: sticks at 300, −40 and −20 of 660, a confidence of 0.68 shown as 68 in orange,
 * and 12 photos at a 1.5 interval.
 */
@Preview(widthDp = 390)
@Composable
private fun ConductorAutopilotEngagedPreview() {
    AppTheme {
        ConductorAutopilotComponent(
            state = previewState(ConductorAutopilotPhase.ENGAGED),
            onStart = {},
            onPause = {},
            onResume = {},
            onExit = {},
            initiallyExpanded = false,
        )
    }
}

/**
 * Same engaged sample with the settings panel open from the start, showing the sliders and focus
 * rows.
 */
@Preview(widthDp = 390)
@Composable
private fun ConductorAutopilotExpandedPreview() {
    AppTheme {
        ConductorAutopilotComponent(
            state = previewState(ConductorAutopilotPhase.ENGAGED),
            onStart = {},
            onPause = {},
            onResume = {},
            onExit = {},
            initiallyExpanded = true,
        )
    }
}

/**
 * Armed with a gate reason, so the status reads the off-centre text and Start appears without its
 * frame.
 */
@Preview(widthDp = 390)
@Composable
private fun ConductorAutopilotArmedPreview() {
    AppTheme {
        ConductorAutopilotComponent(
            state = previewState(
                phase = ConductorAutopilotPhase.ARMED,
                gateReason = ConductorGateReason.LINES_OFF_CENTER,
            ),
            onStart = {},
            onPause = {},
            onResume = {},
            onExit = {},
            initiallyExpanded = false,
        )
    }
}

/**
 * Ready phase: green status text, and Start is framed as the expected action.
 */
@Preview(widthDp = 390)
@Composable
private fun ConductorAutopilotReadyPreview() {
    AppTheme {
        ConductorAutopilotComponent(
            state = previewState(ConductorAutopilotPhase.READY),
            onStart = {},
            onPause = {},
            onResume = {},
            onExit = {},
            initiallyExpanded = false,
        )
    }
}

/**
 * No stop reason is passed, so the status falls back to the generic paused text, with Resume and
 * Exit.
 */
@Preview(widthDp = 390)
@Composable
private fun ConductorAutopilotPausedPreview() {
    AppTheme {
        ConductorAutopilotComponent(
            state = previewState(ConductorAutopilotPhase.PAUSED),
            onStart = {},
            onPause = {},
            onResume = {},
            onExit = {},
            initiallyExpanded = false,
        )
    }
}

/**
 * Aborted with TRACK_LOST, giving the track-lost stop text in red beside Resume and Exit.
 */
@Preview(widthDp = 390)
@Composable
private fun ConductorAutopilotAbortedPreview() {
    AppTheme {
        ConductorAutopilotComponent(
            state = previewState(
                phase = ConductorAutopilotPhase.ABORTED,
                stopReason = ConductorAutopilotStopReason.TRACK_LOST,
            ),
            onStart = {},
            onPause = {},
            onResume = {},
            onExit = {},
            initiallyExpanded = false,
        )
    }
}
