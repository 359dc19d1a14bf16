package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.core_models.local.AutoflyValueRange
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.autoflyBlue
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGray1
import com.dorsalix.icarus.ui_common_compose.theme.white
import com.dorsalix.icarus.ui_common_compose.theme.white40
import com.dorsalix.icarus.ui_common_compose.theme.white60
import kotlin.math.abs

private val PickerWidth = 56.dp
private val StripHeight = 150.dp
private val ValueItemHeight = 22.dp

/**
 * "Slider" picker — a snap carousel with the AUTO option pinned at the top like a header row.
 *
 *  - The value wheel is a VERTICAL snap carousel: rows are [ValueItemHeight] tall and
 *    [rememberSnapFlingBehavior] settles the nearest row in the centre of a fixed viewport. Scroll
 *    position is the source of truth; the centred row's label is highlighted with size/colour.
 *  - The CURRENTLY centred row is the selection and is committed when it changes and on a tap.
 *  - Scrolling is in the AUTO-filtered [displayLabels] space; here we map
 *    centred-display-index ↔ full-index by the hidden auto index.
 *  - AUTO is a tappable header row.
 */
@Composable
fun VerticalValuePicker(
    range: AutoflyValueRange,
    onSelectIndex: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val autoIndex = range.autoIndex
    // An autoIndex outside the list (for example −1) removes nothing.
    val displayLabels = range.labels.filterIndexed { index, _ -> index != autoIndex }

    Column(
        modifier = modifier
            .width(PickerWidth)
            .clip(RoundedCornerShape(buttonCorner))
            .background(autoflyGray1)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (range.autoSupported) {
            // The lambda is remembered so AutoChip keeps the same onClick between recompositions.
            val onAutoClick = remember(onSelectIndex, autoIndex) { { onSelectIndex(autoIndex) } }
            AutoChip(selected = range.isAuto, onClick = onAutoClick)
            Spacer(Modifier.height(6.dp))
        }

        if (displayLabels.isNotEmpty()) {
            // Full-space selected index → display space for the wheel.
            val selectedDisplay = if (!range.isAuto && range.selectedIndex >= 0) {
                range.selectedIndex.fullToDisplay(autoIndex)
            } else {
                -1
            }
            val onItemSelect = remember(onSelectIndex, autoIndex) {
                { displayIndex: Int -> onSelectIndex(displayIndex.displayToFull(autoIndex)) }
            }
            ValueScrollPicker(
                labels = displayLabels,
                selectedDisplayIndex = selectedDisplay,
                onSelectDisplayIndex = onItemSelect,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(StripHeight),
            )
        }
    }
}

@Composable
private fun AutoChip(selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(buttonCorner))
            .background(if (selected) autoflyBlue.copy(alpha = 0.85f) else autoflyGray1)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        AppLabel(
            text = "AUTO",
            fontWeight = FontWeight.Bold,
            fontSize = 10.sp,
            color = if (selected) white else white60,
        )
    }
}

