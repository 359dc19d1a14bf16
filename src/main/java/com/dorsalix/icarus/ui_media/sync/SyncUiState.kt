/*
 * Holds what the sync overlay shows. The defaults give a hidden overlay with no stage, empty texts
 * and the green indicator.
 */
package com.dorsalix.icarus.ui_media.sync

import androidx.compose.ui.graphics.Color
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen

data class SyncUiState(
    val visible: Boolean = false,
    val stage: SyncStage? = null,
    val title: String = "",
    val progressText: String = "",
    val detailText: String = "",
    val progressIndicatorColor: Color = autoflyGreen,
)
