/*
 * Geographic helpers for coordinates: they convert and validate positions, measure distances, test
 * whether a drone is close to a mission route, measure signed distance to geofence borders,
 * project points along a bearing and test paths against polygon edges. Most distance work runs
 * through distanceToLineSegmentWithLocation. Mission-route checks reach it through
 * getMinimumDistanceToRoute, and geofence checks reach it through
 * calculateDistanceToPolygonWithLocation, so both use the same segment projection. Plain distance
 * and validity checks delegate to the essentials module, with 3D inputs first flattened to 2D. No
 * function keeps state, and no call order is required.
 */
package com.dorsalix.icarus.core_common

import android.location.Location

import com.dorsalix.icarus.core_common.extensions.containsPoint
import com.dorsalix.icarus.core_common.extensions.isInsideInclusion
import com.dorsalix.icarus.core_common_essentials.asAutoflyLocation2D as essentialsAsAutoflyLocation2D
import com.dorsalix.icarus.core_common_essentials.asAutoflyLocation3D as essentialsAsAutoflyLocation3D
import com.dorsalix.icarus.core_common_essentials.bearingTo
import com.dorsalix.icarus.core_common_essentials.distanceTo as essentialsDistanceTo
import com.dorsalix.icarus.core_common_essentials.distanceToOrNull as essentialsDistanceToOrNull
import com.dorsalix.icarus.core_common_essentials.distanceToWithAlt as essentialsDistanceToWithAlt
import com.dorsalix.icarus.core_common_essentials.distanceToWithAltOrNull as essentialsDistanceToWithAltOrNull
import com.dorsalix.icarus.core_common_essentials.isLocationCorrect as essentialsIsLocationCorrect
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.geo.GeoPolygon
import com.dorsalix.icarus.core_models.local.geo.GeofenceInclusionRule
import com.dorsalix.icarus.core_models.local.geo.GeofenceZone
import com.dorsalix.icarus.core_models.local.geo.GeofenceZoneModel
import com.dorsalix.icarus.core_models.rest.Mission
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

fun AutoflyLocationCoordinate3D?.isLocationCorrect() = essentialsIsLocationCorrect

fun AutoflyLocationCoordinate2D?.isLocationCorrect() = essentialsIsLocationCorrect

fun AutoflyLocationCoordinate3D?.asAutoflyLocation2D() = essentialsAsAutoflyLocation2D()

/**
 * Returns null for a null or NaN location, and also for a built coordinate that fails the
 * essentials validity check, so a non-null result has always passed that check.
 */
fun Location?.asAutoflyLocation2D(): AutoflyLocationCoordinate2D? {
    val newLoc = this ?: return null
    if (newLoc.latitude.isNaN() || newLoc.longitude.isNaN()) return null
    return AutoflyLocationCoordinate2D(newLoc.latitude, newLoc.longitude).takeIf { it.essentialsIsLocationCorrect }
}

fun AutoflyLocationCoordinate2D?.asAutoflyLocation3D() = essentialsAsAutoflyLocation3D()

fun Location?.isLocationCorrect() = this.asAutoflyLocation2D().essentialsIsLocationCorrect

/**
 * The 3D argument is flattened to 2D before measuring, so its altitude is ignored.
 */
fun AutoflyLocationCoordinate2D?.distanceTo(
    other: AutoflyLocationCoordinate3D? = null,
): Float = this.essentialsDistanceTo(other.essentialsAsAutoflyLocation2D())

fun AutoflyLocationCoordinate2D?.distanceToOrNull(
    other: AutoflyLocationCoordinate3D? = null,
): Float? = this.essentialsDistanceToOrNull(other.essentialsAsAutoflyLocation2D())

fun AutoflyLocationCoordinate2D?.distanceTo(
    other: AutoflyLocationCoordinate2D? = null,
): Float = this.essentialsDistanceTo(other)

fun AutoflyLocationCoordinate2D?.distanceToOrNull(
    other: AutoflyLocationCoordinate2D? = null,
): Float? = this.essentialsDistanceToOrNull(other)

/**
 * Both sides are flattened to 2D, so two points that differ only in altitude measure as the same
 * spot here; use distanceToWithAlt to include altitude.
 */
fun AutoflyLocationCoordinate3D?.distanceTo(
    other: AutoflyLocationCoordinate3D? = null,
): Float = this.essentialsAsAutoflyLocation2D().essentialsDistanceTo(other.essentialsAsAutoflyLocation2D())

