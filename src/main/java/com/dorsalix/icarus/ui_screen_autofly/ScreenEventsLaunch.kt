/*
 * Runs ScreenEventsCollect under repeatOnLifecycle, so a new collector collects the flow each time
 * owner reaches minActiveState and is cancelled when the state drops below it. run suspends until
 * the lifecycle is destroyed.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenEvent
import kotlinx.coroutines.flow.Flow

internal class ScreenEventsLaunch(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<AutoflyScreenEvent>,
    private val baseFragment: BaseAutoflyFragment<*>
) {

    suspend fun run() {
        owner.repeatOnLifecycle(minActiveState) {
            ScreenEventsCollect(flow, baseFragment).run()
        }
    }
}
