/*
 * Reacts to autofly events on the missions screen: a route save refreshes the selected task's
 * history, and a finished mission notifies the details view and loads mission history. Other
 * events are ignored.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.lifecycleScope
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class MissionsViewAutoflyCollector(
    private val scope: CoroutineScope,
    private val view: MissionsView
) : FlowCollector<AutoflyEvent> {

    override suspend fun emit(value: AutoflyEvent) {
        when (value) {
            is AutoflyEvent.FlightPathRouteSaveEvent ->
                view.flightPathManager.updateSelectedTaskHistory(view.flightTasksManager.selectedTask)
            is AutoflyEvent.MissionFinished -> {
                // Does nothing while the binding is null.
                view._binding?.missionDetailsView?.onMissionFinished()

                // Null when the event carries no mission.
                val missionId = value.mission?.id

                // A separate launch lets emit return at once, and the load is not cancelled when
                // this collection stops.
                view.lifecycleScope.launch(MissionsExceptionHandler(CoroutineExceptionHandler)) {
                    MissionHistoryLoader(view, missionId).load()
                }
            }
            else -> {}
        }


    }

}
