/*
 * Collects a fragment flow of any value type only while the owner stays at least in the given
 * state, and restarts collection on each re-entry.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun collectFragmentFlow(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<Any?>, fragment: AutoflyFragment) =
    owner.repeatOnLifecycle(state) { 
        // Upstream errors go to FlowErrorHandler, while values go to FragmentFlowCollector.
        flow.catch(FlowErrorHandler()).collect(FragmentFlowCollector(this, fragment)) 
    }
