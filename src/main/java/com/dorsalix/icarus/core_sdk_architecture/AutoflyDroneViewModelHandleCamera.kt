/*
 * Handles camera actions by starting a spotlight from the action's rectangle in a coroutine on the
 * view model scope.
 */
package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.viewModelScope
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction

import kotlinx.coroutines.launch

fun AutoflyDroneViewModel.handleCamera(action: AutoflyScreenAction.Camera) {
    // A null spotlightManager or any other action type does nothing.
    when (action) {
        is AutoflyScreenAction.Camera.StartSpotlightWithRect -> spotlightManager?.let { sm ->
            viewModelScope.launch { action.startSpotlight(sm) }
        }
        else -> Unit
    }
}

/**
 * Suspends until startWithRectSuspend returns for this action's rect.
 */
private suspend fun AutoflyScreenAction.Camera.StartSpotlightWithRect.startSpotlight(sm: AutoflySpotlightManager) {
    sm.startWithRectSuspend(rect = rect)
}
