package com.dorsalix.icarus.core_sdk_architecture.task_geofence

import kotlinx.coroutines.flow.FlowCollector

// Errors of the periodic status updates flow are swallowed.
@Suppress("unused")
internal suspend fun FlowCollector<Unit>.periodicStatusUpdatesErrorHandler(e: Throwable) {
}
