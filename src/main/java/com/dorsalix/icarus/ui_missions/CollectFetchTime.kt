/*
 * Refreshes the view's fetch time whenever the given flow emits, ignoring the values; an upstream
 * error ends collection silently.
 */
package com.dorsalix.icarus.ui_missions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

private suspend fun MissionsView.collectFetchTime(flow: Flow<*>) {
        flow.catch {
            // errors are ignored
        }.collect {
            updateFetchTime()
        }
}
