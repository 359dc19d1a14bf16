package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotPhase
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.autoflyRed
import com.dorsalix.icarus.ui_common_compose.theme.orange

// Armed but no focus distance known yet: the distance has to be measured first.
private val ConductorAutopilotState.needsDistanceMeasurement: Boolean
    get() = phase == ConductorAutopilotPhase.ARMED && focusDistanceM == null

/**
 * Offers a distance measurement or exit. Measure is highlighted only once a laser reading exists,
 * and its hint shows only when the measure shortcut is available.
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
            // Weight 1 lets the label take the width left over by the buttons, so the buttons keep
            // their natural size; longer text wraps to two lines, then ellipsizes.
            AppLabel(
                text = stringResource(R.string.conductor_gate_distance),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelMedium,
                color = orange,
                fontSize = 13.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            StripButton(
                text = stringResource(R.string.conductor_focus_measure),
                color = autoflyGreen,
                onClick = onMeasure,
                highlighted = state.laserDistanceM != null,
                hint = if (state.measureShortcutAvailable)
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
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Every phase has its own branch, so a new phase needs a decision here about which buttons
        // it offers.
        when (state.phase) {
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

            // Only Pause is offered here, with no Exit, so leaving from ENGAGED or HOLD means
            // pausing first.
            ConductorAutopilotPhase.ENGAGED,
            ConductorAutopilotPhase.HOLD -> {
                StripButton(
                    text = stringResource(R.string.conductor_pause),
                    color = orange,
                    onClick = onPause,
                )
            }

            // ABORTED gets the same choices as PAUSED: resume or exit.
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

            // IDLE still renders the empty Row, just with no buttons.
            ConductorAutopilotPhase.IDLE -> Unit
        }
    }
}
