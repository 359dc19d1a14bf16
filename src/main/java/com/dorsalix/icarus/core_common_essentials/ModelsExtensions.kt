/*
 * Extension helpers for drone and mission geometry: coordinate validation, distance and bearing
 * math, mission length and duration estimates, clamping of street view opacity settings, wind
 * sector lookup and flight mode labels. Every distance function first passes both ends through
 * isLocationCorrect. The 3D and mixed overloads reduce to the 2D Haversine through
 * asAutoflyLocation2D and asAutoflyLocation3D. Plain variants return 0f for a null or invalid end,
 * while the OrNull variants return null. durationInfo builds on MissionPoint.distanceToWithAlt to
 * sum route legs.
 */
package com.dorsalix.icarus.core_common_essentials

import com.dorsalix.icarus.core_models.local.AutoflyFlightMode
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.AutoflyScreenUIState
import com.dorsalix.icarus.core_models.local.AutoflyWindDirection
import com.dorsalix.icarus.core_models.local.MissionDurationInfo
import com.dorsalix.icarus.core_models.local.StreetViewUISettings
import com.dorsalix.icarus.core_models.rest.Bounds
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionPoint
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Mean Earth radius; every Haversine distance here scales linearly with it.
 */
const val EARTH_RADIUS_METERS: Double = 6371000.0

/**
 * Valid means non-null, latitude within ±90 and longitude within ±180, neither NaN, and neither
 * exactly 0.0, so points on the equator or prime meridian are rejected; altitude only has to be
 * non-NaN.
 */
val AutoflyLocationCoordinate3D?.isLocationCorrect: Boolean
    get() = this != null &&
            !latitude.isNaN() && latitude <= 90 && latitude >= -90 &&
            latitude != 0.0 &&
            !longitude.isNaN() && longitude <= 180 && longitude >= -180 &&
            longitude != 0.0 &&
            !altitude.isNaN()

/**
 * Same rule as the 3D property, without the altitude check.
 */
val AutoflyLocationCoordinate2D?.isLocationCorrect: Boolean
    get() = this != null &&
            !latitude.isNaN() &&
            !longitude.isNaN() &&
            latitude <= 90 && latitude >= -90 &&
            latitude != 0.0 &&
            longitude <= 180 && longitude >= -180 &&
            longitude != 0.0

/**
 * Drops altitude; a null or invalid input gives null, which sends callers of distanceTo into their
 * 0f branch.
 */
fun AutoflyLocationCoordinate3D?.asAutoflyLocation2D(): AutoflyLocationCoordinate2D? {
    return if (this != null && isLocationCorrect) {
        AutoflyLocationCoordinate2D(latitude, longitude)
    } else null
}

/**
 * Altitude defaults to 0f, which is never NaN, so the result is null exactly when the 2D receiver
 * is null or invalid.
 */
fun AutoflyLocationCoordinate2D?.asAutoflyLocation3D(altitude: Float = 0f): AutoflyLocationCoordinate3D? {
    return if (this == null) null else {
        val location3D = AutoflyLocationCoordinate3D(
            latitude = latitude,
            longitude = longitude,
            altitude = altitude
        )
        location3D.takeIf { it.isLocationCorrect }
    }
}

/**
 * Returns distance in meters between two coordinates using Haversine Formula.
 */
infix fun AutoflyLocationCoordinate2D?.distanceTo(other: AutoflyLocationCoordinate2D? = null): Float {
    // Any null or invalid end yields 0f, the same value as for two identical points.
    return if (this == null || !isLocationCorrect ||
        other == null || !other.isLocationCorrect
    ) 0f else {
        val latR1 = Math.toRadians(latitude)
        val longR1 = Math.toRadians(longitude)
        val latR2 = Math.toRadians(other.latitude)
        val longR2 = Math.toRadians(other.longitude)
        // G is the haversine of the central angle. Example: two points one degree of latitude
        // apart on one meridian give G = sin(0.0087266)^2 ≈ 7.615e-5, an angle of about 0.0174533
        // rad and about 111195 m.
        val G =
            sin((latR2 - latR1) / 2).pow(2) + cos(latR1) * cos(latR2) * sin((longR2 - longR1) / 2).pow(2)
        // Computed in Double and narrowed to Float only at the end.
        2 * atan2(sqrt(G), sqrt(1 - G)) * EARTH_RADIUS_METERS
    }.toFloat()
}

