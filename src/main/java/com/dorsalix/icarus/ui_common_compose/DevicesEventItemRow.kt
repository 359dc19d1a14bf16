/*
 * Draws one event line: an 18 dp leading slot shows a spinner while the item loads, otherwise its
 * optional icon, and text fills the rest of the row. Everything comes from the EventItemUiModel
 * passed in; the composable keeps no state of its own.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorsalix.icarus.ui_common_compose.common.AppBodyMedium
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

@Composable
fun DevicesEventItemRow(modifier: Modifier = Modifier, item: EventItemUiModel) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {

        // The fixed-size box keeps the text aligned whether a spinner, an icon or nothing is
        // shown.
        Box(Modifier.size(18.dp), contentAlignment = Alignment.Center) {
            // Loading takes priority over the icon; with no iconRes the slot stays empty, and the
            // icon is tinted with iconTint, or the theme's onSurface when that is null.
            when {
                item.isLoading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp
                    )
                }

                else -> item.iconRes?.let { iconRes ->
                    Image(
                        painter = painterResource(iconRes),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        colorFilter = ColorFilter.tint(
                            item.iconTint ?: MaterialTheme.colorScheme.onSurface
                        )
                    )
                }
            }
        }

        Spacer(Modifier.width(8.dp))

        // Weight 1f gives the text all the width left after the 26 dp of slot and spacer.
        AppBodyMedium(
            text = item.text, modifier = Modifier.weight(1f), fontSize = 14.sp
        )
    }
}

@Preview(showBackground = true)
@Composable
fun EventItemRowPreview() {
    AppTheme(darkTheme = false) {
    }
}
