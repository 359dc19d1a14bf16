package com.dorsalix.icarus.core_sdk_architecture.task_geofence

import kotlinx.coroutines.flow.FlowCollector

// Errors of the task geofence monitoring flow are swallowed.
@Suppress("unused")
internal suspend fun FlowCollector<Unit>.taskGeofenceMonitoringErrorHandler(e: Throwable) {
}
