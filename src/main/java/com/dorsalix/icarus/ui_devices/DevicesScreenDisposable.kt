/*
 * When the screen's disposable effect ends, cancels the fragment's sync-state loading first, then
 * its flight-log check.
 */
package com.dorsalix.icarus.ui_devices

import androidx.compose.runtime.DisposableEffectResult

internal class DevicesScreenDisposable(private val fragment: DevicesFragment) : DisposableEffectResult {
    override fun dispose() {
        fragment.syncSummaryManager.cancelLoadingSyncState()
        fragment.flightLogsSummaryManager.cancelCheckLogs()
    }
}
