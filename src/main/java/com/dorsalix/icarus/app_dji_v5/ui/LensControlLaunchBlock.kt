/*
 * Collects the lens control flow only while the owner's lifecycle is at least minActiveState.
 * repeatOnLifecycle starts a new LensControlCollectBlock each time that state is reached and
 * cancels it when the lifecycle drops below.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

import com.dorsalix.icarus.core_models.local.LensControlState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class LensControlLaunchBlock(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<LensControlState>,
    private val fragment: AutoflyFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        owner.repeatOnLifecycle(minActiveState) {
            val collectBlock = LensControlCollectBlock(flow, fragment)
            collectBlock(this)
        }
    }
}
