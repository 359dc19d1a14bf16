/*
 * Draws the device row at a given index by mapping its DeviceWrapper into a DeviceItemUiState,
 * with fallback name and ID text when those are null. Demo devices show a lock and their taps are
 * dropped, so onDeviceClick only receives non-demo devices.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dorsalix.icarus.core_models.rest.Device

internal class DevicesListItemContent(
    private val items: List<DeviceWrapper>,
    private val onDeviceClick: (device: Device) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list access throws.
        val item = items[index]
        DevicesItem(
            uiState = DeviceItemUiState(
                deviceName = item.device.name ?: "Unknown Device",
                deviceId = item.device.id ?: "Unknown ID",
                lockVisible = item.device.isDemo,
                selected = item.isSelected,
                isFavorite = item.isFavorite,
            ),
            onClick = {
                // Demo devices cannot be opened.
                if (!item.device.isDemo) {
                    onDeviceClick(item.device)
                }
            },
        )
    }
}
