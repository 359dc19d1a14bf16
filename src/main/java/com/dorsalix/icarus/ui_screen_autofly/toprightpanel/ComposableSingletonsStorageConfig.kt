package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.core_models.local.CameraStorageState
import com.dorsalix.icarus.core_models.local.StorageIconState
import com.dorsalix.icarus.core_models.local.StorageLocation

// Sample storage state rendered with StorageConfig.
internal val storageConfigSample: @Composable () -> Unit = {
    StorageConfig(
        storage = CameraStorageState(
            connected = true,
            location = StorageLocation.SD_CARD,
            iconState = StorageIconState.NORMAL,
            capacityText = "6956",
            isStatusMode = false,
            imageFormatText = "4K/60",
            colorModeText = "D-Log",
        ),
        modifier = Modifier.padding(8.dp),
    )
}
