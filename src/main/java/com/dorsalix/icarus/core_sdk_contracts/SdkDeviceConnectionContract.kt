/*
 * Declares a device's connection state: the connection flag and name are observable StateFlows
 * with snapshot getters, while the type and serials are plain properties.
 */
package com.dorsalix.icarus.core_sdk_contracts

import com.dorsalix.icarus.core_models.local.AutoflyDeviceType
import kotlinx.coroutines.flow.StateFlow

interface SdkDeviceConnectionContract {
    val isConnectedFlow: StateFlow<Boolean>
    val deviceNameFlow: StateFlow<String?>

    val isConnected: Boolean get() = isConnectedFlow.value
    val deviceName: String? get() = deviceNameFlow.value
    val deviceType: AutoflyDeviceType?
    val gcsSerial: String?
    val deviceSerial: String?

    fun onDeviceConnectionChange(isConnected: Boolean)
}
