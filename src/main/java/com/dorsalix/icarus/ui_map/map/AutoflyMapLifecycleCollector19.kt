/*
 * Feeds a flow into an AutoflyMap only while the owner's lifecycle is at least minActiveState,
 * starting a fresh collection each time that state is reached again.
 */
package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class AutoflyMapLifecycleCollector19(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<*>,
    private val map: AutoflyMap,
) {

    suspend fun run() {
        // Suspends until the lifecycle is destroyed, and cancels collection whenever the state
        // drops below minActiveState.
        owner.repeatOnLifecycle(minActiveState) {
            // Because catch sits upstream of collect, the handler sees errors from the flow
            // itself, not errors thrown inside the collector.
            flow.catch(AutoflyMapFlowErrorHandler19()).collect(AutoflyMapFlowCollector19(this, map))
        }
    }
}
