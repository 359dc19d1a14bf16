/*
 * Shows each Throwable a flow emits as a toast on the fragment, collecting only while the owner's
 * lifecycle is at least minActiveState.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

fun <T : Throwable> BaseAutoflyFragment<*>.launchAndCollectErrorToasts(
    flow: Flow<T>,
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State
) {
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(minActiveState) {
            // Upstream errors are swallowed so collection ends quietly
            flow.catch { }.collect {
                // A null message shows as the text "null", because toString is called on the
                // nullable value.
                this@launchAndCollectErrorToasts.showToast(it.message.toString())
            }
        }
    }
}
