/*
 * Builds a block in the shape LaunchedEffect takes that clears the permissions-dismissed flag once
 * no permissions are missing; a non-empty list leaves the flag untouched.
 */
package com.dorsalix.icarus.ui_devices

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionName")
private fun permissionsDismissEffect(
    missingPermissions: State<List<String>>,
    permissionsDismissed: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
    if (missingPermissions.value.isEmpty()) {
        permissionsDismissed.value = false
    }
}
