package com.dorsalix.icarus.core_models.rest

/**
 * Builds a new FlightTask from the same field values. Nested assets, context and flightHistory are
 * passed as is, not copied here.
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
 * Returns a new list in the same order; an empty input gives an empty list.
 */
fun List<FlightTask>.copyTasks(): List<FlightTask> {
    val list = ArrayList<FlightTask>()
    for (task in this) {
        list.add(task.copyTask())
    }
    return list
}
