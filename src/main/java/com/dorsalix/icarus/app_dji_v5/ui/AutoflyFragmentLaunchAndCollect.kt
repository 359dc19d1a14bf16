/*
 * Refreshes the fragment's UX camera source each time the flow emits, but only while the owner is
 * at least in the given lifecycle state.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun AutoflyFragment.launchAndCollectCameraSource(
	owner: LifecycleOwner,
	state: Lifecycle.State,
	flow: Flow<Any?>,
) {
	owner.repeatOnLifecycle(state) {
		// Errors end this collection silently, and it starts again when the lifecycle re-enters
		// the state.
		flow.catch { }
			.collect {
				// Wait briefly before updating the camera source.
				delay(500)
				updateUXCameraSource()
			}
	}
}
