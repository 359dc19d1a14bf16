/*
 * Wraps the view model's addressFor as a suspending function value, so each connection type maps
 * to an address string or null.
 */
package com.dorsalix.icarus.ui_devices

import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterViewModel
import com.dorsalix.icarus.core_sdk_architecture.DroneConnectionType

private class AddressForReference(private val receiver: AutoflySDKRegisterViewModel) : suspend (DroneConnectionType) -> String? {
    override suspend fun invoke(type: DroneConnectionType): String? {
        return receiver.addressFor(type)
    }
}
