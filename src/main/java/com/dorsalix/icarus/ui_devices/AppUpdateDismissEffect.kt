/*
 * Builds a block in the shape LaunchedEffect takes that clears the app-update dismissed flag
 * whenever the updater state is not visible.
 */
package com.dorsalix.icarus.ui_devices

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dorsalix.icarus.core_models.local.AutoflyUpdateState
import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionName")
private fun appUpdateDismissEffect(
    updaterState: State<AutoflyUpdateState>,
    appUpdateDismissed: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
    if (!updaterState.value.uiVisible) {
        // The flag is only ever reset here; a true value is never set by this block.
        appUpdateDismissed.value = false
    }
}
