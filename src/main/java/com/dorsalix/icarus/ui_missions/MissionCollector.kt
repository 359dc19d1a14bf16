/*
 * Passes each emitted mission to the view's handleSelectedMission, one call per value in emission
 * order.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.rest.Mission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class MissionCollector(
    private val scope: CoroutineScope,
    private val view: MissionsView
) : FlowCollector<Mission> {
    override suspend fun emit(value: Mission) {
        view.handleSelectedMission(value)
    }
}
