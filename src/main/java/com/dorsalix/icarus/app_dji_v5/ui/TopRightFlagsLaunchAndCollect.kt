/*
 * Collects a Boolean flow into a TopRightFlagsCollector only while the owner's lifecycle is at
 * least the given state.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.catch

internal class TopRightFlagsLaunchAndCollect(
    private val owner: androidx.lifecycle.LifecycleOwner,
    private val minActiveState: androidx.lifecycle.Lifecycle.State,
    private val flow: kotlinx.coroutines.flow.Flow<Boolean>,
    private val fragment: AutoflyFragment,
) {
    suspend fun run() {
        // Each return to minActiveState starts a new collection and each drop below cancels it;
        // run returns only once the lifecycle is destroyed.
        owner.repeatOnLifecycle(minActiveState) {
            flow
                // Errors from the upstream flow are ignored
                .catch { }
                .collect(
                    TopRightFlagsCollector(
                        scope = this,
                        fragment = fragment,
                    )
                )
        }
    }
}
