package com.dorsalix.icarus.core_sdk_architecture

/**
 * How the app connects to the drone. WiFi ([Wifi]) and Cable ([Cable]) use MAVLink's
 * `udpin://` and `serial://` URIs directly; Emulator ([Emulator]) uses `tcpout://`.
 */
sealed class DroneConnectionType(
    val id: String,
    val defaultAddress: String?,
    val isAddressEditable: Boolean
) {
    /**
     * Only the type with no default address; it is also not editable.
     */
    data object Automatic : DroneConnectionType("automatic", defaultAddress = null, isAddressEditable = false)

    data object Emulator : DroneConnectionType("emulator", defaultAddress = "tcpout://10.0.2.2:5770", isAddressEditable = false)

    /**
     * Listens on all local interfaces for incoming UDP.
     */
    data object Wifi : DroneConnectionType("wifi", defaultAddress = "udpin://0.0.0.0:14550", isAddressEditable = true)

    /**
     * Serial device path followed by the baud rate.
     */
    data object Cable : DroneConnectionType("cable", defaultAddress = "serial:///dev/ttyACM0:57600", isAddressEditable = true)

    companion object {
        /** The explicit (non-[Automatic]) MAVLink connection types. */
        val mavlinkTypes = listOf(Emulator, Wifi, Cable)

        /** Maps a stored id back to a connection type, falling back to [Emulator]. */
        fun fromId(id: String?): DroneConnectionType = when (id) {
            Automatic.id -> Automatic
            Emulator.id -> Emulator
            Wifi.id -> Wifi
            Cable.id -> Cable
            else -> Emulator
        }
    }
}
