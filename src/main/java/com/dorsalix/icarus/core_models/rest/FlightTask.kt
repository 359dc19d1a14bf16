/*
 * Models a task record in which only id and the two timestamps are required and every other field
 * may be null. The JSON keys lat and lng map to latitude and longitude. The derived properties
 * reach mission and properties through the optional context, so each yields null or false when
 * context is absent. The list extension copies each task through copyTask.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

data class FlightTask(
    val id: String,
    val createdAt: Long,
    val updatedAt: Long,
    val ownerId: String? = null,
    val teamId: String? = null,
    val companyId: String? = null,
    val title: String? = null,
    val status: UserTaskStatus? = null,
    val description: String? = null,
    val jobId: String? = null,
    val type: TaskType? = null,
    val libraryId: String? = null,
    val assets: List<String>? = null,
    val context: FlightTaskContext? = null,
    val userId: String? = null,
    val assignedId: String? = null,
    val assignedAt: Long? = null,
    @SerializedName("lat") val latitude: Double? = null,
    @SerializedName("lng") val longitude: Double? = null,
    val libraryItemId: String? = null,
    val flightHistory: List<FlightHistory>? = null
) {
    val mission: Mission? get() = context?.mission

    /**
     * Returns null when either coordinate is missing, so a location is only built from a full
     * lat/lng pair.
     */
    fun getTaskLocation(): AutoflyLocationCoordinate2D? {
        val lat = latitude ?: return null
        val lng = longitude ?: return null
        return AutoflyLocationCoordinate2D(lat, lng)
    }

    /**
     * A null type gives false here.
     */
    val isManual: Boolean get() = type == TaskType.FLIGHT_REQUEST_MANUAL

    /** Manual task whose context carries properties. */
    val isWindTurbineInspection: Boolean
        get() = type == TaskType.FLIGHT_REQUEST_MANUAL && context?.properties != null

    /**
     * This is null unless both context and its properties are present.
     */
    val turbineName: String? get() = context?.properties?.name
}

/**
 * Builds a new instance field by field. The context and list references are passed as they are, so
 * nested data is shared with the original.
 */
fun FlightTask.copyTask(): FlightTask = FlightTask(
    id = id,
    createdAt = createdAt,
    updatedAt = updatedAt,
    ownerId = ownerId,
    teamId = teamId,
    companyId = companyId,
    title = title,
    status = status,
    description = description,
    jobId = jobId,
    type = type,
    libraryId = libraryId,
    assets = assets,
    context = context,
    userId = userId,
    assignedId = assignedId,
    assignedAt = assignedAt,
    latitude = latitude,
    longitude = longitude,
    libraryItemId = libraryItemId,
    flightHistory = flightHistory
)

/**
 * Returns a new ArrayList with one copy per task, in the same order. An empty list gives an empty
 * list.
 */
fun List<FlightTask>.copyTasks(): List<FlightTask> {
    val list = ArrayList<FlightTask>()
    for (task in this) {
        list.add(task.copyTask())
    }
    return list
}
