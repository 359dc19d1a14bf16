/*
 * Shows a manual-focus button that, while enabled, opens a popup holding a vertical tick strip for
 * choosing a focus percent. ManualFocusControl owns the open flag, FocusPickerPanel frames the
 * strip with two icons and the ring value labels, and FocusScrollPicker turns list indices into
 * percents through indexToPercent and percentToIndex. Scrolling reports the centered tick's
 * percent through onPercent. A new ringValuePercent scrolls the strip to match, but only while the
 * user is not scrolling. Index 0 sits at the top and stands for 100%, so the percent falls as
 * ticks further down reach the center.
 */
package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.AutoflyManualFocusState
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.autoflyBlue
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGray1
import com.dorsalix.icarus.ui_common_compose.theme.white
import com.dorsalix.icarus.ui_common_compose.theme.white40
import com.dorsalix.icarus.ui_common_compose.theme.white60
import kotlin.math.abs

@Composable
fun ManualFocusControl(
    modifier: Modifier = Modifier,
    manualFocus: AutoflyManualFocusState,
    onPercent: (Int) -> Unit,
    enabled: Boolean = true,
    startExpanded: Boolean = false,
) {
    // Because remember has no keys, startExpanded is read only on the first composition and later
    // changes to it are ignored.
    var expanded by remember { mutableStateOf(startExpanded) }
    // IntOffset takes whole pixels, so the combined dp distance is rounded to pixels here.
    val yOffsetPx = LocalDensity.current.roundToPx(buttonSize + panelGap)
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        val tint = if (enabled) white else white40
        // Taps are ignored while disabled, and the button shows as active only when the popup is
        // actually shown.
        IconBarWithTextButton(
            iconRes = R.drawable.ic_center_focus_strong_48,
            text = "MF",
            onClick = { if (enabled) expanded = !expanded },
            tint = tint,
            textColor = tint,
            active = expanded && enabled,
        )
        // When enabled turns false the popup goes away but expanded stays true, so the picker
        // opens again on its own once enabled returns.
        if (expanded && enabled) {
            // Opens the picker below the button row
            Popup(
                alignment = Alignment.TopCenter,
                offset = IntOffset(0, yOffsetPx),
                onDismissRequest = { expanded = false },
                properties = PopupProperties(focusable = true),
            ) { FocusPickerPanel(manualFocus, onPercent) }
        }
    }
}

@Composable
private fun FocusPickerPanel(
    manualFocus: AutoflyManualFocusState,
    onPercent: (Int) -> Unit,
) {
    Column(
        modifier = Modifier
            .width(PickerWidth)
            .clip(RoundedCornerShape(buttonCorner))
            .background(autoflyGray1)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(painterResource(R.drawable.ic_focus_macro), null, Modifier.size(16.dp), tint = white60)
        Spacer(Modifier.height(4.dp))
        FocusScrollPicker(
            manualFocus = manualFocus,
            onPercent = onPercent,
            modifier = Modifier
                .fillMaxWidth()
                .height(StripHeight),
        )
        Spacer(Modifier.height(4.dp))
        Icon(painterResource(R.drawable.ic_focus_far), null, Modifier.size(16.dp), tint = white60)
        Spacer(Modifier.height(4.dp))
        // A null ring value or percent gives empty labels, so the panel keeps its layout instead
        // of dropping the rows.
        AppLabel(
            text = manualFocus.ringValue?.toString().orEmpty(),
            textColor = white,
            fontWeight = FontWeight.Bold,
            fontSize = 10.sp,
        )
        AppLabel(
            text = manualFocus.ringValuePercent?.let { "$it%" }.orEmpty(),
            textColor = white60,
            fontSize = 6.sp,
        )
    }
}

