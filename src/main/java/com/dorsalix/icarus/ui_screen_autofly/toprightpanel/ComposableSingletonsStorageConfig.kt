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
        state = CameraStorageState(
            isOnline = true,
            storageLocation = StorageLocation.SD_CARD,
            iconState = StorageIconState.NORMAL,
            freeSpaceText = "6956",
            showParameterWarning = false,
            resolutionText = "4K/60",
            colorProfile = "D-Log",
        ),
        modifier = Modifier.padding(8.dp),
    )
}
