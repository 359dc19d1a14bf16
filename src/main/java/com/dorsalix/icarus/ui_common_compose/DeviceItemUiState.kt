/*
 * Display state for one device row; defaults give an empty, unselected, unlocked entry.
 */
package com.dorsalix.icarus.ui_common_compose

data class DeviceItemUiState(
    val deviceName: String = "",
    val deviceId: String = "",
    val lockVisible: Boolean = false,
    val selected: Boolean = false,
    val isFavorite: Boolean = false,
)
