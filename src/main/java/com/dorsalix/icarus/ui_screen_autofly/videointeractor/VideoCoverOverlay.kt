/*
 * Dims the whole video area with a dark scrim whenever a cover is active. The NONE cover draws
 * nothing, MEDIA_MODE adds a centered message, and any other cover shows only the scrim.
 */
package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.screen.VideoCover
import com.dorsalix.icarus.ui_common_compose.theme.white

/**
 * Black at 0.8 alpha dims the video but lets about 20% of it show through.
 */
private val SCRIM = Color.Black.copy(alpha = 0.8f)

@Composable
fun VideoCoverOverlay(cover: VideoCover, modifier: Modifier = Modifier) {
    // Returning before the Box means no layout node is added, so the video stays fully
    // interactive.
    if (cover == VideoCover.NONE) return
    Box(modifier.fillMaxSize().background(SCRIM), contentAlignment = Alignment.Center) {
        // Other non-NONE covers still reach this point and get the bare scrim with no text.
        if (cover == VideoCover.MEDIA_MODE) {
            Text(
                stringResource(R.string.aircraft_in_media_mode),
                color = white,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = 24.dp),
            )
        }
    }
}
