package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState
import com.dorsalix.icarus.ui_common_compose.common.AppButton
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.autoflyRed
import com.dorsalix.icarus.ui_common_compose.theme.orange
import com.dorsalix.icarus.ui_common_compose.theme.white
import com.dorsalix.icarus.ui_common_compose.theme.white40
import com.dorsalix.icarus.ui_common_compose.theme.white60
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Passes the inverted value, so the callback receives the requested new focus-lock state rather
 * than the current one.
 */
private fun focusSettingsToggle(onFocusSettingsToggle: (Boolean) -> Unit, state: ConductorAutopilotState) =
    onFocusSettingsToggle(!state.focusLockEnabled)

/**
 * A null value shows an en dash instead of the text "null"; zero still shows as "0".
 */
private fun Int?.orDash(): String = this?.toString() ?: "–"

@Composable
private fun SmallLabel(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // One line with an ellipsis, so long text never grows the row.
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

@Composable
private fun SmallButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    // Zero vertical padding lets the 11sp text fit the fixed 24dp height.
    AppButton(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.height(24.dp),
        text = text,
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
        textFontSize = 11.sp,
        colors = ButtonDefaults.buttonColors(
            containerColor = white.copy(alpha = 0.16f),
            contentColor = white,
            disabledContainerColor = white.copy(alpha = 0.06f),
            disabledContentColor = white40,
        ),
    )
}

@Composable
private fun StatusBlock(state: ConductorAutopilotState, modifier: Modifier = Modifier) {
    // Fills the parent's height so Center can vertically centre the block.
    Column(
        modifier = modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        AppLabel(
            text = statusText(state),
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
            AppLabel(
                text = stringResource(R.string.conductor_ground_speed, state.groundSpeed),
                style = MaterialTheme.typography.labelSmall,
                color = white,
                fontSize = 11.sp,
                lineHeight = 13.sp,
                maxLines = 1,
            )
            // The photo label stays hidden until at least one photo is taken.
            if (state.photosTaken > 0) {
                // The interval text appears only for a positive interval; zero or negative falls
                // back to the count-only text.
                val trigger = if (state.photoIntervalM > 0f) {
                    stringResource(
                        R.string.conductor_photos_interval,
                        state.photosTaken,
                        state.photoIntervalM,
                    )
                } else {
                    stringResource(R.string.conductor_photos, state.photosTaken)
                }
                // Orange marks a camera-limited interval; otherwise the text is dimmed.
                AppLabel(
                    trigger,
                    style = MaterialTheme.typography.labelSmall,
                    color = if (state.photoIntervalCameraLimited) orange else white60,
                    fontSize = 11.sp,
                    lineHeight = 13.sp,
                    maxLines = 1,
                )
            }
            // Confidence is shown only while moving.
            if (state.isMoving) {
                AppLabel(
                    text = stringResource(
                        R.string.conductor_confidence,
                        (state.confidence * 100f).roundToInt(),
                        state.lateralSigmaPx,
                    ),
                    style = MaterialTheme.typography.labelSmall,
                    color = when {
                        // Thresholds use the raw fraction, not the rounded percent. For example,
                        // 0.749 shows as 75 but is coloured orange, and 0.2 is red.
                        state.confidence >= 0.75f -> autoflyGreen
                        state.confidence >= 0.35f -> orange
                        else -> autoflyRed
                    },
                    fontSize = 11.sp,
                    lineHeight = 13.sp,
                    maxLines = 1,
                )
            }
            // Altitude and stand-off readouts are shown only while flying.
            if (state.isFlying) {
                AppLabel(
                    text = stringResource(R.string.conductor_altitude_delta, state.altitudeDelta),
                    style = MaterialTheme.typography.labelSmall,
                    color = white60,
                    fontSize = 11.sp,
                    lineHeight = 13.sp,
                    maxLines = 1,
                )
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