fun AutoflyLocationCoordinate3D?.distanceToOrNull(
    other: AutoflyLocationCoordinate3D? = null,
): Float? = this.essentialsAsAutoflyLocation2D().essentialsDistanceToOrNull(other.essentialsAsAutoflyLocation2D())

/**
 * Unlike distanceTo, both 3D points are passed unchanged, so altitude is not dropped before the
 * essentials call.
 */
fun AutoflyLocationCoordinate3D?.distanceToWithAlt(
    other: AutoflyLocationCoordinate3D? = null,
): Float = this.essentialsDistanceToWithAlt(other)

fun AutoflyLocationCoordinate3D?.distanceToWithAltOrNull(
    other: AutoflyLocationCoordinate3D? = null,
): Float? = this.essentialsDistanceToWithAltOrNull(other)

/**
 * Mean Earth radius in meters; movePoint divides a distance by it to get the angular distance in
 * radians.
 */
const val EARTH_RADIUS_M = 6371000.0

/**
 * Turns a pixel offset into a heading measured clockwise from the negative y axis, so up on a
 * screen whose y grows downward gives 0. For example, (1, -1) gives atan2 = -45, plus 90 = 45; (1,
 * 1) gives 45 + 90 = 135. A zero offset (0, 0) matches no branch and keeps atan2's 0.
 */
internal fun pixelDiffToHeading(pair: Pair<Double, Double>): Double {
    val (x, y) = pair
    var angle = Math.toDegrees(atan2(y, x))

    // Normalize the heading: `0 <= angle < 360`
    if (x == 0.0 && y > 0) {
        angle = 180.0
    } else if (x > 0 && y == 0.0) {
        angle = 90.0
    } else if (x == 0.0 && y < 0) {
        angle = 0.0
    } else if (x < 0 && y == 0.0) {
        angle = 270.0
    } else if (x > 0 && y < 0) {
        angle += 90.0
    } else if (x > 0 && y > 0) {
        angle += 90.0
    } else if (x < 0 && y > 0) {
        angle += 90.0
    } else if (x < 0 && y < 0) {
        // In this quadrant atan2 returns -180..-90, and adding 450 maps it into 270..360; (-1, -1)
        // gives -135 + 450 = 315.
        angle += 450.0
    }
    return angle
}

/**
 * Finds the midpoint along the sphere, not in lat/lon space: both points become unit vectors, the
 * vectors are averaged, and the average is turned back into angles.
 */
internal fun findMidpoint(point1: AutoflyLocationCoordinate2D, point2: AutoflyLocationCoordinate2D): AutoflyLocationCoordinate2D {
    // Convert latitude and longitude from degrees to radians
    val lat1 = Math.toRadians(point1.latitude)
    val lon1 = Math.toRadians(point1.longitude)
    val lat2 = Math.toRadians(point2.latitude)
    val lon2 = Math.toRadians(point2.longitude)

    // Average both points as 3D unit vectors
    val x1 = Math.cos(lat1) * Math.cos(lon1)
    val y1 = Math.cos(lat1) * Math.sin(lon1)
    val z1 = Math.sin(lat1)
    val x2 = Math.cos(lat2) * Math.cos(lon2)
    val y2 = Math.cos(lat2) * Math.sin(lon2)
    val z2 = Math.sin(lat2)
    val x = (x1 + x2) / 2
    val y = (y1 + y2) / 2
    // The average vector is shorter than unit length, but atan2 depends only on ratios, so no
    // normalisation is needed.
    val latMid = atan2((z1 + z2) / 2, sqrt(x * x + y * y))
    val lonMid = atan2(y, x)

    // Convert midpoint back to degrees
    return AutoflyLocationCoordinate2D(Math.toDegrees(latMid), Math.toDegrees(lonMid))
}

fun isDroneOnMissionRoute(
    dronePosition: AutoflyLocationCoordinate2D?,
    mission: Mission?,
    acceptableDistanceMeters: Float = 10f
): Boolean {
    if (dronePosition == null || mission == null) return false
    // A mission without a route becomes an empty list, which the overload below rejects because it
    // needs at least two points.
    val route = mission.route?.map { it.asAutoflyLocation2D() } ?: emptyList()
    return isDroneOnMissionRoute(
        dronePosition = dronePosition,
        missionRoute = route,
        acceptableDistanceMeters = acceptableDistanceMeters
    )
}

