/*
 * Renders top-right panel controls as two sample composables with fixed state and empty callbacks,
 * so nothing changes when they are used. The manual focus sample places a disabled
 * ManualFocusControl at the top start of a box filled with autoflyBlack2. The exposure bar sample
 * lays out a top-aligned row spaced 4 dp apart: an idle lock button, manual-mode exposure
 * controls, then two text buttons. The samples share no state, and each is a value that can be
 * invoked wherever a composable lambda is expected.
 */
package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.AutoflyExposureMode
import com.dorsalix.icarus.core_models.local.AutoflyExposureState
import com.dorsalix.icarus.core_models.local.AutoflyManualFocusState
import com.dorsalix.icarus.core_models.local.AutoflyValueRange
import com.dorsalix.icarus.ui_common_compose.theme.autoflyBlack2

// Sample manual focus control on the autofly background.
internal val manualFocusSample: @Composable () -> Unit = {
    Box(
        modifier = Modifier.background(autoflyBlack2),
        contentAlignment = Alignment.TopStart,
    ) {
        // With enabled false and an empty onPercent, any percent the control reports is dropped.
        ManualFocusControl(
            manualFocus = AutoflyManualFocusState(0, 100, 40, 40),
            onPercent = { },
            enabled = false,
        )
    }
}

// Sample row of top bar buttons with exposure controls.
internal val exposureBarSample: @Composable () -> Unit = {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Not active, so the sample shows the button's idle state.
        IconBarButton(
            iconRes = R.drawable.ic_lock_24px,
            onClick = { },
            active = false,
        )
        // In MANUAL mode, ev, iso and shutter each get the same two labels with index 0 selected,
        // so each range starts on "100"; onAction ignores every action.
        ExposureControls(
            exposure = AutoflyExposureState(
                mode = AutoflyExposureMode.MANUAL,
                ev = AutoflyValueRange(
                    labels = listOf("100", "200"),
                    selectedIndex = 0,
                ),
                iso = AutoflyValueRange(
                    labels = listOf("100", "200"),
                    selectedIndex = 0,
                ),
                shutter = AutoflyValueRange(
                    labels = listOf("100", "200"),
                    selectedIndex = 0,
                ),
            ),
            onAction = { },
        )
        // This button is active and the next one is not, so both states appear side by side.
        IconBarWithTextButton(
            iconRes = R.drawable.ic_lock_open_right_outline,
            text = "EV",
            onClick = { },
            active = true,
        )
        // Like every other callback in this row, its click handler is empty, so tapping changes
        // nothing in the sample.
        IconBarWithTextButton(
            iconRes = R.drawable.ic_palette,
            text = "PAL",
            onClick = { },
            active = false,
        )
    }
}
