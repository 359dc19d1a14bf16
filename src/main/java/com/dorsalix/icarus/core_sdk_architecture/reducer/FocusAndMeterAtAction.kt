/*
 * Focuses at the given point through launchAction, so executor failures are logged rather than
 * thrown.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

internal suspend fun VideoReducer.focusAndMeterAtAction(xPercent: Double, yPercent: Double) = launchAction {
    executorContract.setFocusTarget(xPercent, yPercent)
    // While exposure is locked, the metering point is left unchanged.
    if (!state.value.isAeLocked) {
        executorContract.setMeteringPoint(xPercent, yPercent)
    }
}
