/*
 * Asks the view model to register the SDK whenever an emitted list is empty and the fragment
 * allows registration; non-empty lists do nothing.
 */
package com.dorsalix.icarus.ui_devices

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class RegisterSdkCollector(private val scope: CoroutineScope,private val fragment: DevicesFragment) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        if (value.isEmpty()) {
            if (fragment.canRegisterSDK) {
                fragment.registerSdkViewModel.registerSDK()
            }
        }
    }
}
