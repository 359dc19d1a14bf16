package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState
import com.dorsalix.icarus.ui_common_compose.theme.orange
import com.dorsalix.icarus.ui_common_compose.theme.white
import com.dorsalix.icarus.ui_common_compose.theme.white40
import com.dorsalix.icarus.ui_common_compose.theme.white60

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
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Without focus lock support the whole row is omitted.
        if (state.focusLockAvailable) {
            // Tapping anywhere on the row toggles the lock by sending the inverse of the current
            // state.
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
            val dist = state.laserDistanceM
            val laserText = dist?.let { stringResource(R.string.conductor_focus_laser, it, state.laserFocusValue.orDash()) }
                ?: stringResource(R.string.conductor_focus_laser_none)
            SmallLabel(laserText, white60, Modifier.weight(1f))
            // Measuring is offered only while a laser distance is present, so the button is
            // disabled whenever the label shows the no-laser text.
            SmallButton(stringResource(R.string.conductor_focus_measure), onMeasureFocus, enabled = dist != null)
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            val fd = state.focusDistanceM
            SmallLabel(
                fd?.let { stringResource(R.string.conductor_focus_distance, it, state.focusValue.orDash()) }
                    ?: stringResource(R.string.conductor_focus_distance_none),
                if (fd != null) white else orange,
                Modifier.weight(1f)
            )
            // Each tap asks for a fixed step of 0.5 in one direction; the new focus distance comes
            // back through state.
            SmallButton("−", { onAdjustFocus(-0.5f) })
            SmallButton("+", { onAdjustFocus(0.5f) })
        }
        SmallLabel(stringResource(R.string.conductor_focus_hint), white40)
    }
}

/**
 * A null value renders as a dash, so the format arguments always receive a String even when the
 * focus value is unknown.
 */
private fun Int?.orDash(): String = this?.toString() ?: "—"
