package com.dorsalix.icarus.ui_screen_autofly.left_panel

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.AutoflyGray2
import com.dorsalix.icarus.ui_common_compose.theme.AutoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.White

/**
 * Appearance follows state.isHoldOn only; what a press does is left to onClick.
 */
@Composable
private fun HoldButton(
    state: HoldButtonState,
    height: Dp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // While hold is on, the button offers resume with a play icon, the resume label and a green
    // background. Otherwise it offers hold with a pause icon and the default background.
    val iconRes = if (state.isHoldOn) R.drawable.ic_play_arrow_24dp else R.drawable.ic_pause_24px
    val label = stringResource(if (state.isHoldOn) R.string.resume else R.string.hold)
    val bgColor = if (state.isHoldOn) AutoflyGreen else DefaultButtonBackground

    // Clip comes before background and clickable so both the fill and the press ripple keep the
    // 4.dp rounded corners.
    Box(
        modifier = modifier
            .height(height)
            .clip(RoundedCornerShape(4.dp))
            .background(bgColor)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 40.dp button gives an 18.dp icon, while the label stays at 10.sp.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = label,
                // Icon scales with the button height
                modifier = Modifier.size(height * 0.45f),
                tint = White,
            )
            AppLabel(
                text = label,
                color = White,
                fontWeight = FontWeight.Medium,
                fontSize = 10.sp,
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun HidePanelBadge(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clip comes before background and clickable so the fill and the ripple stay circular.
    Box(
        modifier = modifier
            .size(HideBadgeSize)
            .clip(CircleShape)
            .background(AutoflyGray2)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_keyboard_double_arrow_left),
            contentDescription = stringResource(R.string.left_panel_hide),
            modifier = Modifier.size(HideBadgeIconSize),
            tint = White,
        )
    }
}
