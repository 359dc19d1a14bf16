/*
 * Pairs a device health message with the Long timestamp it was recorded at.
 */
package com.dorsalix.icarus.core_models.local

data class DeviceHealthHistoryEntry(
    val message: AutoflyDeviceHealthMessage,
    val timestamp: Long
)
