/*
 * Shows the autofly thermal palette panel: a top row with an isotherm switch, an isotherm range
 * slider and a dismiss button, and below it a horizontally scrolling row of palette swatches.
 * Every user input leaves through the one onAction callback as an AutoflyScreenAction.Camera
 * value, and the panel shows whatever ThermalPaletteState comes back. The only local state is in
 * IsothermSlider. It keeps its own copy of the range while the user drags, sends throttled updates
 * during the drag and a final one on release.
 */
package com.dorsalix.icarus.ui_screen_autofly.thermal_pallete

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.ThermalPaletteState
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.white

/**
 * These bounds are the slider's valueRange. The 30 and 70 defaults for missing values fall inside
 * them.
 */
private const val ISOTHERM_MIN = 0f
private const val ISOTHERM_MAX = 100f

/**
 * Minimum time between successive isotherm range emissions while the
 * user is dragging.
 */
private const val ISOTHERM_CHANGE_THROTTLE_MS = 400L

/**
 * Opaque near-black, because the 0xFF alpha byte makes it fully opaque.
 */
private val PanelBackground = Color(0xFF111111)

/**
 * Thermal palette panel for the autofly screen.
 *
 * The isotherm switch toggles the isotherm, and the range slider edits the
 * isotherm range. The slider keeps a local drag state to keep thumbs
 * responsive, throttles emissions during drag, and emits the final range
 * on drag end.
 *
 * The palette carousel emits [AutoflyScreenAction.Camera.SelectThermalPalette]
 * for the tapped palette.
 */
@Composable
fun AutoflyThermalPalettePanel(
    state: ThermalPaletteState,
    onAction: (AutoflyScreenAction.Camera) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val isothermEnabled = state.isothermEnabled
    val isothermMin = state.isothermFrom
    val isothermMax = state.isothermTo

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(PanelBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Row 1: label + switch + isotherm slider + dismiss button.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppLabel(
                text = stringResource(id = R.string.isotherm_),
                style = MaterialTheme.typography.bodyLarge,
                color = white,
            )
            // The new checked value is ignored. The switch only emits a toggle and moves only once
            // state.isothermEnabled comes back changed.
            Switch(
                checked = isothermEnabled,
                onCheckedChange = { onAction(AutoflyScreenAction.Camera.ToggleThermalIsotherm) },
                modifier = Modifier.padding(horizontal = 8.dp),
            )
            // While the isotherm is off, the slider is disabled but still shows the last range.
            // The throttled emissions from the slider are forwarded as SetThermalIsothermRange.
            IsothermSlider(
                from = isothermMin,
                to = isothermMax,
                enabled = isothermEnabled,
                onRangeChange = { newMin, newMax ->
                    onAction(AutoflyScreenAction.Camera.SetThermalIsothermRange(newMin, newMax))
                },
                modifier =  Modifier
                    .weight(1f)
                    .padding(horizontal = 16.dp),
            )
            IconButton(onClick = onDismiss) {
                Icon(
                    imageVector = Icons.Outlined.KeyboardArrowDown,
                    tint = white,
                    contentDescription = null,
                )
            }
        }

        // Row 2: palette carousel.
        LazyRow(
            modifier = Modifier
                .padding(top = 8.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Palette names act as item keys, so they must be unique within state.palettes,
            // because LazyRow rejects duplicate keys.
            items(
                items = state.palettes,
                key = { it.palette.name },
            ) { option ->
                ThermalPaletteSwatch(
                    option = option,
                    onClick = {
                        onAction(AutoflyScreenAction.Camera.SelectThermalPalette(option.palette))
                    },
                )
            }
        }
    }
}

/**
 * Two-thumb isotherm range slider (0 to 100).
 */
@Composable
private fun IsothermSlider(
    from: Float?,
    to: Float?,
    enabled: Boolean,
    onRangeChange: (min: Float, max: Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the first composition's values are captured here. A null bound falls back on its own
    // default, so from = null with to = 55 gives 30..55.
    var rangeState by remember { mutableStateOf((from ?: 30f)..(to ?: 70f)) }
    var isDragging by remember { mutableStateOf(false) }
    // Starting at 0 makes the first change of the first drag always emit.
    var lastEmitMs by remember { mutableStateOf(0L) }

    // Follow external values only while the user is not dragging.
    if (!isDragging) {
        // This sync runs during composition. While dragging, incoming state may lag behind the
        // throttled emissions, so it is ignored to keep the thumbs from jumping back.
        val newRange = (from ?: 30f)..(to ?: 70f)
        if (rangeState != newRange) rangeState = newRange
    }

    // onValueChangeFinished clears the dragging flag and always emits the final range, so a
    // release position dropped by the throttle still reaches onAction. It also stamps lastEmitMs,
    // so a new drag starting within 400 ms skips its first emission.
    RangeSlider(
        value = rangeState,
        onValueChange = { newRange ->
            isDragging = true
            rangeState = newRange
            val now = System.currentTimeMillis()
            if (now - lastEmitMs > ISOTHERM_CHANGE_THROTTLE_MS) {
                // The throttle works like this: after an emission at 1000 ms, a change at 1300 ms
                // is only shown locally (300 ≤ 400), while one at 1401 ms is emitted.
                lastEmitMs = now
                onRangeChange(newRange.start, newRange.endInclusive)
            }
        },
        modifier = modifier,
        enabled = enabled,
        valueRange = ISOTHERM_MIN..ISOTHERM_MAX,
        onValueChangeFinished = {
            isDragging = false
            lastEmitMs = System.currentTimeMillis()
            onRangeChange(rangeState.start, rangeState.endInclusive)
        },
    )
}
