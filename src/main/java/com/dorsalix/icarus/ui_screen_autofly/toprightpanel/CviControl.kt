/*
 * Renders a compact button that summarizes the selected storage lenses, plus a popup checklist for
 * changing that selection. CviButton keeps its own open/closed flag. Tapping the button flips that
 * flag, and the opened transition is reported as CviPanelOpened. While the flag is set, a
 * focusable Popup hosts CviStorageLensPanel, which draws one CviLensRow per available lens. A row
 * tap only emits SetStorageLens, so the selection shown comes entirely from the StorageLensState
 * the caller passes in. The button text is built by toShortLabel, which calls shortCode for each
 * selected lens.
 */
package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.StorageLensState
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.autoflyBlue
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGray1
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.mainScreenButtonDark
import com.dorsalix.icarus.ui_common_compose.theme.white
import com.dorsalix.icarus.ui_common_compose.theme.white60
import com.dorsalix.icarus.ui_common_compose.theme.yellow

private val CviPanelWidth  = 180.dp
private val CviPanelCorner = 10.dp

@Composable
fun CviButton(
    storageLens: StorageLensState,
    onAction: (AutoflyScreenAction.Camera) -> Unit,
) {
    // Only this composable holds the open state, which remember keeps across recompositions;
    // StorageLensState never learns whether the panel is open.
    var panelOpen by remember { mutableStateOf(false) }
    // IntOffset needs whole pixels, so the dp sum of button size and gap is rounded here using the
    // current screen density.
    val offsetPx = LocalDensity.current.roundToPx(buttonSize + panelGap)

    // The warning look is suppressed while the panel is open, and the when below checks panelOpen
    // first, so an open panel is always blue even if the current lens is not captured.
    val isWarning   = storageLens.currentLensNotCaptured && !panelOpen
    val bgColor     = when {
        panelOpen -> autoflyBlue
        isWarning -> yellow
        else      -> mainScreenButtonDark
    }
    // Black text keeps the labels readable against the yellow warning background; otherwise the
    // label is white and the value green.
    val labelColor   = if (isWarning) Color.Black else white
    val valueColor   = if (isWarning) Color.Black else autoflyGreen

    Box(contentAlignment = Alignment.TopStart) {
        Column(
            Modifier
                .size(buttonSize)
                .clip(RoundedCornerShape(buttonCorner))
                .background(bgColor)
                .clickable {
                    // The flag is flipped before it is tested, so the action fires only on the
                    // closed-to-open transition, and tapping to close sends nothing.
                    panelOpen = !panelOpen
                    if (panelOpen) onAction(AutoflyScreenAction.Camera.CviPanelOpened)
                }
                .padding(vertical = 5.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppLabel(
                text  = "CVI",
                color = labelColor,
                fontSize = 7.sp,
                lineHeight = 7.sp,
                letterSpacing = 0.sp,
            )
            AppLabel(
                text       = storageLens.selected.toShortLabel(),
                color      = valueColor,
                fontWeight = FontWeight.Bold,
                fontSize   = 10.sp,
                lineHeight = 10.sp,
            )
        }

        if (panelOpen) {
            // The panel opens below the button, shifted down by one button plus the gap
            Popup(
                alignment          = Alignment.TopEnd,
                offset             = IntOffset(0, offsetPx),
                onDismissRequest   = { panelOpen = false },
                properties         = PopupProperties(focusable = true),
            ) {
                CviStorageLensPanel(
                    state   = storageLens,
                    onAction = onAction,
                )
            }
        }
    }
}

@Composable
private fun CviStorageLensPanel(
    state: StorageLensState,
    onAction: (AutoflyScreenAction.Camera) -> Unit,
) {
    Column(
        Modifier
            .width(CviPanelWidth)
            .clip(RoundedCornerShape(CviPanelCorner))
            .background(autoflyGray1)
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AppLabel(
            text     = stringResource(R.string.capture_lenses),
            color    = white60,
            fontWeight = FontWeight.Bold,
            fontSize = 10.sp,
            lineHeight = 10.sp,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        )
        // Rows follow the order of state.available. A selected lens missing from available gets no
        // row but still counts in the button's short label.
        state.available.forEach { source ->
            val isOn = source in state.selected
            CviLensRow(
                label   = stringResource(source.visibleNameRes()),
                checked = isOn,
                onClick = { onAction(AutoflyScreenAction.Camera.SetStorageLens(source, !isOn)) }
            )
        }
    }
}

@Composable
private fun CviLensRow(label: String, checked: Boolean, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(36.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppLabel(
            text     = label,
            color    = white,
            fontSize = 13.sp,
        )
        // The weighted spacer absorbs the leftover width, pushing the checkbox icon to the row's
        // right edge.
        Spacer(Modifier.weight(1f))
        Icon(
            painter            = painterResource(
                if (checked) R.drawable.ic_check_box else R.drawable.ic_check_box_outline_blank
            ),
            contentDescription = null,
            modifier           = Modifier.size(18.dp),
            tint               = if (checked) autoflyGreen else white60,
        )
    }
}

/**
 * Compresses the selection to fit the small button: an empty list gives a dash, [ZOOM] gives "Z",
 * [VISION, INFRARED_THERMAL] gives "VIS+IR", and any three lenses give "×3".
 */
private fun List<AutoflyStorageLensSource>.toShortLabel(): String = when (size) {
    0    -> "—"
    1    -> first().shortCode()
    2    -> joinToString("+") { it.shortCode() }
    else -> "×$size"
}

/**
 * The when has no else branch, so it must cover every AutoflyStorageLensSource constant to
 * compile, and a new lens needs a code here.
 */
private fun AutoflyStorageLensSource.shortCode(): String = when (this) {
    AutoflyStorageLensSource.VISION           -> "VIS"
    AutoflyStorageLensSource.INFRARED_THERMAL -> "IR"
    AutoflyStorageLensSource.WIDE             -> "W"
    AutoflyStorageLensSource.ZOOM             -> "Z"
    AutoflyStorageLensSource.MULTISPECTRAL    -> "MS"
    AutoflyStorageLensSource.RGB              -> "RGB"
}
