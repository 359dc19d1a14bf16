/*
 * Ties collection of an untyped flow to a lifecycle: repeatOnLifecycle runs CollectFlow3 whenever
 * the owner reaches minActiveState, cancels it below that state, and suspends until destruction.
 */
package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

class LaunchAndCollect3(private val owner: LifecycleOwner, private val minActiveState: Lifecycle.State, private val flow: Flow<*>, private val map: AutoflyStreetMap) {
    suspend fun run() {
        owner.repeatOnLifecycle(minActiveState) {
            CollectFlow3(flow, map).run(this)
        }
    }
}
