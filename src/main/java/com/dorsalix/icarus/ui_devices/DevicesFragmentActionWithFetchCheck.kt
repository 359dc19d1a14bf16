package com.dorsalix.icarus.ui_devices

import kotlinx.coroutines.withTimeoutOrNull

private suspend fun DevicesFragment.actionWithFetchCheck(action: () -> Unit, onlySession: Boolean) {
    // The action gets at most 1000 ms here; withTimeoutOrNull returns null rather than throwing
    // when that runs out.
    val blockReady = withTimeoutOrNull(1000L) {
        action.invoke()
    }

    // Timed out: shortly after opening the screen ask the user to wait, later run the action anyway
    if (blockReady == null) {
        val validTime = System.currentTimeMillis() - openScreenTime < 10000L
        if (validTime) {
            showWaitToast()
        } else {
            action.invoke()
        }
    }
}
