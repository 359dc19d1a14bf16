/*
 * Pairs a Device with favorite and selection flags, both false unless given.
 */
package com.dorsalix.icarus.ui_common_compose

import com.dorsalix.icarus.core_models.rest.Device

data class DeviceWrapper(
    val device: Device,
    val isFavorite: Boolean = false,
    val isSelected: Boolean = false,
)
