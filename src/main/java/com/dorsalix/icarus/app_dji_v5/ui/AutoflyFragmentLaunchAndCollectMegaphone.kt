/*
 * Recomputes the fragment's top-right flags on every MegaphoneState emission, ignoring the value,
 * while the owner is at least in the given state.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun AutoflyFragment.launchAndCollectMegaphone(
	owner: LifecycleOwner,
	state: Lifecycle.State,
	flow: Flow<MegaphoneState>,
) {
	owner.repeatOnLifecycle(state) {
		flow.catch { }
			.collect { refreshTopRightFlags() }
	}
}
