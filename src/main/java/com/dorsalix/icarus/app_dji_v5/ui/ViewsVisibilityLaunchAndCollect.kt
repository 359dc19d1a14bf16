package com.dorsalix.icarus.app_dji_v5.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * Runs the collection of [flow] whenever [owner] is at least in [minActiveState].
 */
internal class ViewsVisibilityLaunchAndCollect(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<*>,
    private val fragment: AutoflyFragment
) {
    suspend fun run() {
        // Suspends until the owner is destroyed; the block restarts on each entry into
        // minActiveState and is cancelled on leaving it.
        owner.repeatOnLifecycle(minActiveState, viewsVisibilityLaunchAndCollectBlock(flow, fragment))
    }
}