fun isDroneOnMissionRoute(
    dronePosition: AutoflyLocationCoordinate2D,
    missionRoute: List<AutoflyLocationCoordinate2D>,
    acceptableDistanceMeters: Float = 10f,
): Boolean {
    // At least two points are needed to form one segment. An invalid drone position counts as
    // off-route, not as an error.
    if (missionRoute.size < 2 || !dronePosition.essentialsIsLocationCorrect) return false
    val distance = getMinimumDistanceToRoute(dronePosition, missionRoute)
    return distance <= acceptableDistanceMeters
}

private fun getMinimumDistanceToRoute(
    dronePosition: AutoflyLocationCoordinate2D,
    missionRoute: List<AutoflyLocationCoordinate2D>,
): Float {
    var minDistance = Float.MAX_VALUE
    // A route of n points has n - 1 segments between consecutive points. The route is treated as
    // open, so the last point is not joined back to the first.
    for (i in 0 until missionRoute.lastIndex) {
        val distance = dronePosition.distanceToLineSegment(missionRoute[i], missionRoute[i + 1])
        if (distance < minDistance) {
            minDistance = distance
        }
    }
    return minDistance
}

fun AutoflyLocationCoordinate2D.distanceToLineSegment(
    lineStart: AutoflyLocationCoordinate2D,
    lineEnd: AutoflyLocationCoordinate2D
): Float = distanceToLineSegmentWithLocation(lineStart, lineEnd).second

/**
 * Projects this point onto the segment, treating longitude as x and latitude as y in a flat degree
 * plane. The projection factor t is clamped to the ends, and the result is the nearest point plus
 * the essentials distance to it. Example: start (lat 0, lon 0), end (lat 0, lon 2), this (lat 1,
 * lon 1) gives dx = 2, dy = 0, t = (1·2 + 1·0) / 4 = 0.5, so the nearest point is (lat 0, lon 1).
 */
fun AutoflyLocationCoordinate2D.distanceToLineSegmentWithLocation(
    lineStart: AutoflyLocationCoordinate2D,
    lineEnd: AutoflyLocationCoordinate2D
): Pair<AutoflyLocationCoordinate2D, Float> {
    val x = this.longitude
    val y = this.latitude
    val x1 = lineStart.longitude
    val y1 = lineStart.latitude
    val x2 = lineEnd.longitude
    val y2 = lineEnd.latitude

    val dx = x2 - x1
    val dy = y2 - y1

    // A zero-length segment would divide by zero in t, so its start point is used directly.
    if (dx == 0.0 && dy == 0.0) return lineStart to essentialsDistanceTo(lineStart)

    val t = ((x - x1) * dx + (y - y1) * dy) / (dx * dx + dy * dy)

    val point = when {
        t < 0 -> lineStart
        t > 1 -> lineEnd
        else -> AutoflyLocationCoordinate2D(y1 + t * dy, x1 + t * dx)
    }

    return point to essentialsDistanceTo(point)
}

/**
 * Fewer than three points cannot form an area. In that case the result is this point with
 * Double.MAX_VALUE, which any real edge distance beats.
 */
fun AutoflyLocationCoordinate2D.calculateDistanceToPolygonWithLocation(
    polygon: GeoPolygon
): Pair<AutoflyLocationCoordinate2D, Double> {
    if (polygon.points.size < 3) {
        return Pair(this, Double.MAX_VALUE)
    }

    var minDistance = Double.MAX_VALUE
    var minPoint = this

    for (i in polygon.points.indices) {
        val edgeStart = polygon.points[i]
        // The modulo joins the last vertex back to the first, closing the ring without a repeated
        // vertex.
        val edgeEnd = polygon.points[(i + 1) % polygon.points.size]
        val (point, distance) = distanceToLineSegmentWithLocation(edgeStart, edgeEnd)
        if (distance < minDistance) {
            minPoint = point
            minDistance = distance.toDouble()
        }
    }

    return Pair(minPoint, minDistance)
}

fun AutoflyLocationCoordinate2D.calculateDistanceToNearestBorder(
    geofenceModels: List<GeofenceZoneModel>
): Double? {
    return distanceToNearestBorderWithLocation(geofenceModels)?.second
}

/**
 * Returns a signed distance to the nearest TERMINATION geofence border. It is negative when the
 * position is inside an exclusion zone or outside every inclusion zone, and positive otherwise. It
 * returns null when no TERMINATION zone exists or no border was found.
 */
