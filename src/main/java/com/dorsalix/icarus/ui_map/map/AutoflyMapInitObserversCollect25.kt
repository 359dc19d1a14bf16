/*
 * Collects the given flow only while the owner is at least in minActiveState, starting a fresh
 * collection each time it re-enters that state.
 */
package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal fun AutoflyMap.initObserversCollect25(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<*>
) {
    // The launched coroutine is cancelled when the owner is destroyed.
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(minActiveState) {
            flow.collectInitObserversFlow25()
        }
    }
}
