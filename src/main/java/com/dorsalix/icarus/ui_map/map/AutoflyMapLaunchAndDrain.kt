package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

private suspend fun <T> AutoflyMap.launchAndDrain(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<T>
) {
    // Collection restarts each time the owner reaches state and stops when it falls below it.
    owner.repeatOnLifecycle(state = state) {
        flow.catch {}.collect {}
    }
}
