/*
 * Holds the record of one mission run: its timing, the waypoint it stopped at or resumed from, the
 * user and team, and optional task, job and turbine details. Three private presence checks combine
 * into a single test for whether the run was a flight-path blade inspection.
 */
package com.dorsalix.icarus.core_models.local.mission.history

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.TaskPropertiesBlade
import com.dorsalix.icarus.core_models.rest.TaskType

data class MissionHistory(
    val id: Long = 0,
    val startTime: Long? = null,
    val endTime: Long? = null,
    val stoppedAtWaypoint: Int? = null,
    val startedFromIndex: Int = 0,
    val startedFromLocation: AutoflyLocationCoordinate2D? = null,
    val userId: String,
    val teamId: String,
    val missionId: String,
    val missionName: String,
    val missionType: MissionTypeDTO? = null,
    val missionFolderNameSuffix: String,

    val taskId: String? = null,
    val taskName: String? = null,
    val taskType: TaskType? = null,
    val jobId: String? = null,
    val jobName: String? = null,

    val turbineInspectionConfig: TurbineInspectionConfig? = null,
    val turbineBlade: TaskPropertiesBlade? = null,
    val customMessage: String? = null,
    val stoppedLocation: AutoflyLocationCoordinate2D? = null,
    val isRouteReversed: Boolean = false,
) {

    /**
     * A task counts as present only when id, name and type are all non-null; any single null makes
     * it absent.
     */
    private val taskPresent: Boolean
        get() = taskId != null && taskName != null && taskType != null

    private val jobPresent: Boolean
        get() = jobId != null && jobName != null

    private val turbineConfigPresent: Boolean
        get() = turbineInspectionConfig != null

    /**
     * Returns true only when the task, the job and the turbine config are all present. A record
     * with a full task and job but no turbineInspectionConfig returns false, and turbineBlade is
     * not checked.
     */
    fun isFlightPathBladeInspection(): Boolean =
        taskPresent && jobPresent && turbineConfigPresent
}
