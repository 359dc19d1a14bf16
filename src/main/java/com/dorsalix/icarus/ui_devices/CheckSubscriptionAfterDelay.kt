/*
 * Waits one second, then opens the subscription dialog when a signed-in, non-autostart session has
 * user and company loaded but lacks full access.
 */
package com.dorsalix.icarus.ui_devices

import kotlinx.coroutines.delay

internal suspend fun DevicesFragment.checkSubscriptionAfterDelay() {
    delay(1000L)

    val isSignedIn = identityRepository.isSignedIn()

    val needToRefresh = isAutostart.not() && isSignedIn && viewModel.user != null && viewModel.company != null

    if (needToRefresh && !viewModel.isFullAccessEnabled()) {
        freemiumViewModel.openSubscriptionDialogIfNeed()
    }
}