/**
 * Returns distance in meters between two coordinates using Haversine Formula.
 * It returns null if coordinates are not correct.
 */
fun AutoflyLocationCoordinate2D?.distanceToOrNull(other: AutoflyLocationCoordinate2D? = null): Float? {
    return if (this == null || !isLocationCorrect ||
        other == null || !other.isLocationCorrect
    ) null else {
        // Validity is already checked above, so the result is null only for bad input and 0f only
        // for coincident points.
        this distanceTo other
    }
}

/**
 * Returns distance in meters between two coordinates using Haversine Formula.
 */
infix fun AutoflyLocationCoordinate3D?.distanceTo(other: AutoflyLocationCoordinate3D?): Float {
    // Altitude is ignored; an invalid end becomes null and the 2D overload returns 0f.
    return this.asAutoflyLocation2D() distanceTo other.asAutoflyLocation2D()
}

/**
 * Returns distance in meters between two coordinates using Haversine Formula.
 * It returns null if coordinates are not correct.
 */
infix fun AutoflyLocationCoordinate3D?.distanceToOrNull(other: AutoflyLocationCoordinate3D?): Float? {
    return if (this == null || !isLocationCorrect ||
        other == null || !other.isLocationCorrect
    ) null else {
        this distanceTo other
    }
}

/**
 * Returns distance in meters between two coordinates using Haversine Formula.
 */
infix fun AutoflyLocationCoordinate2D?.distanceTo(other: AutoflyLocationCoordinate3D?): Float {
    return if (this == null || !isLocationCorrect) 0f else {
        // Lifts the receiver to 3D at altitude 0 and dispatches to the 3D overload, which drops
        // altitude again, so the altitude of other has no effect.
        this.asAutoflyLocation3D() distanceTo other
    }
}

/**
 * Returns distance in meters between two coordinates using Haversine Formula.
 * It returns null if coordinates are not correct.
 */
fun AutoflyLocationCoordinate2D?.distanceToOrNull(other: AutoflyLocationCoordinate3D?): Float? {
    return if (this == null || !isLocationCorrect) null else {
        this.asAutoflyLocation3D() distanceToOrNull other
    }
}

/**
 * Returns distance in meters between two coordinates using Haversine Formula.
 */
infix fun AutoflyLocationCoordinate3D?.distanceTo(other: AutoflyLocationCoordinate2D?): Float {
    // Swaps the operands to reuse the 2D-to-3D overload; the Haversine distance is symmetric.
    return other distanceTo this
}

/**
 * Returns distance in meters between two coordinates using Haversine Formula.
 * It returns null if coordinates are not correct.
 */
fun AutoflyLocationCoordinate3D?.distanceToOrNull(other: AutoflyLocationCoordinate2D?): Float? {
    // Validity of the receiver is checked inside the 3D distanceToOrNull.
    return if (other == null || !other.isLocationCorrect) null else {
        this distanceToOrNull other.asAutoflyLocation3D()
    }
}

/**
 * Returns distance in meters between two coordinates using Haversine Formula but also
 * calculates difference in altitude.
 */
infix fun AutoflyLocationCoordinate3D?.distanceToWithAlt(other: AutoflyLocationCoordinate3D? = null): Float {
    return if (this == null || !isLocationCorrect ||
        other == null || !other.isLocationCorrect
    ) 0f else {
        val d = this.asAutoflyLocation2D() distanceTo other.asAutoflyLocation2D()
        // The sign does not matter because it is squared. Example: 30 m horizontal and 40 m of
        // altitude difference give 50 m.
        val a = other.altitude - altitude
        sqrt((d * d + a * a).toDouble()).toFloat()
    }
}

/**
 * Returns distance in meters between two coordinates using Haversine Formula but also
 * calculates difference in altitude.
 * It returns null if coordinates are not correct.
 */
fun AutoflyLocationCoordinate3D?.distanceToWithAltOrNull(other: AutoflyLocationCoordinate3D? = null): Float? {
    return if (this == null || !isLocationCorrect ||
        other == null || !other.isLocationCorrect
    ) null else {
        this distanceToWithAlt other
    }
}

