package com.dorsalix.icarus.ui_screen_autofly.left_panel

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGray2
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.white

// Draws the clipped, clickable button that reveals the left panel.
@Composable
private fun ShowPanelButton(size: Dp, active: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Modifier order matters: clip comes before background and clickable, so the gray fill and the
    // press ripple both stay inside the small rounded shape instead of filling the square bounds.
    Box(
        modifier
            .size(size)
            .clip(MaterialTheme.shapes.small)
            .background(autoflyGray2)
            .clickable { onClick() },
        Alignment.Center,
    ) {
        // The icon is scaled to 55% of the button, e.g. a 48.dp button gives a 26.4.dp arrow; only
        // the tint reflects active.
        Icon(
            painter = painterResource(R.drawable.ic_keyboard_double_arrow_right),
            contentDescription = stringResource(R.string.left_panel_show),
            modifier = Modifier.size(size * 0.55f),
            tint = if (active) autoflyGreen else white,
        )
    }
}
