/*
 * Refreshes the fragment's drawer button notification on every emission, null values included,
 * collecting only while the owner is at least in minActiveState.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.AutoflyUpdateState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class DrawerNotificationLaunchAndCollect(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<AutoflyUpdateState?>,
    private val fragment: BaseAutoflyFragment<*>
) {
    suspend operator fun invoke() {
        owner.repeatOnLifecycle(minActiveState) {
            // Upstream errors end collection without crashing, and it restarts once the owner next
            // re-enters minActiveState.
            flow
                .catch { }
                .collect {
                    fragment.updateDrawerButtonNotification()
                }
        }
    }
}
