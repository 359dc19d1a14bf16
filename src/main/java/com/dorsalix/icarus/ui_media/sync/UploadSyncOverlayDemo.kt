/*
 * Renders two sample sync overlays stacked from the top-left of a column: an upload in progress
 * with an orange indicator and a metadata update. Both states are forced visible, and their cancel
 * callbacks are empty, so tapping cancel has no effect.
 */
package com.dorsalix.icarus.ui_media.sync

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.ui_common_compose.theme.orange

@Composable
fun UploadSyncOverlayDemo() {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        UploadSyncOverlay(
            state = SyncUiState(
                visible = true,
                stage = SyncStage.UPLOAD,
                title = "Syncing in progress",
                progressText = "Uploading 14 from 20",
                detailText = "3 MB from 12 MB",
                progressIndicatorColor = orange,
            ),
            onCancel = { },
        )

        // Keeps an 8 dp gap between the two overlays.
        Spacer(Modifier.height(8.dp))

        // This state leaves progressIndicatorColor unset, so it falls back to the default
        // autoflyGreen, which contrasts with the orange upload sample above.
        UploadSyncOverlay(
            state = SyncUiState(
                visible = true,
                stage = SyncStage.METADATA,
                title = "Syncing Autofly metadata",
                progressText = "Updating metadata DB instances: 5/100",
                detailText = "42 sec",
            ),
            onCancel = { },
        )
    }
}
