/*
 * Declares a source of device health messages and device status, each offered as a current value
 * and as a flow, with calls to start and stop listening.
 */
package com.dorsalix.icarus.core_sdk_architecture.device_health

import com.dorsalix.icarus.core_models.local.AutoflyDeviceHealthMessage
import com.dorsalix.icarus.core_models.local.AutoflyDeviceStatus
import kotlinx.coroutines.flow.Flow

interface AutoflyDeviceHealthDataSource {
    val healthStateFlow: Flow<List<AutoflyDeviceHealthMessage>>
    val healthState: List<AutoflyDeviceHealthMessage>
    val deviceStatusFlow: Flow<AutoflyDeviceStatus?>
    val deviceStatus: AutoflyDeviceStatus?

    fun startListening()
    fun stopListening()
}
