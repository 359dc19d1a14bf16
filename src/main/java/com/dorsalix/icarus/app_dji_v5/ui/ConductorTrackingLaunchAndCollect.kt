/*
 * Collects a Boolean flow into a ConductorTrackingCollector only while the owner's lifecycle is at
 * least the given state.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.catch

internal class ConductorTrackingLaunchAndCollect(
    private val owner: androidx.lifecycle.LifecycleOwner,
    private val minActiveState: androidx.lifecycle.Lifecycle.State,
    private val flow: kotlinx.coroutines.flow.Flow<Boolean>,
    private val fragment: AutoflyFragment,
) {
    suspend fun run() {
        // repeatOnLifecycle cancels collection below minActiveState, restarts it on return, and
        // keeps run suspended until the lifecycle is destroyed.
        owner.repeatOnLifecycle(minActiveState) {
            flow
                // Errors from the upstream flow are ignored
                .catch { }
                .collect(
                    ConductorTrackingCollector(
                        scope = this,
                        fragment = fragment,
                    )
                )
        }
    }
}
