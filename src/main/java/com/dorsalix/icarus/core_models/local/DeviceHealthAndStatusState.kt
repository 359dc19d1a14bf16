/*
 * Groups active and snoozed health messages, unique snoozed codes and history; every collection
 * starts empty.
 */
package com.dorsalix.icarus.core_models.local

data class DeviceHealthAndStatusState(
    val messages: List<AutoflyDeviceHealthMessage> = emptyList(),
    val snoozedMessages: List<AutoflyDeviceHealthMessage> = emptyList(),
    val snoozedCodes: Set<String> = emptySet(),
    val history: List<DeviceHealthHistoryEntry> = emptyList()
)
