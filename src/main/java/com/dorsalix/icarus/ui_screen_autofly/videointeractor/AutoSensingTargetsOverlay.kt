/*
 * Draws tappable outlines over detected targets on the video, with an optional icon or text badge
 * for each and, for the selected target, a card of mission-start buttons. Target rectangles arrive
 * as percentages and are mapped into the pixel rectangle that VideoRegions.rgbRect returns for the
 * state and container size. One remembered index, shared by the outline, the badge and the card,
 * holds the selection. Tapping an outline or badge toggles it, and picking a mode or cancelling
 * clears it; picking a mode also passes the mode and target index to onSelect.
 */
package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingTarget
import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingType
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState
import com.dorsalix.icarus.ui_common_compose.common.AppButton
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.White

import kotlin.math.max
import kotlin.math.roundToInt

private val BADGE_ICON_SIZE = 16.dp
/**
 * Also used when placing the action card above a target, so resizing the badge shifts the card
 * too.
 */
private val BADGE_HEIGHT = 20.dp
private val BADGE_GAP = 2.dp

@Composable
fun AutoSensingTargetsOverlay(
    state: VideoInteractionState,
    targets: List<AutoflyAutoSensingTarget>,
    indexCapableModes: List<AutoflyMissionType>,
    onSelect: (mode: AutoflyMissionType, index: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty list returns before any state is remembered, so nothing is composed.
    if (targets.isEmpty()) {
        return
    }

    // Keyed by target.index, not list position. If no target in the list has the stored index,
    // nothing is drawn as selected and no card appears.
    var selectedTargetIndex by remember { mutableStateOf<Int?>(null) }
    val density = LocalDensity.current

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val containerWidth = constraints.maxWidth
        val containerHeight = constraints.maxHeight
        // When no rectangle can be computed, no outlines, badges or cards are drawn.
        val rect = VideoRegions.rgbRect(state, containerWidth, containerHeight) ?: return@BoxWithConstraints

        targets.forEach { target ->
            val topLeft = VideoRegions.fromPercentInRect(target.rect.left, target.rect.top, rect)
            val bottomRight = VideoRegions.fromPercentInRect(target.rect.right, target.rect.bottom, rect)
            // Clamped at zero so a rectangle whose right or bottom lies before its left or top
            // gives an empty box rather than a negative size.
            val widthPx = max(0f, bottomRight.first - topLeft.first)
            val heightPx = max(0f, bottomRight.second - topLeft.second)
            val isSelected = selectedTargetIndex == target.index

            Box(
                modifier = Modifier
                    .offset { IntOffset(topLeft.first.roundToInt(), topLeft.second.roundToInt()) }
                    .size(
                        width = with(density) { widthPx.toDp() },
                        height = with(density) { heightPx.toDp() },
                    )
                    .border(
                        width = if (isSelected) 2.5f.dp else 1.5f.dp,
                        color = if (isSelected) MaterialTheme.colorScheme.primary else White,
                        shape = RoundedCornerShape(4.dp),
                    )
                    .clickable { selectedTargetIndex = if (isSelected) null else target.index },
            )

            // The badge appears when the type has an icon or the label has non-blank text.
            // AutoSensingBadge shows the icon in preference to the label.
            val iconRes = target.type.iconRes()
            val label = target.label?.takeIf { it.isNotBlank() }
            if (iconRes != null || label != null) {
                // Example at density 2: topLeft y 10px, gap 4px and height 40px give 10 - 4 - 40 =
                // -34, which is negative, so badgeY becomes 14px, inside the box.
                val badgeHeightPx = with(density) { BADGE_HEIGHT.toPx() }
                val gapPx = with(density) { BADGE_GAP.toPx() }
                // Badge sits above the box, or just inside its top edge when there is no room above.
                val badgeY =
                    (topLeft.second - gapPx - badgeHeightPx).takeIf { it >= 0f }
                        ?: (topLeft.second + gapPx)
                // The badge slot is as wide as the target and centres its content. Unbounded
                // wrapping lets a wider badge overflow both sides instead of being squeezed.
                Box(
                    modifier = Modifier
                        .offset { IntOffset(topLeft.first.roundToInt(), badgeY.roundToInt()) }
                        .size(
                            width = with(density) { widthPx.toDp() },
                            height = BADGE_HEIGHT,
                        )
                        .wrapContentSize(align = Alignment.Center, unbounded = true)
                        .clickable { selectedTargetIndex = if (isSelected) null else target.index },
                ) {
                    AutoSensingBadge(iconRes = iconRes, label = label, isSelected = isSelected)
                }
            }

            // With no index-capable modes the target can still be selected, but no card is shown.
            if (isSelected && indexCapableModes.isNotEmpty()) {
                // Card goes below the target unless that is too low on screen, then above the badge.
                val cardTopPx = with(density) {
                    val desiredBelow = bottomRight.second + 8.dp.toPx()
                    val screenHeight = containerHeight.toFloat()
                    // Example at density 2 in a 1000px container: bottom at 800 gives 816 < 850,
                    // so the card top is 812. Bottom at 900 gives 916 ≥ 850, so the card moves to
                    // topLeft y minus 136px, clear of the badge.
                    if (desiredBelow < screenHeight * 0.85f) {
                        bottomRight.second + 6.dp.toPx()
                    } else {
                        topLeft.second - (46.dp + BADGE_HEIGHT + BADGE_GAP).toPx()
                    }
                }
                // The card is aligned to the target's left edge and is not clamped to the
                // container.
                Box(
                    modifier = Modifier.offset {
                        IntOffset(topLeft.first.roundToInt(), cardTopPx.roundToInt())
                    },
                ) {
                    // onSelect runs before the selection is cleared, and the card then disappears
                    // on recomposition.
                    AutoSensingActionCard(
                        modes = indexCapableModes,
                        onModeSelected = { mode ->
                            onSelect(mode, target.index)
                            selectedTargetIndex = null
                        },
                        onCancel = { selectedTargetIndex = null },
                    )
                }
            }
        }
    }
}