/** Snapping VERTICAL value carousel. Selection = the row centred in the viewport. */
@Composable
private fun ValueScrollPicker(
    labels: List<String>,
    selectedDisplayIndex: Int,
    onSelectDisplayIndex: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The upper bound is kept at 0 or more so an empty list does not throw. A selection of −1
    // (AUTO or none) parks on row 0.
    val parkIndex = selectedDisplayIndex.coerceIn(0, (labels.size - 1).coerceAtLeast(0))

    // Top and bottom padding of half the strip minus half a row lets the first and last rows reach
    // the centre: 150/2 − 22/2 = 64 dp.
    val half = StripHeight / 2f - ValueItemHeight / 2f
    // Because of that padding, the item placed first sits exactly in the centre. The initial index
    // is only read on first composition.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = parkIndex)
    val fling = rememberSnapFlingBehavior(lazyListState = listState)
    val isScrolling = listState.isScrollInProgress

    // The single row closest to the viewport centre (falls back to the initial row).
    val centeredIndex by remember {
        derivedStateOf {
            val li = listState.layoutInfo
            val viewportCenter = (li.viewportStartOffset + li.viewportEndOffset) / 2
            li.visibleItemsInfo
                .minByOrNull { item ->
                    val itemCenter = item.offset + item.size / 2
                    abs(itemCenter - viewportCenter)
                }
                ?.index ?: parkIndex
        }
    }

    // Per-row 0..1 "closeness to viewport center" for smooth highlight styling (alpha).
    val centerAlpha by remember {
        derivedStateOf {
            val li = listState.layoutInfo
            val viewportCenter = (li.viewportStartOffset + li.viewportEndOffset) / 2
            // Kept at 1 or more so a zero-height viewport cannot divide by zero. Example: with a
            // span of 75 and a row centre 22 away, alpha is 1 − 22/75 ≈ 0.71.
            val span = ((li.viewportEndOffset - li.viewportStartOffset) / 2f).coerceAtLeast(1f)
            li.visibleItemsInfo.associate { item ->
                val itemCenter = item.offset + item.size / 2
                item.index to (1f - abs(itemCenter - viewportCenter) / span).coerceIn(0f, 1f)
            }
        }
    }

    // The row parked on at first composition is not a user choice and is not committed.
    var parkedSeen by remember { mutableStateOf(false) }
    // Commit the centred row whenever it changes.
    LaunchedEffect(centeredIndex) {
        if (!parkedSeen) {
            parkedSeen = true
            return@LaunchedEffect
        }
        // Skips indices outside the current labels, such as the row-0 fallback when there is
        // nothing to select.
        if (centeredIndex in labels.indices) onSelectDisplayIndex(centeredIndex)
    }
    // After a fling, glide to the nearest row centre so it never rests between rows.
    LaunchedEffect(isScrolling) {
        if (!listState.isScrollInProgress) {
            val li = listState.layoutInfo
            val center = (li.viewportStartOffset + li.viewportEndOffset) / 2
            li.visibleItemsInfo.minByOrNull { kotlin.math.abs(it.offset + it.size / 2 - center) }
                ?.let { listState.animateScrollBy((it.offset + it.size / 2 - center).toFloat()) }
        }
    }
    // Programmatic selection change (tap / parent state) → scroll the row to center.
    LaunchedEffect(selectedDisplayIndex, labels.size, isScrolling) {
        if (!listState.isScrollInProgress && selectedDisplayIndex in labels.indices &&
            selectedDisplayIndex != centeredIndex
        ) {
            listState.animateScrollToItem(selectedDisplayIndex)
        }
    }

    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(vertical = half),
        flingBehavior = fling,
        modifier = modifier,
    ) {
        items(labels.size) { index ->
            val centered = index == centeredIndex
            // Rows missing from the visible set get alpha 0.
            val alpha = if (centered) 1f else centerAlpha[index] ?: 0f
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ValueItemHeight)
                    .clickable { onSelectDisplayIndex(index) },
                contentAlignment = Alignment.Center,
            ) {
                AppLabel(
                    text = labels[index],
                    fontWeight = if (centered) FontWeight.Bold else FontWeight.Normal,
                    fontSize = if (centered) 13.sp else 11.sp,
                    color = if (centered) autoflyBlue else white40.copy(alpha = alpha),
                )
            }
        }
    }
}

/** Display index → full-list index (auto removed). */
private fun Int.displayToFull(autoIndex: Int): Int {
    val auto = autoIndex
    // Display rows at or after the hidden AUTO slot shift up by one. With autoIndex 2, display 2
    // gives full 3 and display 1 stays 1. A negative autoIndex leaves the index unchanged.
    return if (auto in 0..this) this + 1 else this
}

/** Full-list index → display index (auto removed). */
private fun Int.fullToDisplay(autoIndex: Int): Int {
    val auto = autoIndex
    // This is the inverse of displayToFull. With autoIndex 2, full 3 gives display 2. Full indices
    // at or before AUTO are left unchanged.
    return if (auto in 0..<this) this - 1 else this
}
