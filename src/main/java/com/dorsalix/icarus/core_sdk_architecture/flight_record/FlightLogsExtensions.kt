/*
 * Derives flight statistics from recorded points: elapsed time, peak height and speeds, and summed
 * path distance. toRouteHistory packs first and last timestamps plus totalDistance into an
 * unsynced FlightPathRouteHistory; filterLastRecords trims a list to its newest closely spaced
 * run.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_common.distanceTo
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.flight_record.FlightPathRouteHistory
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordPoint
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Uses min and max timestamps, so list order does not matter; maxOf throws on an empty list.
 */
fun List<FlightRecordPoint>.totalTime(): Long =
    maxOf { it.timestamp } - minOf { it.timestamp }

fun List<FlightRecordPoint>.maxHeight(): Float =
    maxOf { it.height }

fun List<FlightRecordPoint>.maxHorizontalSpeed(): Float =
    maxOf { hypot(it.speedX, it.speedY) }

fun List<FlightRecordPoint>.maxVerticalSpeed(): Float =
    maxOf { abs(it.speedZ) }

fun List<FlightRecordPoint>.totalDistance(): Float =
    runCatching {
        // Pairs each point with its successor, the last adding 0f: points A, B, C give d(A,B) +
        // d(B,C); any exception yields 0f.
        mapIndexed { index, logRecord ->
            val currentCoordinate =
                AutoflyLocationCoordinate3D(
                    latitude = logRecord.droneLocation.latitude,
                    longitude = logRecord.droneLocation.longitude,
                    altitude = logRecord.height,
                )

            val nextIndex = index + 1
            if (nextIndex == size) {
                return@mapIndexed 0f
            }

            val nextLogRecord = get(nextIndex)
            val nextCoordinate =
                AutoflyLocationCoordinate3D(
                    latitude = nextLogRecord.droneLocation.latitude,
                    longitude = nextLogRecord.droneLocation.longitude,
                    altitude = nextLogRecord.height,
                )
            currentCoordinate.distanceTo(nextCoordinate)
        }.sum()
    }.getOrDefault(0f)

fun List<FlightRecordPoint>.toRouteHistory(
    flightPathId: String? = null,
    teamId: String
): FlightPathRouteHistory? {
    // Takes start and end by list position, so the list should be time-ordered; an empty list
    // gives null.
    val start =
        firstOrNull()?.timestamp ?: return null
    val endTime =
        lastOrNull()?.timestamp ?: return null
    val distance = totalDistance()
    // Falls back to the first record's inspection taskId, returning null if none has one.
    return FlightPathRouteHistory(
        flightPathId = flightPathId
            ?: this.firstOrNull { it.inspectionContext?.taskId != null }?.inspectionContext?.taskId
            ?: return null,
        startTime = start,
        endTime = endTime,
        distance = distance,
        isSynced = false,
        teamId = teamId,
    )
}

// Keeps the newest run of records spaced less than 1.5 s apart, if it has more than one
// record and the newest one is at most 10 s old; returned in ascending time order.
fun List<FlightRecordPoint>?.filterLastRecords(): List<FlightRecordPoint>? {
    // Updated inside takeWhile to hold the previous record's timestamp; its initial 0 is never
    // compared, as index 0 is always kept.
    var previousTimestamp = 0L
    return this
        ?.sortedByDescending { it.timestamp }
        ?.withIndex()
        ?.takeWhile { (index, model) ->
            val keep = index == 0 || (previousTimestamp - model.timestamp) < 1500
            previousTimestamp = model.timestamp
            keep
        }
        ?.takeIf { it.size > 1 && (System.currentTimeMillis() - it.first().value.timestamp) <= 10000 }
        ?.reversed()
        ?.map { it.value }
}
