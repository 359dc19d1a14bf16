/*
 * Snapshot of dongle, SIM, link type and signal readings; both signals default to null.
 */
package com.dorsalix.icarus.core_models.local

data class LTEConnectionState(
    val dongleAvailable: Boolean = false,
    val dongleSimInserted: Boolean = false,
    val connectionType: DroneRcConnectionType = DroneRcConnectionType.OSU,
    val lteSignal: Int? = null,
    val rcWifiSignal: Int? = null,
)