/**
 * Returns null when the point's latitude or longitude fails isLocationCorrect.
 */
fun MissionPoint.asAutoflyLocation3D(): AutoflyLocationCoordinate3D? {
    val point = AutoflyLocationCoordinate3D(
        latitude = latitude,
        longitude = longitude,
        altitude = altitude
    )
    return point.takeIf { it.isLocationCorrect }
}

/**
 * If either point is invalid the result is 0f, so that leg adds no distance in durationInfo.
 */
infix fun MissionPoint.distanceToWithAlt(other: MissionPoint): Float {
    return this.asAutoflyLocation3D() distanceToWithAlt other.asAutoflyLocation3D()
}

/**
 * Initial great-circle bearing in degrees clockwise from north. Validity is not checked, and a
 * point compared with itself gives atan2(0, 0) = 0.
 */
infix fun AutoflyLocationCoordinate2D.bearingTo(toPoint: AutoflyLocationCoordinate2D): Double {
    val lat1 = Math.toRadians(this.latitude)
    val lon1 = Math.toRadians(this.longitude)

    val lat2 = Math.toRadians(toPoint.latitude)
    val lon2 = Math.toRadians(toPoint.longitude)

    val lonDiff = lon2 - lon1

    // Calculate forward azimuth
    val theta = atan2(
        sin(lonDiff) * cos(lat2),
        cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(lonDiff)
    )

    // Whole degrees in range 0..359
    return (Math.toDegrees(theta) + 360).toInt().mod(360).toDouble()
}

infix fun AutoflyLocationCoordinate3D.bearingTo(toPoint: AutoflyLocationCoordinate3D): Double {
    // If either end is invalid the result is 0.0, through the early return inside the elvis or the
    // outer fallback.
    return this.asAutoflyLocation2D()?.bearingTo(toPoint.asAutoflyLocation2D() ?: return 0.0) ?: 0.0
}

fun AutoflyLocationCoordinate2D.isInBounds(bounds: Bounds): Boolean {
    return with(bounds) {
        // Both ranges are inclusive. No point can match unless south ≤ north and west ≤ east.
        this@isInBounds.latitude in latitudeSouth..latitudeNorth &&
                this@isInBounds.longitude in longitudeWest..longitudeEast
    }
}

/**
 * Corners are ordered NE, NW, SW, SE. A corner that fails isLocationCorrect is dropped, so the
 * list can hold fewer than four.
 */
fun Bounds.corners(): List<AutoflyLocationCoordinate2D> {
    return listOf(
        AutoflyLocationCoordinate2D(latitudeNorth, longitudeEast),
        AutoflyLocationCoordinate2D(latitudeNorth, longitudeWest),
        AutoflyLocationCoordinate2D(latitudeSouth, longitudeWest),
        AutoflyLocationCoordinate2D(latitudeSouth, longitudeEast),
    ).filter { it.isLocationCorrect }
}

/**
 * Each route point adds a fixed 2, with one point fewer counted when isSI is true. Each leg then
 * adds distance divided by the next point's speed, falling back to 3 when that speed is 0.
 * Example: three points with isSI false and legs of 30 and 60 at speed 0 give 6 + 10 + 20 = 36 and
 * a distance of 90.
 */
fun Mission.durationInfo(): MissionDurationInfo {
    var duration = 0f
    var distanceOverall = 0f
    // Failures keep the values accumulated so far
    runCatching {
        // A null route leaves both totals at 0.
        missionRoute?.let { route ->
            duration = route.size
                .let { if (isSI && route.isNotEmpty()) it - 1 else it }
                .toFloat() * 2
            route.forEachIndexed { index, point ->
                if (index != route.lastIndex) {
                    val nextPoint = route[index + 1]
                    val distance = point distanceToWithAlt nextPoint
                    // The leg speed comes from the leg's destination point, not its start.
                    val speed = nextPoint.speedChecked
                        .takeIf { it != 0f } ?: 3f
                    distanceOverall += distance
                    duration += distance / speed
                }
            }
        }
    }
    // Both totals are truncated toward zero.
    return MissionDurationInfo(distanceOverall.toInt(), duration.toInt())
}

/**
 * Only streetViewState is normalized; the rest is copied unchanged.
 */
fun AutoflyScreenUIState.validated(): AutoflyScreenUIState {
    return copy(
        streetViewState = streetViewState.validated()
    )
}

