/*
 * Runs drone path collection only while the owner's lifecycle is at least minActiveState; run
 * suspends until the owner is destroyed, so launch it in its own coroutine.
 */
package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.DronePathAnnotationModel
import kotlinx.coroutines.flow.Flow

class LaunchAndCollectDronePath(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<DronePathAnnotationModel>,
    private val map: AutoflyStreetMap
) {
    suspend fun run() {
        owner.repeatOnLifecycle(minActiveState) {
            // Each restart builds a fresh CollectDronePath that subscribes to the same flow again.
            CollectDronePath(flow, map).run(this)
        }
    }
}
