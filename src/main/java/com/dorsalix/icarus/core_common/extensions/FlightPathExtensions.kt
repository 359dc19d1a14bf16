/*
 * Display helpers for flight paths: they format a history entry's time span, pick the label and
 * colour for the executing state, and look up cached elevations by coordinate. The executing-state
 * helpers accept null and treat it as a path not started, shown in white. findCoordinate matches
 * by string equality of keys that the private elevationKey builds for both sides, so both sides
 * are always rounded and formatted the same way.
 */
package com.dorsalix.icarus.core_common.extensions

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.ElevationResult
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.flight_record.FlightPathRouteHistory
import com.dorsalix.icarus.core_models.local.mission.FlightPathExecutingState
import com.dorsalix.icarus.core_models.rest.FlightTask
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Flight path history is kept for manual flight requests, the tasks flown as flight paths.
 */
fun isFlightHistorySupported(task: FlightTask): Boolean = task.isManual

/**
 * A new SimpleDateFormat is created on each call, and both ends are formatted with the same
 * pattern in the device's default time zone, with US-style digits.
 */
fun FlightPathRouteHistory.fromToFormatted(): String {
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    return "${format.format(Date(startTime))} - ${format.format(Date(endTime))}"
}

@StringRes
fun FlightPathExecutingState?.textRes(): Int = when (this) {
    FlightPathExecutingState.IN_PROGRESS -> R.string.flight_path_in_progress
    FlightPathExecutingState.STARTING -> R.string.flight_path_starting
    FlightPathExecutingState.STOPPING -> R.string.flight_path_stopping
    null -> R.string.flight_path_not_started
}

@ColorRes
fun FlightPathExecutingState?.colorRes(): Int = when (this) {
    FlightPathExecutingState.IN_PROGRESS -> R.color.mission_in_progress
    FlightPathExecutingState.STARTING, FlightPathExecutingState.STOPPING -> R.color.geofence_warning
    null -> R.color.white
}

/**
 * The cached elevation at this point; points that agree to 5 decimals (about 1 m) match, the
 * precision the elevation cache keys on.
 */
fun List<ElevationResult>.findCoordinate(coordinate: AutoflyLocationCoordinate2D?): ElevationResult? {
    // A null coordinate matches nothing and returns null without scanning the list.
    val point = coordinate ?: return null
    val key = elevationKey(point)
    return firstOrNull { elevationKey(it.coordinate) == key }
}

/**
 * Locale.US keeps the decimal separator a '.' in every locale, so keys always compare alike.
 * Rounding to five places makes a latitude of 1.234564 and one of 1.234561 both "1.23456", so
 * those two points match.
 */
private fun elevationKey(point: AutoflyLocationCoordinate2D): String =
    String.format(Locale.US, "%.5f,%.5f", point.latitude, point.longitude)
