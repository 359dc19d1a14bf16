/*
 * Contract with one suspending call for syncing flight path routes.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.sync

interface AutoflyRemoteHistorySyncManager {
    suspend fun syncFlightPathRoutes()
}
