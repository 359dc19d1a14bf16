/*
 * Collects turbine configs into the details view and treats an upstream failure as a normal end of
 * the flow.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun CoroutineScope.collectTurbineConfig(
    flow: Flow<TurbineInspectionConfig>,
    view: MissionsView
) {
    // The error handler is empty, so catch emits nothing after a failure and collect returns
    // normally.
    flow
        .catch { onTurbineError(it) }
        .collect(MissionsViewTurbineCollector(this@collectTurbineConfig, view))
}
