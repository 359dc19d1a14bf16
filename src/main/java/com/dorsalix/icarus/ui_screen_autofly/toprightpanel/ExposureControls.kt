/*
 * Renders the camera exposure chips for the Autofly top-right panel and turns user picks into
 * AutoflyScreenAction.Camera actions. ExposureControls lays out one ExposureValueControl per
 * exposure value. Each shows an ExposureChip that toggles a popup holding VerticalValuePicker, and
 * the picked index goes straight to onAction. ExposureModeControl uses the same chip but opens
 * SingleSelectPopup over ExposureModeOptions, greying out modes missing from supportedModes. Each
 * control keeps its own open state with remember, so it survives recomposition but resets when the
 * control leaves composition.
 */
package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.dorsalix.icarus.core_models.local.AutoflyExposureMode
import com.dorsalix.icarus.core_models.local.AutoflyExposureState
import com.dorsalix.icarus.core_models.local.AutoflyValueRange
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.common.SingleSelectPopup
import com.dorsalix.icarus.ui_common_compose.theme.mainScreenButtonDark
import com.dorsalix.icarus.ui_common_compose.theme.white
import com.dorsalix.icarus.ui_common_compose.theme.white40

/**
 * Order matters because SingleSelectPopup reports a position in this list, and that position
 * indexes back here to recover the mode, so modes and labels must stay paired.
 */
private val ExposureModeOptions = listOf(
    AutoflyExposureMode.AUTO to "AUTO",
    AutoflyExposureMode.SHUTTER_PRIORITY to "S",
    AutoflyExposureMode.APERTURE_PRIORITY to "A",
    AutoflyExposureMode.MANUAL to "M",
)

@Composable
fun ExposureControls(
    exposure: AutoflyExposureState,
    onAction: (AutoflyScreenAction.Camera) -> Unit,
    modifier: Modifier = Modifier,
) {
    // An unavailable exposure emits nothing at all, so the parent layout reserves no space for
    // this row.
    if (!exposure.available) return
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(panelGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Callbacks pass the raw position in the range's labels list, not a value; picking "400"
        // in the preview ISO list sends SetIsoIndex(3).
        ExposureValueControl(title = "ISO", range = exposure.iso, enabled = exposure.isoEnabled) {
            onAction(AutoflyScreenAction.Camera.SetIsoIndex(it))
        }
        ExposureValueControl(title = "F", range = exposure.aperture, enabled = exposure.apertureEnabled) {
            onAction(AutoflyScreenAction.Camera.SetApertureIndex(it))
        }
        ExposureValueControl(title = "SHUTTER", range = exposure.shutter, enabled = exposure.shutterEnabled) {
            onAction(AutoflyScreenAction.Camera.SetShutterIndex(it))
        }
        // evVisible removes the EV control entirely, while the enabled flags only dim a chip and
        // block its popup.
        if (exposure.evVisible) {
            ExposureValueControl(title = "EV", range = exposure.ev, enabled = exposure.evEnabled) {
                onAction(AutoflyScreenAction.Camera.SetEv(it))
            }
        }
    }
}

@Composable
fun ExposureModeControl(
    exposure: AutoflyExposureState,
    onAction: (AutoflyScreenAction.Camera) -> Unit,
) {
    val expanded = remember { mutableStateOf(false) }
    // If exposure.mode is not listed, the chip falls back to "AUTO", while initValuePosition below
    // gets -1 from indexOfFirst.
    val currentMode = ExposureModeOptions.firstOrNull { it.first == exposure.mode }?.second ?: "AUTO"
    val labels = ExposureModeOptions.map { it.second }
    val disabledLabels = ExposureModeOptions
        .filter { it.first !in exposure.supportedModes }
        .map { it.second }

    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // enabled is fixed to true, so the mode chip always opens the popup; unsupported modes are
        // shown disabled inside it instead.
        ExposureChip(
            title = "EV MODE",
            value = currentMode,
            enabled = true,
            onClick = { expanded.value = true },
        )
        SingleSelectPopup(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            values = labels,
            disabledValues = disabledLabels,
            initValuePosition = ExposureModeOptions.indexOfFirst { it.first == exposure.mode },
            selectedCallback = { index ->
                if (index != null) onAction(AutoflyScreenAction.Camera.SetExposureMode(ExposureModeOptions[index].first))
            },
        )
    }
}

