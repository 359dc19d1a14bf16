/*
 * Writes each turbine inspection config into the mission details view.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class MissionsViewTurbineCollector(
    private val scope: CoroutineScope,
    private val view: MissionsView
) : FlowCollector<TurbineInspectionConfig> {

    override suspend fun emit(value: TurbineInspectionConfig) {
        // Later configs overwrite earlier ones, and anything emitted while the binding is null is
        // lost.
        view._binding?.missionDetailsView?.turbineConfig = value
    }

}
