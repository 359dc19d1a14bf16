/*
 * Runs the FPV interaction flow only while the owner is at least in the given lifecycle state, and
 * starts collection again each time it re-enters that state.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collects FPV interaction state changes and updates the UI accordingly.
 */
internal suspend fun collectFpvInteraction(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<FPVInteractionState>, fragment: AutoflyFragment) =
    owner.repeatOnLifecycle(state) { 
        // The empty catch ends this collection pass quietly on an upstream error instead of
        // throwing it.
        flow.catch { }.collect(FpvInteractionCollector(this, fragment)) 
    }