@Composable
private fun FocusScrollPicker(
    manualFocus: AutoflyManualFocusState,
    onPercent: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Missing values fall back to 0% and a 0 to 100 range, so the strip can still draw.
    val current = manualFocus.ringValuePercent ?: 0
    val total = manualFocus.maxValue ?: 100
    val minimum = manualFocus.minValue ?: 0
    // Gives one tick per unit of the range, with at least 4 ticks: min 0 and max 100 give 100
    // ticks, while min 10 and max 12 give 4.
    val stepCount = (total - minimum).coerceAtLeast(4)
    // Padding of half the strip minus half a tick lets both the first and the last tick reach the
    // center. With 150dp and 10dp this is 70dp.
    val topPadding = (StripHeight / 2) - (ItemHeight / 2)
    val listState = rememberLazyListState(percentToIndex(stepCount, current))
    val snapBehavior = rememberSnapFlingBehavior(listState)

    // The centered tick is the visible item whose midpoint lies closest to the viewport midpoint.
    // Before any items are laid out it falls back to the index for the current percent.
    val centeredIndex by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            val center = (info.viewportStartOffset + info.viewportEndOffset) / 2
            info.visibleItemsInfo
                .minByOrNull { abs((it.offset + it.size / 2) - center) }
                ?.index
                ?: percentToIndex(stepCount, current)
        }
    }

    // Visibility of each visible tick, fading out towards the viewport edges
    val falloff by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            val center = (info.viewportStartOffset + info.viewportEndOffset) / 2
            // Alpha drops in a straight line from 1 at the center to 0 at half the viewport
            // height. With a 150px viewport, a tick 30px from the center gets 1 - 30/75 = 0.6. The
            // floor of 1 avoids dividing by zero.
            val maxDistance = ((info.viewportEndOffset - info.viewportStartOffset) / 2f).coerceAtLeast(1f)
            info.visibleItemsInfo.associate { item ->
                val distance = abs((item.offset + item.size / 2) - center).toFloat()
                item.index to (1f - (distance / maxDistance)).coerceIn(0f, 1f)
            }
        }
    }

    // Also runs on first composition, so onPercent hears the percent of the starting tick at once,
    // even with no scroll.
    LaunchedEffect(centeredIndex) { onPercent(indexToPercent(stepCount, centeredIndex)) }
    // Once scrolling stops, align the nearest tick with the center
    LaunchedEffect(listState.isScrollInProgress) {
        // The effect restarts each time the scroll flag flips, but only does work when the flag is
        // false, which includes the first composition. The signed distance from the nearest tick's
        // midpoint to the center moves that tick onto the center.
        if (listState.isScrollInProgress) return@LaunchedEffect
        val info = listState.layoutInfo
        val center = (info.viewportStartOffset + info.viewportEndOffset) / 2
        info.visibleItemsInfo
            .minByOrNull { abs((it.offset + it.size / 2) - center) }
            ?.let { item ->
                listState.animateScrollBy(((item.offset + item.size / 2) - center).toFloat())
            }
    }
    // Follow external changes of the focus value while the user is not scrolling
    LaunchedEffect(current, stepCount, listState.isScrollInProgress) {
        // Keying on the scroll flag makes this recheck right after a scroll ends, so a value that
        // changed during the gesture is still applied. Comparing with centeredIndex skips a scroll
        // when the strip already matches.
        if (listState.isScrollInProgress) return@LaunchedEffect
        val target = percentToIndex(stepCount, current)
        if (target != centeredIndex) listState.animateScrollToItem(target)
    }

    LazyColumn(
        modifier = modifier,
        state = listState,
        flingBehavior = snapBehavior,
        contentPadding = PaddingValues(vertical = topPadding),
    ) {
        items(stepCount) { index ->
            val isCenter = index == centeredIndex
            // The centered tick is drawn fully opaque whatever its falloff. A tick missing from
            // the falloff map is drawn invisible.
            val alpha = if (isCenter) 1f else (falloff[index] ?: 0f)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ItemHeight),
                contentAlignment = Alignment.TopStart,
            ) {
                Canvas(Modifier.fillMaxSize()) {
                    val centerY = size.height / 2f
                    // The centered tick is blue, 80% of the width and 5px thick. The others are
                    // 50% wide and 1.5px. Stroke widths are raw pixels, not dp.
                    val widthRatio = if (isCenter) 0.8f else 0.5f
                    val lineWidth = size.width * widthRatio
                    val startX = (size.width - lineWidth) / 2f
                    drawLine(
                        color = if (isCenter) autoflyBlue else white40,
                        start = Offset(startX, centerY),
                        end = Offset(startX + lineWidth, centerY),
                        strokeWidth = if (isCenter) 5f else 1.5f,
                        cap = StrokeCap.Round,
                        alpha = alpha,
                    )
                }
            }
        }
    }
}

private fun indexToPercent(stepCount: Int, index: Int): Int {
    // The last index maps to 0%. Adding half the range before dividing rounds to the nearest
    // percent. With 11 ticks, index 7 gives (700 + 5) / 10 = 70, so 30%.
    val range = (stepCount - 1).coerceAtLeast(1)
    return (100 - (index * 100 + range / 2) / range)
        .coerceIn(0, 100)
}

/**
 * This is the inverse of indexToPercent, rounded to the nearest index and clamped into the list.
 * With 11 steps, 30% gives (70*10 + 50)/100 = 7.
 */
private fun percentToIndex(stepCount: Int, percent: Int): Int {
    // The floor of 1 keeps the division valid. Clamping to the last index also maps a percent
    // outside 0 to 100 onto the nearest end tick.
    val range = (stepCount - 1).coerceAtLeast(1)
    return ((((100 - percent) * range + 50) / 100).coerceIn(0, stepCount - 1))
}

private val PickerWidth = 56.dp
/**
 * The strip fits 15 ticks of ItemHeight, and together these two values also set the centering
 * padding in FocusScrollPicker.
 */
private val StripHeight = 150.dp
private val ItemHeight = 10.dp
