package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.ui_common_compose.theme.white

/**
 * Stacks four MainButtonWithText variants on dark grey with 16 dp padding and 8 dp gaps.
 */
val MainButtonWithTextLambda: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .background(Color.DarkGray)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    )
    {
        MainButtonWithText(
            label = "Swap lens",
            content = MainButtonContent.Label("Wide"),
            onClick = {},
        )
        // Only this button sets a status text and its colour; the others fall back to
        // the component's defaults.
        MainButtonWithText(
            label = "Mission name",
            status = "In progress",
            statusColor = Color.Green,
            statusVisible = true,
            content = MainButtonContent.Icon(R.drawable.ic_autoplay, white),
            onClick = {},
        )
        // The last two omit the label, covering label-only and icon-only content.
        MainButtonWithText(
            content = MainButtonContent.Label("Wideee"),
            onClick = {},
        )
        MainButtonWithText(
            content = MainButtonContent.Icon(R.drawable.ic_autoplay, white),
            onClick = {},
        )
    }
}
