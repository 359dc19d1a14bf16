package com.dorsalix.icarus.ui_common_compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState

private const val FOCUS_STEP_M = 0.5f
private val StickIndicatorSize = 44.dp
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
    onSpeedChange: (Float) -> Unit = {},
    onCorrectionChange: (Float) -> Unit = {},
    onFocusLockChange: (Boolean) -> Unit = {},
    onMeasureFocus: () -> Unit = {},
    onAdjustFocus: (Float) -> Unit = {},
    initiallyExpanded: Boolean = false
) {
    // Declared before the early return so the expanded flag survives while the measurement strip
    // is shown. initiallyExpanded is read only on first composition; after that the saved value
    // wins, including across recreation.
    var expanded by rememberSaveable { mutableStateOf(initiallyExpanded) }

    if (state.needsDistanceMeasurement) {
        MeasureDistanceStrip(
            state = state,
            onMeasureFocus = onMeasureFocus,
            onExit = onExit,
            modifier = modifier
        )
        // The strip replaces the whole bar and settings panel, so start, pause and resume are
        // unreachable until no measurement is needed.
        return
    }

    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.small
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.conductor_bar_height))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weighted slightly above SettingsSummary's 1f, so the status text gets about 52%
                // of the width left after the unweighted stick indicators and buttons.
                StatusBlock(
                    state = state,
                    modifier = Modifier.weight(1.10f),
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Yaw on the horizontal axis, vertical on the vertical axis, each scaled
                    // against its own limit.
                    StickIndicator(
                        x = state.yawStick,
                        xLimit = state.yawStickLimit,
                        y = state.verticalStick,
                        yLimit = state.verticalStickLimit,
                        isActive = state.isMoving,
                    )
                    // Lateral on the horizontal axis, forward on the vertical axis. Both
                    // indicators show active only while state.isMoving.
                    StickIndicator(
                        x = state.lateralStick,
                        xLimit = state.lateralStickLimit,
                        y = state.forwardStick,
                        yLimit = state.forwardStickLimit,
                        isActive = state.isMoving,
                    )
                }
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

            // Grows and shrinks from the top edge, so the bar above stays in place and only the
            // panel slides.
            AnimatedVisibility(
                visible = expanded,
                enter = expandVertically(expandFrom = Alignment.Top),
                exit = shrinkVertically(shrinkTowards = Alignment.Top)
            ) {
                SettingsPanel(
                    state = state,
                    onSpeedChange = onSpeedChange,
                    onCorrectionChange = onCorrectionChange,
                    onFocusLockChange = onFocusLockChange,
                    onMeasureFocus = onMeasureFocus,
                    onAdjustFocus = onAdjustFocus
                )
            }
        }
    }
}
