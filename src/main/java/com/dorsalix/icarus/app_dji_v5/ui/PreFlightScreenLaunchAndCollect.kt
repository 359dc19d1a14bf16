/*
 * Navigates to the pre-flight flow: while the owner is active enough, each true value from the
 * flow asks the host activity to open it, and false is ignored.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collects [flow] whenever [owner] is at least in [minActiveState] and navigates
 * to the pre-flight flow when it emits true.
 */
internal class PreFlightScreenLaunchAndCollect(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<Boolean>,
    private val fragment: AutoflyFragment
) {
    suspend fun run() {
        // Suspends until the owner is destroyed, restarting collection each time minActiveState is
        // reached and cancelling it when the state drops below.
        owner.repeatOnLifecycle(minActiveState) {
            flow
                .catch { }
                .collect {
                    // The value is dropped if the activity is null or not a ToFlowNavigatable.
                    if (it) {
                        (fragment.activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.PreFlightFlow)
                    }
                }
        }
    }
}
