/*
 * Collects the SDK registration flow only while the owner is at least in the given state,
 * restarting each time it re-enters that state and dropping errors.
 */
package com.dorsalix.icarus.ui_devices

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend inline fun DevicesFragment.initObserversCollect(lifecycleOwner: LifecycleOwner, state: Lifecycle.State, registerSdkFlow: Flow<List<String>>) {
    lifecycleOwner.repeatOnLifecycle(state) {
        // Captured so the collector gets the repeat block's scope rather than the fragment
        // receiver.
        val scope = this
        registerSdkFlow.catch { e -> registerSdkCatch(e) }
            .collect(RegisterSdkCollector(scope, this@initObserversCollect))
    }
}
