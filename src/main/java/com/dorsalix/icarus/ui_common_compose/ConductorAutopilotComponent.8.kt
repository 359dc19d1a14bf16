package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.AutoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.White
import com.dorsalix.icarus.ui_common_compose.theme.White40
import com.dorsalix.icarus.ui_common_compose.theme.White60
import kotlin.math.roundToInt
import kotlin.ranges.ClosedFloatingPointRange

private val StickIndicatorSize = 44.dp
private val SliderLabelWidth = 46.dp
private val SliderReadoutWidth = 32.dp

@Composable
private fun StickIndicator(
    horizontal: Int,
    horizontalLimit: Int,
    vertical: Int,
    verticalLimit: Int,
    active: Boolean,
    modifier: Modifier = Modifier,
    ringColor: Color = White.copy(alpha = 0.18f),
    crossColor: Color = White.copy(alpha = 0.12f)
) {
    val stickColor = if (active) AutoflyGreen else White40
    // A zero or negative limit keeps the stick centred; other ratios are clamped, so 330 of 660
    // gives 0.5, and 900 of 660 gives 1.
    val normalizedX = if (horizontalLimit > 0) (horizontal / horizontalLimit.toFloat()).coerceIn(-1f, 1f) else 0f
    val normalizedY = if (verticalLimit > 0) (vertical / verticalLimit.toFloat()).coerceIn(-1f, 1f) else 0f
    Canvas(modifier = modifier.size(StickIndicatorSize)) {
        val centre = Offset(x = size.width / 2f, y = size.height / 2f)
        val lineWidth = 1.dp.toPx()
        val containerRadius = size.minDimension / 2f
        val stickRadius = size.minDimension * 0.13f
        // With the 44 dp size, the container radius is 22 and the stick radius is 5.72, so travel
        // is 19.14 and inner is 13.42. At full deflection the stick's edge reaches the ring
        // exactly.
        val travelRadius = containerRadius - stickRadius * 0.5f
        val innerRadius = travelRadius - stickRadius
        drawCircle(
            color = ringColor,
            radius = travelRadius,
            center = centre,
            style = Stroke(width = lineWidth)
        )
        drawLine(
            color = crossColor,
            start = Offset(centre.x - travelRadius, centre.y),
            end = Offset(centre.x + travelRadius, centre.y),
            strokeWidth = lineWidth
        )
        drawLine(
            color = crossColor,
            start = Offset(centre.x, centre.y - travelRadius),
            end = Offset(centre.x, centre.y + travelRadius),
            strokeWidth = lineWidth
        )
        val stickPosition = Offset(
            x = centre.x + normalizedX * innerRadius,
            y = centre.y - normalizedY * innerRadius
        )
        // A centred stick draws no zero-length line.
        if (normalizedX != 0f || normalizedY != 0f) {
            drawLine(
                color = stickColor.copy(alpha = 0.45f),
                start = centre,
                end = stickPosition,
                strokeWidth = 1.5.dp.toPx(),
                cap = StrokeCap.Round
            )
        }
        drawCircle(
            color = stickColor,
            radius = stickRadius,
            center = stickPosition
        )
    }
}

@Composable
private fun CompactSlider(
    label: String,
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    readout: String,
    onValueChange: (Float) -> Unit
) {
    val isDragging = remember { mutableStateOf(false) }
    // Only the first value is captured here; later external values arrive through the sync below.
    val sliderValue = remember { mutableFloatStateOf(value) }
    // Follow the external value while the user is not dragging.
    if (!isDragging.isDragging() && sliderValue.sliderValue() != value) {
        sliderValue.syncSliderValue(value)
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        AppLabel(text = label, modifier = Modifier.width(SliderLabelWidth), style = MaterialTheme.typography.labelSmall, color = White60, fontSize = 10.sp, maxLines = 1, lineHeight = 12.sp)
        Slider(
            value = sliderValue.sliderValue().coerceIn(valueRange),
            onValueChange = {
                sliderValue.onSliderValueChange(
                    requestedValue = it,
                    onValueChange = onValueChange,
                    isDragging = isDragging,
                    sliderValue = sliderValue
                )
            },
            modifier = Modifier.weight(1f).height(22.dp),
            valueRange = valueRange,
            onValueChangeFinished = {
                sliderValue.onSliderValueChangeFinished(
                    onValueChange = onValueChange,
                    isDragging = isDragging,
                    sliderValue = sliderValue
                )
            },
            colors = SliderDefaults.colors(
                inactiveTrackColor = White.copy(alpha = 0.24f),
                inactiveTickColor = White40
            )
        )
        AppLabel(text = readout, modifier = Modifier.width(SliderReadoutWidth), style = MaterialTheme.typography.labelSmall, color = White, textAlign = TextAlign.End, fontSize = 10.sp, maxLines = 1, lineHeight = 12.sp)
    }
}

private fun MutableState<Boolean>.isDragging(): Boolean {
    return value
}

private fun MutableFloatState.sliderValue(): Float {
    return value
}

private fun MutableFloatState.syncSliderValue(value: Float) {
    this.value = value
}

private fun MutableFloatState.onSliderValueChange(
    requestedValue: Float,
    onValueChange: (Float) -> Unit,
    isDragging: MutableState<Boolean>,
    sliderValue: MutableFloatState
) {
    if (!isDragging.isDragging()) {
        isDragging.value = true
    }
    // The thumb keeps the raw drag position so it moves smoothly, while the callback only ever
    // receives whole numbers; a drag to 3.6 leaves the thumb at 3.6 and reports 4.0.
    sliderValue.value = requestedValue
    onValueChange(requestedValue.roundToInt().toFloat())
}

private fun MutableFloatState.onSliderValueChangeFinished(
    onValueChange: (Float) -> Unit,
    isDragging: MutableState<Boolean>,
    sliderValue: MutableFloatState
) {
    // On release the thumb snaps to the same rounded value that was reported, and that value is
    // sent once more.
    val resolvedValue = sliderValue.sliderValue().roundToInt().toFloat()
    sliderValue.value = resolvedValue
    onValueChange(resolvedValue)
    // Dragging is cleared last so that from the next recomposition the thumb follows the external
    // value again, including any value the parent changed.
    isDragging.value = false
}