fun AutoflyLocationCoordinate2D.distanceToNearestBorderWithLocation(
    geofenceModels: List<GeofenceZoneModel>
): Pair<AutoflyLocationCoordinate2D, Double>? {
    val terminationGeofences = geofenceModels
        .filter { it.zone == GeofenceZone.TERMINATION }

    if (terminationGeofences.isEmpty()) {
        return null
    }

    // Nearest border of an inclusion zone the position lies outside of
    var minInclusionDistance: Double? = null
    var nearestInclusionPoint: AutoflyLocationCoordinate2D? = null
    // Nearest border of an inclusion zone the position lies in, or of an exclusion zone it lies outside of
    var minBorderDistance: Double? = null
    var nearestBorderPoint: AutoflyLocationCoordinate2D? = null
    var isInsideAnyInclusion = false

    for (geofence in terminationGeofences) {
        // Only the border distance is measured here; whether the position is inside a zone is
        // decided separately by containsPoint.
        val (point, distance) = calculateDistanceToPolygonWithLocation(geofence.polygon)

        when (geofence.rule) {
            GeofenceInclusionRule.INCLUSION -> {
                val containsPoint = geofence.polygon.containsPoint(this)
                if (containsPoint) {
                    isInsideAnyInclusion = true
                    if (distance < (minBorderDistance ?: Double.MAX_VALUE)) {
                        minBorderDistance = distance
                        nearestBorderPoint = point
                    }
                } else {
                    if (minInclusionDistance == null || distance < minInclusionDistance) {
                        minInclusionDistance = distance
                        nearestInclusionPoint = point
                    }
                }
            }
            GeofenceInclusionRule.EXCLUSION -> {
                if (geofence.polygon.containsPoint(this)) {
                    // Being inside an exclusion zone wins over everything else and returns at
                    // once, so the first such zone in list order decides the result.
                    return Pair(point, -distance)
                }

                // Borders of exclusion zones the position lies outside of compete on equal terms
                // with borders of inclusion zones it lies in. For example, an inclusion border 40
                // m away and an exclusion border 25 m away give 25.
                if (distance < (minBorderDistance ?: Double.MAX_VALUE)) {
                    minBorderDistance = distance
                    nearestBorderPoint = point
                }
            }
        }
    }

    val hasInclusionGeofences = terminationGeofences.any { it.rule == GeofenceInclusionRule.INCLUSION }
    // Being outside of every inclusion zone is reported as a negative distance
    if (hasInclusionGeofences && !isInsideAnyInclusion) {
        val point = nearestInclusionPoint ?: nearestBorderPoint ?: this
        // For example, being 30 m outside the nearest inclusion zone gives -30.
        return Pair(point, -(minInclusionDistance ?: minBorderDistance ?: 0.0))
    }

    return if (nearestBorderPoint != null && minBorderDistance != null) {
        Pair(nearestBorderPoint, minBorderDistance)
    } else {
        null
    }
}

/**
 * Picks a point [moveDistance] meters from the current position, directly away from [targetPoint]
 */
internal fun AutoflyLocationCoordinate2D.pickBehindPoint(
    targetPoint: AutoflyLocationCoordinate2D,
    moveDistance: Double = 15.0
) = movePoint(
    distanceMeters = moveDistance,
    bearingDegrees = (bearingTo(targetPoint) + 180) % 360
)

/**
 * Picks a point [moveDistance] meters from the current position, towards [targetPoint]
 */
internal fun AutoflyLocationCoordinate2D.pickFrontPoint(
    targetPoint: AutoflyLocationCoordinate2D,
    moveDistance: Double = 15.0
) = movePoint(
    distanceMeters = moveDistance,
    bearingDegrees = bearingTo(targetPoint)
)

/**
 * Standard spherical destination-point formula. The distance over the Earth radius gives the
 * angular distance; 15 m becomes about 2.35e-6 rad. The new latitude comes from asin, and the
 * longitude offset from atan2.
 */
