/*
 * Adds a landing-cancel action to RightPanelReducer that sends cancel calls through
 * executorContract and logs each step, so failures are logged and never reach the caller.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import timber.log.Timber

/**
 * Cancels an in-progress return-to-home (when [isReturningHome]), then cancels landing.
 */
internal suspend fun RightPanelReducer.onLandingCancelClick(isReturningHome: Boolean) {
    try {
        if (isReturningHome) {
            Timber.tag("RightPanelReducer").d("Cancelling return to home")
            // If this throws, cancelLanding below is skipped, because both calls share one try
            // block.
            executorContract.cancelRth()
        }
        Timber.tag("RightPanelReducer").d("Cancelling landing")
        executorContract.cancelLanding()
    } catch (e: Throwable) {
        Timber.tag("RightPanelReducer").w(e, "Landing cancel failed")
    }
}
