/*
 * Collects autofly events whenever the owner's lifecycle reaches the given state, cancels when it
 * falls below, and restarts on each return.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Returns the launched Job, and cancelling it stops all future restarts.
 */
internal fun MissionsView.observeAutoflyEvents(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<AutoflyEvent>
) = owner.lifecycleScope.launch {
    owner.repeatOnLifecycle(state) {
        collectAutoflyEvents(flow, this@observeAutoflyEvents)
    }
}
