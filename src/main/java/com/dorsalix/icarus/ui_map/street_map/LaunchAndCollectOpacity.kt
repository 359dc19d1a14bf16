/*
 * Keeps map opacity in step with the flow only while the owner is at least minActiveState,
 * cancelling collection below it and restarting it on return.
 */
package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

class LaunchAndCollectOpacity(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<Double>,
    private val map: AutoflyStreetMap
) {
    suspend fun run() {
        owner.repeatOnLifecycle(minActiveState) {
            CollectOpacity(flow, map).run(this)
        }
    }
}
