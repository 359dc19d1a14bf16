/*
 * Builds a coroutine block that runs the action only when the user is signed in and no team change
 * is underway. When onlySession is false, a selected device is also required. Otherwise it shows a
 * wait toast instead.
 */
package com.dorsalix.icarus.ui_devices

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("FunctionName")
private fun fetchCheckEffect(
    action: () -> Unit,
    fragment: DevicesFragment,
    onlySession: Boolean,
): suspend CoroutineScope.() -> Unit = {
    val isFetchingInSession = fragment.identityRepository.isSignedInInternetOffCheck() && !fragment.teamsViewModel.isChangingTeam
    val isFetchingForFlight = fragment.identityRepository.isSignedInInternetOffCheck()
            && fragment.viewModel.state.selectedDevice != null && !fragment.teamsViewModel.isChangingTeam

    val shouldFetch = if (onlySession) isFetchingInSession else isFetchingForFlight

    if (shouldFetch) {
        action()
    } else {
        // Toasts must be shown on the main thread, and this block may run elsewhere.
        withContext(Dispatchers.Main) {
            fragment.showWaitToast()
        }
    }
}