internal fun AutoflyLocationCoordinate2D.movePoint(distanceMeters: Double, bearingDegrees: Double): AutoflyLocationCoordinate2D {
    val lat = Math.toRadians(latitude)
    val lon = Math.toRadians(longitude)
    val bearingRad = Math.toRadians(bearingDegrees)

    val distRatio = distanceMeters / EARTH_RADIUS_M

    val newLat = asin(sin(lat) * cos(distRatio) + cos(lat) * sin(distRatio) * cos(bearingRad))
    val newLon =
        lon + atan2(
            sin(bearingRad) * sin(distRatio) * cos(lat),
            cos(distRatio) - sin(lat) * sin(newLat)
        )

    return AutoflyLocationCoordinate2D(Math.toDegrees(newLat), Math.toDegrees(newLon))
}

internal fun AutoflyLocationCoordinate2D.isGeofenceRTHPathClear(
    homeLocation: AutoflyLocationCoordinate2D,
    polygons: List<GeofenceZoneModel>
): Boolean {
    polygons.isInsideInclusion(this)
    // The path itself is not checked; it is always reported as clear
    return true
}

/**
 * Returns false as soon as the straight start-to-destination path crosses any polygon edge,
 * including each closing edge. Polygons are checked in order.
 */
internal fun AutoflyLocationCoordinate2D.isPathClear(
    destination: AutoflyLocationCoordinate2D,
    polygons: List<GeoPolygon>
): Boolean {
    for (polygon in polygons) {
        for (i in polygon.points.indices) {
            val p1 = polygon.points[i]
            val p2 = polygon.points[(i + 1) % polygon.points.size]

            // Edges with an endpoint equal to the start or destination are skipped, so a path that
            // begins or ends on a vertex is not counted as crossing that vertex's edges.
            if (this != p1 && this != p2 && destination != p1 && destination != p2) {
                if (lineIntersection(this, destination, p1, p2) != null) {
                    return false
                }
            }
        }
    }
    return true
}

/**
 * Intersects segment p1-p2 with segment p3-p4 in the flat lon/lat plane. t is the position along
 * p1-p2 and r is the position along p3-p4; a crossing requires both to be in 0..1. Example: p1 (0,
 * 0) to p2 (lon 2), and p3 (lat -1, lon 1) to p4 (lat 1, lon 1). This gives denom = 4 and r = t =
 * 0.5, so the point is (lat 0, lon 1).
 */
private fun lineIntersection(
    p1: AutoflyLocationCoordinate2D,
    p2: AutoflyLocationCoordinate2D,
    p3: AutoflyLocationCoordinate2D,
    p4: AutoflyLocationCoordinate2D
): AutoflyLocationCoordinate2D? {
    val d1 = (p2.longitude - p1.longitude)
    val d2 = (p2.latitude - p1.latitude)
    val d3 = (p4.longitude - p3.longitude)
    val d4 = (p4.latitude - p3.latitude)

    val denom = -d3 * d2 + d1 * d4
    // A near-zero denominator means the directions are parallel or collinear; these cases are
    // reported as no intersection.
    if (abs(denom) < 1e-10) return null // Parallel lines

    val r = (-d2 * (p1.longitude - p3.longitude) + (p1.latitude - p3.latitude) * d1) / denom
    val t = (d3 * (p1.latitude - p3.latitude) - d4 * (p1.longitude - p3.longitude)) / denom

    if (r in 0.0..1.0 && t in 0.0..1.0) {
        return AutoflyLocationCoordinate2D(
            p1.latitude + t * d2,
            p1.longitude + t * d1
        )
    }

    return null
}

internal fun List<GeofenceZoneModel>.calculateInclusionGeofenceCentroid(droneLocation: AutoflyLocationCoordinate2D): AutoflyLocationCoordinate2D? {
    // Pick the INCLUSION termination geofence whose border is closest to the drone
    val terminationGeofences = filter {
        it.zone == GeofenceZone.TERMINATION &&
                it.rule == GeofenceInclusionRule.INCLUSION
    }
    // The zone is chosen by distance to its border, whether the drone is inside it or not. A
    // polygon with fewer than three points measures Double.MAX_VALUE, but it can still be chosen
    // if it is the only candidate.
    val inclusionGeofence = terminationGeofences.minByOrNull { geofence ->
        droneLocation.calculateDistanceToPolygonWithLocation(geofence.polygon).second
    } ?: return null

    val polygon = inclusionGeofence.polygon
    if (polygon.points.size < 3) return null

    // Centroid as the average of the polygon's vertices
    val centroidLat = polygon.points.map { it.latitude }.average()
    val centroidLng = polygon.points.map { it.longitude }.average()

    return AutoflyLocationCoordinate2D(centroidLat, centroidLng)
}
