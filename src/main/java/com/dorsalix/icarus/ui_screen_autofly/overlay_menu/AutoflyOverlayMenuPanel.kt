/*
 * Draws a fixed-width, rounded settings panel for camera overlays. It has an enable switch, colour
 * swatches, thickness and size sliders, and a wrapping grid of overlay previews. All values are
 * read from the OverlayMenuState passed in. Every change is sent out as an
 * AutoflyScreenAction.Camera through onAction, so the displayed settings change only when the
 * caller passes a new state. ColorPicker and LabeledSlider are private helpers that only this
 * panel uses, and the sliders keep just a local drag position.
 */
package com.dorsalix.icarus.ui_screen_autofly.overlay_menu

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.AutoflyOverlayShape
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.OverlayMenuState
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.AutoflyBlue
import com.dorsalix.icarus.ui_common_compose.theme.AutoflyGray1
import com.dorsalix.icarus.ui_common_compose.theme.AutoflyRed
import com.dorsalix.icarus.ui_common_compose.theme.White
import com.dorsalix.icarus.ui_common_compose.theme.White40
import com.dorsalix.icarus.ui_common_compose.theme.Yellow

private val PanelWidth = 220.dp
private val PanelCorner = 10.dp
/**
 * The list order sets the left-to-right order of the swatches. The selected swatch is found by
 * matching ARGB ints, so a stored colour that is not in this list highlights no swatch.
 */
private val OverlayColors = listOf(White, Color.Black, AutoflyBlue, AutoflyRed, Yellow)

@Composable
fun AutoflyOverlayMenuPanel(
    state: OverlayMenuState,
    onAction: (AutoflyScreenAction.Camera) -> Unit,
    modifier: Modifier = Modifier,
) {
    val settings = state.settings
    // Only the first overlay with isSelected counts. If none is selected, selection is null,
    // shapeTypes is empty and sizeEnabled is false.
    val selection = state.overlays.firstOrNull { it.isSelected }
    val shapeTypes = selection?.shapes.orEmpty()
    // The size slider is only active when the selected overlay has a circle or vertical lines
    val sizeEnabled = shapeTypes.any { it == AutoflyOverlayShape.CIRCLE || it == AutoflyOverlayShape.VERTICAL_LINES }

    Column(
        modifier = modifier
            .width(PanelWidth)
            .clip(RoundedCornerShape(PanelCorner))
            .background(AutoflyGray1)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppLabel(
                text = stringResource(id = R.string.overlays),
                style = MaterialTheme.typography.bodyMedium,
                color = White,
            )
            // The weighted spacer takes up the leftover width, which pushes the switch to the
            // right edge of the row.
            Spacer(Modifier.weight(1f))
            Switch(
                checked = settings.enabled,
                onCheckedChange = { onAction(AutoflyScreenAction.Camera.SetOverlayEnabled(it)) },
                modifier = Modifier.height(24.dp),
            )
        }

        ColorPicker(
            selectedColor = settings.color,
            onColorSelected = { onAction(AutoflyScreenAction.Camera.SetOverlayColor(it)) },
        )

        // Thickness is always enabled, whatever overlay is selected.
        LabeledSlider(
            label = "Thickness",
            value = settings.thickness,
            enabled = true,
            onValueChange = { onAction(AutoflyScreenAction.Camera.SetOverlayThickness(it)) },
        )

        LabeledSlider(
            label = "Size",
            value = settings.size,
            enabled = sizeEnabled,
            onValueChange = { onAction(AutoflyScreenAction.Camera.SetOverlaySize(it)) },
        )

        // The row holds at most four previews. For example, six overlays wrap into a row of four
        // and a row of two. A click sends that preview's position rather than its index in the
        // list.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            maxItemsInEachRow = 4,
        ) {
            state.overlays.forEach { preview ->
                OverlayPreviewSwatch(
                    option = preview,
                    onClick = { onAction(AutoflyScreenAction.Camera.SetOverlayPosition(preview.position)) },
                )
            }
        }
    }
}

@Composable
private fun ColorPicker(
    selectedColor: Int,
    onColorSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OverlayColors.forEach { color ->
            val argb = color.toArgb()
            val isSelected = argb == selectedColor
            // The Spacer is used as a plain clickable box. It is clipped before the background is
            // drawn so the fill gets rounded corners. The selected swatch has a 2dp blue border
            // and the others have a 1dp translucent white one.
            Spacer(
                modifier = Modifier
                    .size(24.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(color)
                    .border(
                        width = if (isSelected) 2.dp else 1.dp,
                        color = if (isSelected) AutoflyBlue else White40,
                        shape = RoundedCornerShape(8.dp),
                    )
                    .clickable { onColorSelected(argb) },
            )
        }
    }
}

@Composable
private fun LabeledSlider(
    label: String,
    value: Float,
    enabled: Boolean,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keying remember on value resets the local thumb position whenever the caller passes a
    // different value. Between those updates, drags change sliderValue directly, so the thumb
    // follows the finger before the new state arrives.
    var sliderValue by remember(value) { mutableStateOf(value) }

    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppLabel(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = if (enabled) White else White40,
            modifier = Modifier.width(64.dp),
        )
        // With a range of 0f to 1f, thickness and size are sent as fractions. onValueChange runs
        // on every drag step, not only when the thumb is released, so the caller gets one action
        // per step.
        Slider(
            value = sliderValue,
            onValueChange = {
                sliderValue = it
                onValueChange(it)
            },
            modifier = Modifier
                .weight(1f)
                .height(24.dp),
            enabled = enabled,
            valueRange = 0f..1f,
        )
    }
}