/**
 * Shows the icon if one is given, otherwise the label. With both null only the translucent
 * background is drawn.
 */
@Composable
private fun AutoSensingBadge(iconRes: Int?, label: String?, isSelected: Boolean) {
    val contentColor = if (isSelected) MaterialTheme.colorScheme.primary else White
    Box(
        modifier = Modifier
            .background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
            .padding(horizontal = 3.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        when {
            iconRes != null -> Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(BADGE_ICON_SIZE),
                tint = contentColor,
            )

            label != null -> AppLabel(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = contentColor,
                maxLines = 1,
            )
        }
    }
}

/**
 * CUSTOM and UNKNOWN have no icon, so their badge relies on the label or is not shown at all.
 */
private fun AutoflyAutoSensingType.iconRes(): Int? = when (this) {
    AutoflyAutoSensingType.PERSON -> R.drawable.ic_person_filled
    AutoflyAutoSensingType.CAR -> R.drawable.ic_car_filled
    AutoflyAutoSensingType.BOAT -> R.drawable.ic_boat_filled
    AutoflyAutoSensingType.CUSTOM, AutoflyAutoSensingType.UNKNOWN -> null
}

/**
 * One button per mode in list order, followed by a Cancel button that only clears the selection.
 */
@Composable
private fun AutoSensingActionCard(
    modes: List<AutoflyMissionType>,
    onModeSelected: (AutoflyMissionType) -> Unit,
    onCancel: () -> Unit,
) {
    Surface(shape = MaterialTheme.shapes.small) {
        Row(
            modifier = Modifier.wrapContentSize().padding(6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            modes.forEach { mode ->
                AppButton(
                    onClick = { onModeSelected(mode) },
                    text = stringResource(mode.startLabelRes()),
                    fontSize = 13.sp,
                )
            }
            AppButton(
                onClick = onCancel,
                textRes = R.string.cancel,
                colors = ButtonDefaults.outlinedButtonColors(),
                textColor = White,
                fontSize = 13.sp,
            )
        }
    }
}

/**
 * The when covers every mission type with no else branch, so adding an enum value fails
 * compilation until a label is mapped here.
 */
private fun AutoflyMissionType.startLabelRes(): Int = when (this) {
    AutoflyMissionType.POI -> com.dorsalix.icarus.ui_common_compose.R.string.start_poi
    AutoflyMissionType.SPOTLIGHT -> com.dorsalix.icarus.ui_common_compose.R.string.start_spotlight
    AutoflyMissionType.FLY_TO -> com.dorsalix.icarus.ui_common_compose.R.string.start_fly_to
    AutoflyMissionType.SMART_TRACK -> com.dorsalix.icarus.ui_common_compose.R.string.start_smart_track
}