/**
 * Each opacity is clamped to 0..100, so 150 becomes 100 and -5 becomes 0. A null becomes 50 for
 * street and max-distance-limit opacity, and 100 for the others.
 */
fun StreetViewUISettings.validated(): StreetViewUISettings {
    return copy(
        streetOpacity = streetOpacity?.coerceIn(0, 100) ?: 50,
        waypointsOpacity = waypointsOpacity?.coerceIn(0, 100) ?: 100,
        dronePathOpacity = dronePathOpacity?.coerceIn(0, 100) ?: 100,
        atlasAssetsOpacity = atlasAssetsOpacity?.coerceIn(0, 100) ?: 100,
        maxDistanceLimitOpacity = maxDistanceLimitOpacity?.coerceIn(0, 100) ?: 50,
        singlePointsOpacity = singlePointsOpacity?.coerceIn(0, 100) ?: 100,
    )
}

fun windDirection(xNed: Float, yNed: Float): AutoflyWindDirection? {
    // A zero vector has no direction.
    if (xNed == 0f && yNed == 0f) return null

    // In NED axes x points north and y east, so the angle runs clockwise from north.
    val angleRad = atan2(yNed.toDouble(), xNed.toDouble())
    val angleDeg = (Math.toDegrees(angleRad) + 360) % 360

    // Adding 22.5 centres each 45° sector on its direction. Example: 90° gives 112.5 / 45 = 2.5,
    // so index 2. 350° gives 8.27, which becomes 8 and wraps to 0.
    val directionIndex = ((angleDeg + 22.5) / 45).toInt() % 8

    // Indexes the enum in declaration order, so it needs eight entries ordered by sector starting
    // at 0°.
    return AutoflyWindDirection.entries[directionIndex]
}

fun AutoflyFlightMode.userFriendlyName(): String {
    // The when has no else branch, so adding an enum constant fails to compile until it gets a
    // label here.
    return when (this) {
        AutoflyFlightMode.MANUAL -> "Manual"
        AutoflyFlightMode.ATTI -> "Attitude"
        AutoflyFlightMode.GPS_NORMAL -> "N Mode"
        AutoflyFlightMode.POI -> "Point of Interest"
        AutoflyFlightMode.TAKE_OFF_READY -> "Ready to Take Off"
        AutoflyFlightMode.AUTO_TAKE_OFF -> "Auto Take Off"
        AutoflyFlightMode.AUTO_LANDING -> "Auto Landing"
        AutoflyFlightMode.WAYPOINT -> "Waypoint"
        AutoflyFlightMode.GO_HOME -> "Go Home"
        AutoflyFlightMode.VIRTUAL_STICK -> "Virtual Stick"
        AutoflyFlightMode.SMART_FLIGHT -> "Smart Flight"
        AutoflyFlightMode.PANO -> "Panorama"
        AutoflyFlightMode.GPS_SPORT -> "S Mode"
        AutoflyFlightMode.GPS_TRIPOD -> "T Mode"
        AutoflyFlightMode.AUTO_AVOIDANCE -> "Auto Avoidance"
        AutoflyFlightMode.SMART_FLY -> "Smart Fly"
        AutoflyFlightMode.FORCE_LANDING -> "Force Landing"
        AutoflyFlightMode.ATTI_LANDING -> "Attitude Landing"
        AutoflyFlightMode.CLICK_GO -> "Click & Go"
        AutoflyFlightMode.CINEMATIC -> "Cinematic"
        AutoflyFlightMode.DRAW -> "Draw"
        AutoflyFlightMode.FOLLOW_ME -> "Follow Me"
        AutoflyFlightMode.GPS_NOVICE -> "GPS Novice"
        AutoflyFlightMode.QUICK_MOVIE -> "Quick Movie"
        AutoflyFlightMode.TAP_FLY -> "Tap Fly"
        AutoflyFlightMode.MASTER_SHOT -> "Master Shot"
        AutoflyFlightMode.APAS -> "APAS"
        AutoflyFlightMode.TIME_LAPSE -> "Time Lapse"
        AutoflyFlightMode.MOTOR_START -> "Motor Start"
        AutoflyFlightMode.UNKNOWN -> "Unknown"
    }
}
