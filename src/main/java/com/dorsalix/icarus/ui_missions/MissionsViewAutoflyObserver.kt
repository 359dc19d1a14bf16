/*
 * Collects autofly events into a collector for the given view, and ends quietly if the upstream
 * flow fails.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun CoroutineScope.collectAutoflyEvents(
    flow: Flow<AutoflyEvent>,
    view: MissionsView
) {
    // catch only sees upstream failures, so exceptions thrown inside the collector still
    // propagate.
    flow
        .catch { onAutoflyError(it) }
        .collect(MissionsViewAutoflyCollector(this@collectAutoflyEvents, view))
}
