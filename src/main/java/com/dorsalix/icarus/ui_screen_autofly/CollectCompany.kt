/*
 * Re-renders the fragment's mission views on every company emission; the company value itself is
 * not read.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.rest.Company
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun CoroutineScope.collectCompany(
    flow: Flow<Company>,
    fragment: BaseAutoflyFragment<*>
) {
    // This collection is not tied to a lifecycle, so it lasts as long as the calling coroutine.
    flow
        // Upstream errors are ignored.
        .catch { }
        .collect {
            fragment.updateMissionViews()
        }
}
