package com.dorsalix.icarus.ui_screen_autofly.left_panel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.white

// Two small card composables for the left panel: an info card with an icon,
// a title and a description, and a toast card with a short text.

@Composable
private fun InfoCard(
    icon: Int,
    title: String,
    description: String,
    modifier: Modifier = Modifier,
) {
    // Clip comes before background so the fill follows the rounded corners, and padding comes last
    // so the fill also covers the 8dp inset. The width is capped but has no minimum, so short text
    // gives a narrower card.
    Column(
        modifier = modifier
            .widthIn(max = ExplainerPopupMaxWidth)
            .clip(RoundedCornerShape(4.dp))
            .background(DefaultButtonBackground)
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Padding inside the 24dp size leaves a 16dp glyph. The title doubles as the content
            // description, so the icon is announced by its title.
            Icon(
                painter = painterResource(icon),
                contentDescription = title,
                modifier = Modifier
                    .size(24.dp)
                    .padding(4.dp),
                tint = white,
            )
            // The title is held to one line, while the description below has no line limit and
            // wraps within the capped width.
            AppLabel(
                text = title,
                style = MaterialTheme.typography.labelMedium,
                color = white,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
        }
        AppLabel(
            modifier = Modifier.padding(top = 4.dp),
            text = description,
            style = MaterialTheme.typography.labelSmall,
            color = white,
            fontWeight = FontWeight.Normal,
        )
    }
}

@Composable
private fun ToastCard(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Same modifier order as the info card, with a wider side inset.
    Box(
        modifier = modifier
            .widthIn(max = ToastPopupMaxWidth)
            .clip(RoundedCornerShape(4.dp))
            .background(DefaultButtonBackground)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        AppLabel(
            text = text,
            style = MaterialTheme.typography.labelSmall,
            color = white,
            fontWeight = FontWeight.Medium,
        )
    }
}
