/*
 * Spherical-Earth geometry helpers for mission waypoints. They compute bearings, project points by
 * bearing and distance, and pick a turn direction. rotatePointAroundCurrent combines the first
 * two: it measures the bearing and distance to a point, shifts the bearing, and projects the point
 * again.
 */
package com.dorsalix.icarus.core_common

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.WaypointTurnMode
import com.dorsalix.icarus.core_models.rest.MissionPoint

import java.lang.Math.toDegrees
import java.lang.Math.toRadians

import kotlin.math.absoluteValue
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Rotates [missionPoint] around this point by the specified [angle] in degrees.
 *
 * @param missionPoint The point to rotate; its coordinates are updated in place.
 * @param angle The angle in degrees to rotate the [missionPoint].
 */
fun MissionPoint.rotatePointAroundCurrent(missionPoint: MissionPoint, angle: Float) {
    val centerBearing = calculateBearingFromBase(missionPoint)
    // The distanceTo result is divided by 1000 before being used as the arc length, which
    // calculateBaseOnBearingAndDistance divides by a radius in kilometres.
    val radius = distanceTo(missionPoint) / 1000
    // Kotlin mod keeps the result in 0 until 360: bearing 350 plus 20 gives 10, and bearing 10
    // minus 30 gives 340.
    val endAngle = (centerBearing + angle).mod(360.0)
    val result = calculateBaseOnBearingAndDistance(endAngle, radius)
    missionPoint.latitude = result.latitude
    missionPoint.longitude = result.longitude
}

fun MissionPoint.calculateBearingFromBase(missionPoint: MissionPoint): Double {
    val firstLat: Double = latitude
    val firstLong: Double = longitude

    val secondLat: Double = missionPoint.latitude
    val secondLong: Double = missionPoint.longitude

    val lat1: Double = toRadians(firstLat)
    val lat2: Double = toRadians(secondLat)

    val deltaLon = toRadians(secondLong - firstLong)
    val y = (sin(deltaLon) * cos(lat2))
    val x = (cos(lat1) * sin(lat2) - (sin(lat1) * cos(lat2) * cos(deltaLon)))

    // atan2 gives -180..180 degrees; adding 360 and truncating toInt yields whole degrees in
    // 0..359. For example, -90 (due west) becomes 270, and 45.7 becomes 45.
    var brng = (toDegrees(atan2(y, x)) + 360).toInt() % 360
    brng = brng.mod(360)
    return brng.toDouble()
}

/**
 * Uses the same initial-bearing formula as the MissionPoint overload, applied to
 * AutoflyLocationCoordinate2D.
 */
fun AutoflyLocationCoordinate2D.calculateBearingFromBase(point: AutoflyLocationCoordinate2D): Double {
    val firstLat: Double = latitude
    val firstLong: Double = longitude

    val secondLat: Double = point.latitude
    val secondLong: Double = point.longitude

    val lat1: Double = toRadians(firstLat)
    val lat2: Double = toRadians(secondLat)


    val deltaLon = toRadians(secondLong - firstLong)
    val y = (sin(deltaLon) * cos(lat2))
    val x = (cos(lat1) * sin(lat2) - (sin(lat1) * cos(lat2) * cos(deltaLon)))

    var brng = (toDegrees(atan2(y, x)) + 360).toInt() % 360
    brng = brng.mod(360)
    return brng.toDouble()

}

fun MissionPoint.calculateBaseOnBearingAndDistance(bearing: Double, arcLength: Float): AutoflyLocationCoordinate2D {
    val lat = toRadians(latitude)
    val lon = toRadians(longitude)
    val dr1 = sin(lat)

    // Earth radius in kilometres
    val R = 6367
    // f is the angular distance in radians; for example, an arcLength of 6.367 gives 0.001.
    val f = arcLength / R

    // This is the destination-point formula: the latitude comes from asin and the longitude offset
    // from atan2, both in radians until converted back at the return.
    val lat2: Double =
        (asin(dr1 * cos(f) + cos(lat) * sin(f) * cos(toRadians(bearing))))
    val lon2: Double = lon + atan2(
        sin(toRadians(bearing))
                * sin(f)
                * cos(lat), cos(f) - sin(lat) * sin(lat2)
    )

    return AutoflyLocationCoordinate2D(toDegrees(lat2), toDegrees(lon2))
}

fun MissionPoint.turnModeBaseOnNextPoint(nextPoint: MissionPoint): WaypointTurnMode {
    // Adding 360 keeps the remainder non-negative for headings in 0..360. For example, going from
    // 350 to 10 gives 20 (clockwise), and going from 10 to 350 gives 340 (counter-clockwise).
    val diff = (nextPoint.parsedHeading - this.parsedHeading + 360)%360
    return if (diff <= 180) WaypointTurnMode.CLOCKWISE else WaypointTurnMode.COUNTER_CLOCKWISE
}

/**
 * Same rule on raw headings: a difference of exactly 180 or of 0 counts as clockwise.
 */
fun Float.turnModeBaseOnNextPoint(nextPoint: Float): WaypointTurnMode {
    val diff = (nextPoint - this + 360)%360
    return if (diff <= 180) WaypointTurnMode.CLOCKWISE else WaypointTurnMode.COUNTER_CLOCKWISE
}
