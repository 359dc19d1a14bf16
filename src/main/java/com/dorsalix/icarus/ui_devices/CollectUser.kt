/*
 * Collects the user flow and passes each value to a UserCollector bound to this scope and
 * fragment; an upstream error quietly ends collection.
 */
package com.dorsalix.icarus.ui_devices

import com.dorsalix.icarus.core_models.rest.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

private suspend inline fun CoroutineScope.collectUser(fragment: DevicesFragment, userFlow: Flow<User?>) {
    userFlow.catch { e -> userFlowCatch(e) }
        .collect(UserCollector(this,fragment))
}
