/*
 * Passes STARTED flight path events to the fragment's return-to-video-feed handler, collecting the
 * flow only while the owner's lifecycle is at or above the given state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_sdk_architecture.flight_path.FlightPathEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal class FlightPathStartedObserver(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<FlightPathEvent?>,
    private val fragment: BaseAutoflyFragment<*>
) {
    suspend fun observe() {
        // observe() suspends until the owner is destroyed; the flow is collected anew each time
        // the lifecycle re-enters state.
        owner.repeatOnLifecycle(state) {
            // upstream errors are swallowed
            flow.catch { }
                .collect { event ->
                    if (event == FlightPathEvent.STARTED)
                        fragment.returnToVideoFeedOnStart()
                }
        }
    }
}
