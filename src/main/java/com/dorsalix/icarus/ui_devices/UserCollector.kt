/*
 * Runs the fragment's subscription check for every non-null user the flow emits and ignores null
 * emissions.
 */
package com.dorsalix.icarus.ui_devices

import com.dorsalix.icarus.core_models.rest.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class UserCollector(private val scope: CoroutineScope, private val fragment: DevicesFragment) : FlowCollector<User?> {
    override suspend fun emit(value: User?) {
        if (value != null) {
            fragment.checkSubscription()
        }
    }
}