@Composable
private fun ExposureValueControl(
    title: String,
    range: AutoflyValueRange,
    enabled: Boolean,
    onSelectIndex: (Int) -> Unit,
) {
    val expanded = remember { mutableStateOf(false) }
    // Shifts the popup down by one chip height plus the panel gap, converted to pixels for the
    // current density, so it opens below the chip row.
    val gapPx = with(LocalDensity.current) { (buttonSize + panelGap).roundToPx() }
    // Auto ranges show "AUTO" whatever the selected label is; a null label leaves the value line
    // empty.
    val value = if (range.isAuto) "AUTO" else range.selectedLabel.orEmpty()

    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        ExposureChip(title = title, value = value, enabled = enabled) {
            // The enabled check repeats here because ExposureChip stays clickable even when it is
            // drawn as disabled.
            if (enabled) expanded.value = !expanded.value
        }
        // Checking enabled hides an open popup when the control becomes disabled, but expanded
        // stays true, so the popup reappears if the control is re-enabled.
        if (expanded.value && enabled) {
            Popup(
                alignment = Alignment.TopCenter,
                offset = IntOffset(x = 0, y = gapPx),
                onDismissRequest = { expanded.value = false },
                properties = PopupProperties(focusable = true),
            ) {
                VerticalValuePicker(range, onSelectIndex)
            }
        }
    }
}

@Composable
private fun ExposureChip(
    title: String,
    value: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Being disabled changes only the colour here; the clickable modifier is still applied, so
    // callers guard onClick themselves.
    val contentColor = if (enabled) white else white40
    Column(
        modifier = Modifier
            .height(buttonSize)
            .clip(RoundedCornerShape(buttonCorner))
            .background(mainScreenButtonDark)
            .clickable(onClick = onClick)
            .defaultMinSize(minWidth = buttonSize)
            .padding(horizontal = 2.dp, vertical = 3.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Line heights equal to the font sizes keep both text lines inside the fixed buttonSize
        // height.
        AppLabel(
            text = title,
            color = contentColor.copy(alpha = 0.6f),
            fontSize = 7.sp,
            lineHeight = 7.sp,
            letterSpacing = 0.sp,
        )
        AppLabel(
            text = value,
            color = contentColor,
            fontWeight = FontWeight.Medium,
            fontSize = 10.sp,
            lineHeight = 10.sp,
            letterSpacing = 0.sp,
        )
    }
}

@Preview
@Composable
private fun ExposureControlsPreview() {
    // Sample state: ISO, aperture and shutter reserve index 0 for "AUTO", while EV uses autoIndex
    // -1, which matches no list position.
    val exposure = AutoflyExposureState(
        mode = AutoflyExposureMode.AUTO,
        supportedModes = listOf(
            AutoflyExposureMode.AUTO,
            AutoflyExposureMode.SHUTTER_PRIORITY,
            AutoflyExposureMode.APERTURE_PRIORITY,
            AutoflyExposureMode.MANUAL,
        ),
        iso = AutoflyValueRange(
            labels = listOf("AUTO", "100", "200", "400", "800", "1600", "3200", "6400"),
            selectedIndex = 3,
            autoIndex = 0,
        ),
        aperture = AutoflyValueRange(
            labels = listOf("AUTO", "F2.8", "F4", "F5.6", "F8", "F11", "F16"),
            selectedIndex = 2,
            autoIndex = 0,
        ),
        shutter = AutoflyValueRange(
            labels = listOf("AUTO", "1/1000", "1/500", "1/250", "1/125", "1/60"),
            selectedIndex = 3,
            autoIndex = 0,
        ),
        ev = AutoflyValueRange(
            labels = listOf("-3.0", "-2.0", "-1.0", "0.0", "+1.0", "+2.0", "+3.0"),
            selectedIndex = 3,
            autoIndex = -1,
        ),
    )
    // onAction does nothing here, so picks made in the preview never change the displayed state.
    ExposureControls(exposure = exposure, onAction = {})
}
