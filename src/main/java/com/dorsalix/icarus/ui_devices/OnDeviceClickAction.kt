/*
 * Adapts the fragment's onDeviceClick into a (Device) -> Unit value, forwarding each clicked
 * device unchanged.
 */
package com.dorsalix.icarus.ui_devices

import com.dorsalix.icarus.core_models.rest.Device

private class OnDeviceClickAction(private val receiver: DevicesFragment) : (Device) -> Unit {
    override fun invoke(device: Device) {
        receiver.onDeviceClick(device)
    }
}
