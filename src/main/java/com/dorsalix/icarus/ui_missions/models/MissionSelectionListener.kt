package com.dorsalix.icarus.ui_missions.models

import android.view.View
import com.dorsalix.icarus.core_models.local.mission.FlightTaskUIWrapper
import com.dorsalix.icarus.core_models.local.mission.JobUIWrapper
import com.dorsalix.icarus.core_sdk_architecture.mission.MissionLoadingType

/**
 * Listener interface for handling mission selection and job execution related events.
 */
interface MissionSelectionListener {

    // Triggered when the user selects a mission.
    fun onMissionClick(missionId: String)

    // Called when a job is clicked.
    fun onJobClick(job: JobUIWrapper)

    // Called when a flight task is clicked.
    fun onTaskClick(taskId: String)

    /**
     * The anchor view lets the handler place its UI against the long-pressed item.
     */
    fun onTaskLongClick(uiWrapper: FlightTaskUIWrapper, anchor: View)

    // Triggered when the user clicks the load action.
    fun onLoadClick()

    // Triggered when the user clicks on the info card or icon
    fun onInfoClick()

    /**
     * Reports the list position and offset so the handler can keep the scroll state.
     */
    fun onScrollPositionUpdated(position: Int, offset: Int)

    fun onLoadMoreClick(type: MissionLoadingType)

}
