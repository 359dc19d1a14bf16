/*
 * Resolves a connection type's default address, returning an empty string when the type has none.
 */
package com.dorsalix.icarus.ui_devices

import com.dorsalix.icarus.core_sdk_architecture.DroneConnectionType

suspend fun DroneConnectionType.defaultAddressFor(): String {
    return defaultAddress ?: ""
}
