package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState
import com.dorsalix.icarus.core_models.local.screen.ConductorFocusStatus
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.orange
import com.dorsalix.icarus.ui_common_compose.theme.white
import com.dorsalix.icarus.ui_common_compose.theme.white60

/**
 * The background alpha doubles from 0.08 to 0.16 when expanded, marking the open state.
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
    Icon(
        painter = painterResource(id = com.dorsalix.icarus.core_common.R.drawable.ic_tune),
        contentDescription = stringResource(R.string.conductor_settings),
        modifier = Modifier.size(16.dp),
        tint = if (expanded) white else white60
    )
    // Weight 1 gives the labels the width left between the two icons, so long text is ellipsized
    // instead of pushing the arrow out.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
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
    // The arrow is rotated 180 degrees, pointing down, while collapsed and left upright while
    // expanded.
    Icon(
        painter = painterResource(id = com.dorsalix.icarus.core_common.R.drawable.ic_arrow_drop_up_24dp),
        contentDescription = null,
        modifier = Modifier
            .size(18.dp)
            .rotate(if (expanded) 0f else 180f),
        tint = white60
    )
}

@Composable
private fun focusSummary(state: ConductorAutopilotState): String {
    // When focus lock is unavailable, the summary reads as off, whatever the status or enabled
    // flag says.
    if (!state.focusLockAvailable) {
        return stringResource(R.string.conductor_summary_focus_off)
    }
    // A failed lens switch outranks every focus status, but only while focus lock is enabled.
    if (state.focusLockEnabled && state.lensSwitchFailed) {
        return stringResource(R.string.conductor_lens_switch_failed)
    }
    return when (state.focusStatus) {
        ConductorFocusStatus.OFF -> stringResource(R.string.conductor_summary_focus_off)
        ConductorFocusStatus.NOT_MEASURED -> stringResource(R.string.conductor_summary_focus_not_measured)
        ConductorFocusStatus.TOO_CLOSE -> stringResource(R.string.conductor_summary_focus_too_close)
        ConductorFocusStatus.FAILED -> stringResource(R.string.conductor_summary_focus_failed)
        ConductorFocusStatus.SET -> {
            val diopters = state.focusValue
            val distance = state.focusDistanceM
            // SET without both a diopter value and a distance is reported as failed, since the set
            // summary cannot be formatted.
            if (diopters == null || distance == null) {
                stringResource(R.string.conductor_summary_focus_failed)
            } else {
                stringResource(R.string.conductor_summary_focus_set, diopters, distance)
            }
        }
        ConductorFocusStatus.READY -> {
            val diopters = state.focusValue
            val distance = state.focusDistanceM
            // READY without both values falls back to "not measured" rather than failed.
            if (diopters == null || distance == null) {
                stringResource(R.string.conductor_summary_focus_not_measured)
            } else {
                stringResource(R.string.conductor_summary_focus_ready, diopters, distance)
            }
        }
    }
}

/**
 * True only when focus lock is both available and enabled. OFF, SET and READY never turn the
 * summary orange, and this condition matches the lens-failure check in focusSummary.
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
