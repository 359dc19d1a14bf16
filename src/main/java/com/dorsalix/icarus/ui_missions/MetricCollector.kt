/*
 * Forwards each boolean metric-system flag to the details and config subviews, doing nothing while
 * the binding is null.
 */
package com.dorsalix.icarus.ui_missions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class MetricCollector(
    private val scope: CoroutineScope,
    private val view: MissionsView,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        view._binding?.missionDetailsView?.setMetricSystem(value)
        view._binding?.missionConfigView?.setMetricSystem(value)
    }
}
