package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

// Collects the flow while the owner is at least in minActiveState; upstream errors are swallowed.
internal inline fun <T> Flow<T>.launchAndCollectIn(
	owner: LifecycleOwner,
	minActiveState: Lifecycle.State,
	crossinline action: suspend CoroutineScope.(T) -> Unit,
): Job = owner.lifecycleScope.launch {
	// Collection is cancelled when the owner drops below minActiveState and restarts from the
	// flow's beginning each time it is reached again.
	owner.repeatOnLifecycle(minActiveState) {
		this@launchAndCollectIn
			.catch { }
			.collect {
				action(it)
			}
	}
}
