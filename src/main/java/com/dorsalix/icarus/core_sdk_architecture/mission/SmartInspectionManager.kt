/*
 * Places a stored mission route or a smart-inspection template relative to the current position
 * and heading of the aircraft, or in preview of the user. Both public entry points resolve an
 * anchor position and heading, then validate the anchor, the heading and the input. Each pushes a
 * localized message, or null on success, onto the error flow and then delegates. Routes are
 * shifted point by point and then rotated around their first point. Templates are rotated in a
 * local metre plane and converted to degrees. Every result gets turn modes derived from the
 * following point, and failures return null instead of throwing.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import android.app.Application
import com.dorsalix.icarus.core_common.asAutoflyLocation3D
import com.dorsalix.icarus.core_common.convertToString
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_common.rotatePointAroundCurrent
import com.dorsalix.icarus.core_common.turnModeBaseOnNextPoint
import com.dorsalix.icarus.core_location.AutoflyUserLocationProvider
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.mission.SmartInspectTemplate
import com.dorsalix.icarus.core_models.local.mission.TemplateWaypoint
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.core_models.rest.copyRoute
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.R
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import timber.log.Timber
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sign
import kotlin.math.sin

class SmartInspectionManager(
    private val context: Application,
    private val autoflyDJIManager: AutoflyDJIManager,
    private val userLocationManager: AutoflyUserLocationProvider
) {

    /**
     * Holds one undelivered value and drops the oldest when full, so tryEmit never suspends or
     * fails and a slow collector sees only the latest state. With no replay, a collector that
     * subscribes after an emission does not receive it. Null means the last call passed
     * validation.
     */
    private val _error = MutableSharedFlow<String?>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val error = _error.asSharedFlow()

    fun getModifiedRoute(
        selectedMissionRoute: List<MissionPoint>?,
        isPreview: Boolean = false
    ): List<MissionPoint>? {
        // A valid aircraft fix comes first. In preview the user's location is tried next, then the
        // route's own first point, so a preview can render without any device fix. Outside preview
        // a bad fix gives null and triggers the coordinates error below.
        val currentPoint =
            autoflyDJIManager.aircraftLocation3D.takeIf { it.isLocationCorrect() }
                ?: if (isPreview) {
                    userLocationManager.currentLocation?.asAutoflyLocation3D()
                        ?: selectedMissionRoute?.firstOrNull()?.asLocation3D
                } else {
                    null
                }

        // The heading falls back to the first route point's heading only in preview. The computed
        // rotation then comes out as zero, so the route keeps its original orientation.
        val currentUavHeading = autoflyDJIManager.currentAircraftHeading360?.toFloat()
            ?: if (isPreview && selectedMissionRoute != null) {
                selectedMissionRoute.firstOrNull()?.parsedHeadingFloat
            } else {
                null
            }

        return when {
            // Conditions are checked in this order, so only the first failing one is reported. The
            // location is checked again because the preview fallbacks were not validated when they
            // were picked.
            currentPoint?.isLocationCorrect() != true -> {
                _error.tryEmit(
                    context.getString(R.string.error_cant_start_wind_mission_wrong_coordinates)
                )
                null
            }

            currentUavHeading == null -> {
                _error.tryEmit(context.getString(R.string.error_heading_wrong))
                null
            }

            selectedMissionRoute.isNullOrEmpty() -> {
                _error.tryEmit(context.getString(R.string.error_mission_route_invalid))
                null
            }

            else ->
                try {
                    // Clears any previous error before computing; if getModifiedMission throws,
                    // the exception message replaces it.
                    _error.tryEmit(null)
                    getModifiedMission(
                        route = selectedMissionRoute,
                        baseScannedPoint = currentPoint,
                        baseScannedHeading = currentUavHeading,
                        isPreview = isPreview
                    )
                } catch (e: Exception) {
                    _error.tryEmit(e.message)
                    null
                }
        }
    }

    fun projectTemplate(
        template: SmartInspectTemplate,
        isPreview: Boolean = false
    ): List<MissionPoint>? {
        // Uses the same anchor resolution as getModifiedRoute, except that preview has no waypoint
        // fallback, so a preview without an aircraft or user location fails.
        val currentPoint = autoflyDJIManager.aircraftLocation3D
            .takeIf { it.isLocationCorrect() }
            ?: if (isPreview) {
                userLocationManager.currentLocation?.asAutoflyLocation3D()
            } else {
                null
            }

        // In preview this falls back to the first waypoint's heading, which makes rotationDegrees
        // in project zero so the template keeps its drawn orientation.
        val currentUavHeading = autoflyDJIManager.currentAircraftHeading360?.toFloat()
            ?: if (isPreview) {
                template.waypoints.firstOrNull()?.heading
            } else {
                null
            }

        return when {
            currentPoint?.isLocationCorrect() != true -> {
                _error.tryEmit(
                    context.getString(R.string.error_cant_start_wind_mission_wrong_coordinates)
                )
                null
            }

            currentUavHeading == null -> {
                _error.tryEmit(context.getString(R.string.error_heading_wrong))
                null
            }

            template.waypoints.isEmpty() -> {
                _error.tryEmit(context.getString(R.string.error_mission_route_invalid))
                null
            }

            else -> {
                try {
                    _error.tryEmit(null)
                    project(
                        waypoints = template.waypoints,
                        anchor = currentPoint,
                        anchorHeading = currentUavHeading
                    ).also { projected ->
                        if (!isPreview) {
                            Timber.tag(TAG).i("PROJECTED TEMPLATE ROUTE: ${projected.convertToString()}")
                        }
                    }
                } catch (e: Exception) {
                    _error.tryEmit(e.message)
                    null
                }
            }
        }
    }

    /**
     * Rotates the template's local horizontal plane around the anchor so its first waypoint ends
     * up at the anchor and its heading matches the anchor heading. Latitude/longitude are
     * recomputed via an ellipsoid approximation; altitude is anchor altitude plus the
     * per-waypoint z. Actions, speed and gimbalPitch come from the template; turn modes are
     * derived from each next point.
     */
    private fun project(
        waypoints: List<TemplateWaypoint>,
        anchor: AutoflyLocationCoordinate3D,
        anchorHeading: Float,
    ): List<MissionPoint> {
        // projectTemplate already rejects empty waypoint lists, so this only guards direct calls.
        val first = waypoints.firstOrNull() ?: return emptyList()

        // Align the template's first waypoint heading to the anchor heading. Positive values of
        // (anchorHeading - first.heading) rotate clockwise on a compass.
        val rotationDegrees =
            ((anchorHeading - first.heading + 360f) % 360f).let {
                // Kotlin's float % keeps the sign of the dividend, so a negative remainder is
                // lifted into 0..360. For example, anchor 30 and first heading 500 give -110,
                // corrected to 250; anchor 90 and first 30 give 60.
                if (it != 0f && sign(it) != sign(360f)) it + 360f else it
            }
        val rotationRad = Math.toRadians(rotationDegrees.toDouble())
        val cosR = cos(rotationRad)
        val sinR = sin(rotationRad)

        // Meters-per-degree at anchor latitude (ellipsoid approximation).
        val metersPerDegreeLat = metersPerDegreeLatitude(anchor.latitude)
        // Both scale factors are evaluated once at the anchor latitude and reused for every
        // waypoint.
        val metersPerDegreeLon = metersPerDegreeLongitude(anchor.latitude)

        return waypoints.map { tw ->
            val localDx = tw.x - first.x
            val localDy = tw.y - first.y
            // Compass-style rotation: treat (x east, y north) vector.
            val eastRel = localDx * cosR + localDy * sinR
            // Offsets are taken from the first waypoint, so that waypoint maps exactly onto the
            // anchor. With a 90 degree rotation a point 10 m north (dx 0, dy 10) becomes east 10,
            // north 0, so north turns to east, which is clockwise.
            val northRel = -localDx * sinR + localDy * cosR

            // Metres are converted back to degrees. For example, 110.57 m north at the equator,
            // where one degree of latitude is about 110574 m, adds about 0.001 degrees.
            val newLat = anchor.latitude + (northRel / metersPerDegreeLat)
            val newLon = anchor.longitude + (eastRel / metersPerDegreeLon)
            // z is a height above the anchor altitude, not an absolute altitude.
            val newAlt = anchor.altitude + tw.z

            // Each heading is turned by the same angle as the geometry and normalised the same
            // way.
            val newHeading =
                ((tw.heading + rotationDegrees) % 360f).let { raw ->
                    if (raw != 0f && sign(raw) != sign(360f)) raw + 360f else raw
                }

            MissionPoint(
                altitude = newAlt,
                latitude = newLat,
                longitude = newLon,
                pitch = tw.gimbalPitch,
                heading = newHeading,
                actions = tw.actions?.toMutableList(),
                speed = tw.speed,
            )
        }.also { projected ->
            // Seed per-waypoint turn-mode from the next point.
            projected.forEachIndexed { i, wp ->
                if (i != projected.lastIndex) {
                    // The last point has no successor, so its turn mode stays as MissionPoint
                    // constructs it.
                    wp.turnMode = wp.turnModeBaseOnNextPoint(projected[i + 1])
                }
            }
        }
    }

    private fun metersPerDegreeLatitude(lat: Double): Double {
        val latRad = Math.toRadians(lat)
        // At the equator this gives about 110574 m per degree of latitude, rising to about 111694
        // m at the poles.
        return 111132.92 -
            559.82 * cos(2 * latRad) +
            1.175 * cos(4 * latRad) -
            0.0023 * cos(6 * latRad)
    }

    private fun metersPerDegreeLongitude(lat: Double): Double {
        val latRad = Math.toRadians(lat)
        // Gives about 111319 m per degree at the equator, shrinking roughly with cos(latitude).
        return 111412.84 * cos(latRad) -
            93.5 * cos(3 * latRad) +
            0.118 * cos(5 * latRad)
    }

    private fun getModifiedMission(
        route: List<MissionPoint>,
        baseScannedPoint: AutoflyLocationCoordinate3D,
        baseScannedHeading: Float,
        isPreview: Boolean = true
    ): List<MissionPoint> {
        if (route.isEmpty()) return emptyList()
        // Work on a copy so the caller's route is not mutated.
        val deltaRoute = route.copyRoute()
        if (!isPreview) {
            Timber.tag(TAG).d("OLD ROUTE: ${deltaRoute.convertToString()}")
        }
        val firstMissionRouteHeading =
            ((baseScannedHeading - route.first().parsedHeadingFloat + 360f) % 360f).let {
                // The rotation turns the route's first heading onto the scanned heading and is
                // normalised like rotationDegrees in project. For example, scanned 30 and first
                // 300 give 90.
                if (it != 0f && sign(it) != sign(360f)) it + 360f else it
            }

        // Shift every point so the route starts at the scanned point, keeping the original offsets.
        val shiftedRoute = deltaRoute.mapIndexed { currentPoint, point ->
            if (currentPoint == 0) {
                // The first point lands on the scanned position, and its stored altitude is kept
                // as an offset above the scanned altitude.
                point.latitude = baseScannedPoint.latitude
                point.longitude = baseScannedPoint.longitude
                point.altitude = baseScannedPoint.altitude + point.altitude
                point.heading = baseScannedHeading
            } else {
                // This point has already been moved by the previous iteration, because mapIndexed
                // runs in index order and mutates the copied points in place. Each point is
                // therefore chained from its moved predecessor.
                val previousPoint = deltaRoute[currentPoint - 1]
                // The radius and degree factors cancel, so this adds the plain latitude difference
                // between consecutive points, read from route rather than from the moved copies.
                val selectedMissionLatitude =
                    previousPoint.latitude +
                        (route[currentPoint].latitude - route[currentPoint - 1].latitude) /
                        TO_DEGREES * EARTH_RADIUS * 1000f / EARTH_RADIUS / 1000f * TO_DEGREES
                // The original longitude difference is scaled by cos of this point's original
                // latitude over cos of the moved previous latitude, so the east-west distance in
                // metres is kept at the new latitude. The radius and degree factors cancel.
                val selectedMissionLongitude =
                    previousPoint.longitude +
                        (route[currentPoint].longitude - route[currentPoint - 1].longitude) *
                        cos(route[currentPoint].latitude * TO_RADIANCE) /
                        TO_DEGREES * EARTH_RADIUS * 1000f / 1000f / EARTH_RADIUS * TO_DEGREES /
                        cos(previousPoint.latitude * PI / 180f)
                point.latitude = selectedMissionLatitude
                point.longitude = selectedMissionLongitude
                point.altitude += baseScannedPoint.altitude
                // parsedHeading still reflects the copied original heading here. For example, 300
                // plus a rotation of 90 gives 390 % 360 = 30.
                point.heading =
                    ((point.parsedHeading + firstMissionRouteHeading) % 360f).let { newHeading ->
                        if (newHeading != 0f && sign(newHeading) != sign(360f)) {
                            newHeading + 360f
                        } else {
                            newHeading
                        }
                    }
            }
            point
        }.toMutableList()
        shiftedRoute.forEachIndexed { index, missionPoint ->
            if (index != 0) {
                // Each later point is passed, together with the heading rotation angle, to the
                // first point's rotatePointAroundCurrent. This runs only after every point has
                // been shifted.
                shiftedRoute[0].rotatePointAroundCurrent(missionPoint, firstMissionRouteHeading)
            }
        }
        // Turn modes are derived after rotation, so they reflect the final positions. The last
        // point keeps the turn mode it had in the copy.
        val rotatedRoute = shiftedRoute.mapIndexed { index, missionPoint ->
            if (index != shiftedRoute.size - 1) {
                missionPoint.turnMode = missionPoint.turnModeBaseOnNextPoint(
                    shiftedRoute[index + 1]
                )
            }
            missionPoint
        }.toMutableList()
        if (!isPreview) {
            Timber.tag(TAG).i("NEW ROUTE ROTATED: ${rotatedRoute.convertToString()}")
        }
        return rotatedRoute
    }

    companion object {
        private val TAG: String = SmartInspectionManager::class.java.simpleName
        /**
         * Appears only in ratios where it cancels, so its unit does not affect the result.
         */
        const val EARTH_RADIUS = 6378f
        const val TO_DEGREES = 180f / PI
        const val TO_RADIANCE = PI / 180f
    }
}
