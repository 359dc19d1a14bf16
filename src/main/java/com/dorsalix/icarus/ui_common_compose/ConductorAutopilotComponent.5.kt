package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState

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
            // The upper bound never drops below 0.5, so a zero or negative targetSpeedMax still
            // yields 0..0.5. The label follows the default locale's decimal separator.
            CompactSlider(
                label = stringResource(R.string.conductor_slider_speed),
                value = state.targetSpeed,
                range = 0f..state.targetSpeedMax.coerceAtLeast(0.5f),
                valueText = "%.1f".format(state.targetSpeed),
                onValueChange = onSpeedChange,
            )
            // The upper bound is raised to at least correctionMin + 0.01 so the range always has
            // positive width, even when correctionMax is at or below the minimum: min 1.0 and max
            // 0.8 give 1.0..1.01.
            CompactSlider(
                label = stringResource(R.string.conductor_slider_correction),
                value = state.correction,
                range = state.correctionMin..state.correctionMax.coerceAtLeast(state.correctionMin + 0.01f),
                valueText = "%.2fx".format(state.correction),
                onValueChange = onCorrectionChange,
            )
        }
        // Both columns take weight 1f, splitting the row's width evenly.
        FocusSettings(
            state = state,
            onFocusLockChange = onFocusLockChange,
            onMeasureFocus = onMeasureFocus,
            onAdjustFocus = onAdjustFocus,
            modifier = Modifier.weight(1f),
        )
    }
}
