/*
 * Holds the camera storage values shown to the user; the defaults describe a disconnected camera
 * on SD card storage that is marked not inserted.
 */
package com.dorsalix.icarus.core_models.local

data class CameraStorageState(
    val connected: Boolean = false,
    val location: StorageLocation = StorageLocation.SD_CARD,
    val iconState: StorageIconState = StorageIconState.NOT_INSERTED,
    val statusText: String = "",
    val capacityText: String = "",
    val isStatusMode: Boolean = true,
    val imageFormatText: String = "",
    val colorModeText: String = ""
)
