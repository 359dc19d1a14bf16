/*
 * Stores mission history records in the Room table mission_history_table and converts them to and
 * from the MissionHistory domain model. The two extension functions copy each field one to one by
 * name, so a field added to either class must also be added to both mappers. Nullable columns with
 * null defaults hold data that only some records carry, such as end time, stop waypoint, task, job
 * and turbine details. Room can only store the location, inspection config and blade columns
 * through type converters.
 */
package com.dorsalix.icarus.core_database.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import com.dorsalix.icarus.core_models.local.mission.history.MissionHistory
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.TaskPropertiesBlade
import com.dorsalix.icarus.core_models.rest.TaskType

// this is service room database entity, should be used only for database low level data access
// and local storage use case specific data
@Entity(tableName = "mission_history_table")
data class MissionHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val startTime: Long? = null,
    val endTime: Long? = null,
    val stoppedAtWaypoint: Int? = null,
    val startedFromIndex: Int = 0,
    val startedFromLocation: AutoflyLocationCoordinate2D? = null,
    val userId:String,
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
    val isRouteReversed: Boolean = false
)

fun MissionHistory.toEntity() = MissionHistoryEntity(
    id = id,
    startTime = startTime,
    endTime = endTime,
    stoppedAtWaypoint = stoppedAtWaypoint,
    startedFromIndex = startedFromIndex,
    startedFromLocation = startedFromLocation,
    userId=userId,
    teamId=teamId,
    missionId=missionId,
    missionName=missionName,
    missionType=missionType,
    missionFolderNameSuffix=missionFolderNameSuffix,
    taskId = taskId,
    taskName = taskName,
    taskType = taskType,
    jobId = jobId,
    jobName = jobName,
    turbineInspectionConfig = turbineInspectionConfig,
    turbineBlade = turbineBlade,
    customMessage = customMessage,
    stoppedLocation = stoppedLocation,
    isRouteReversed=isRouteReversed
)

/**
 * Reverses toEntity, rebuilding the domain model from a loaded row with the same field-by-field
 * copy, so a round trip through both mappers keeps every field value.
 */
fun MissionHistoryEntity.toModel() = MissionHistory(
    id = id,
    startTime = startTime,
    endTime = endTime,
    stoppedAtWaypoint = stoppedAtWaypoint,
    startedFromIndex = startedFromIndex,
    startedFromLocation = startedFromLocation,
    userId=userId,
    teamId=teamId,
    missionId=missionId,
    missionName=missionName,
    missionType=missionType,
    missionFolderNameSuffix=missionFolderNameSuffix,
    taskId = taskId,
    taskName = taskName,
    taskType = taskType,
    jobId = jobId,
    jobName = jobName,
    turbineInspectionConfig = turbineInspectionConfig,
    turbineBlade = turbineBlade,
    customMessage = customMessage,
    stoppedLocation = stoppedLocation,
    isRouteReversed=isRouteReversed
)
