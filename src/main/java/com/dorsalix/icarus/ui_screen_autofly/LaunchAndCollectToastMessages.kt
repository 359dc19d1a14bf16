/*
 * Shows each string the flow emits as a toast on the fragment, collecting only while the owner's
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

fun BaseAutoflyFragment<*>.launchAndCollectToastMessages(
    flow: Flow<String>,
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State
) {
    // The coroutine runs in the owner's lifecycleScope, so it ends when that owner is destroyed.
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(minActiveState) {
            // Upstream errors are swallowed so collection ends quietly
            flow.catch { }.collect {
                this@launchAndCollectToastMessages.showToast(it)
            }
        }
    }
}
