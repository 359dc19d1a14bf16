package com.dorsalix.icarus.core_sdk_architecture.conductor

/**
 * Applies the focus for [current]; when the controller reports it as set, records [value] as the
 * applied focus value and publishes it.
 */
internal suspend fun ConductorAutopilotExecutorImpl.followFocus(controller: ConductorFocusController, current: Float, value: Int) {
    val outcome = controller.apply(current)
    // Other outcomes leave appliedFocusValue and the published focus unchanged, so both track
    // confirmed settings only.
    if (outcome is ConductorFocusController.Outcome.Set) {
        appliedFocusValue = value
        publishFocus()
    }
}
