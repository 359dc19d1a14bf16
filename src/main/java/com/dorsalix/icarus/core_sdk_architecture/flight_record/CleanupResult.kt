/*
 * Counts of deleted logs and deleted points, both defaulting to zero.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

data class CleanupResult(
    val deletedLogsCount: Int = 0,
    val deletedPointsCount: Int = 0
)
