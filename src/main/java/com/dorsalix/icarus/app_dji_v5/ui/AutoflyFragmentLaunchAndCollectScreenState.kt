package com.dorsalix.icarus.app_dji_v5.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/** Collects [flow] while [owner] is at least [minActiveState], ignoring errors,
 *  and refreshes the top-right flags on every emitted screen state. */
internal class AutoflyFragmentLaunchAndCollectScreenState(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<AutoflyScreenState>,
    private val fragment: AutoflyFragment,
) {
    suspend fun collect() {
        // repeatOnLifecycle restarts this block each time owner reaches minActiveState and cancels
        // it when it drops below, so collect() suspends until owner is destroyed.
        owner.repeatOnLifecycle(minActiveState) {
            // The emitted state is ignored; an upstream error silently ends collection until the
            // next restart.
            flow.catch { }.collect { _ ->
                fragment.refreshTopRightFlags()
            }
        }
    }
}
