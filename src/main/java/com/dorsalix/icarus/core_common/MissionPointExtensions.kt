/*
 * Converts MissionPoint values into Autofly 2D and 3D coordinates and delegates every distance
 * call to those coordinate types. The 2D path drops altitude. convertToString uses the same 3D
 * distances to build a debug string for a route.
 */
package com.dorsalix.icarus.core_common

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.rest.MissionPoint

fun MissionPoint.asAutoflyLocation3D(): AutoflyLocationCoordinate3D = AutoflyLocationCoordinate3D(
    latitude = latitude,
    longitude = longitude,
    altitude = altitude
)

/**
 * Altitude is left out, so distances from this form ignore height.
 */
fun MissionPoint.asAutoflyLocation2D(): AutoflyLocationCoordinate2D = AutoflyLocationCoordinate2D(
    latitude = latitude, longitude = longitude
)

fun MissionPoint.distanceTo(missionPoint: MissionPoint): Float {
    return asAutoflyLocation3D().distanceTo(missionPoint.asAutoflyLocation3D())
}

fun MissionPoint.distanceTo(locationCoordinate3D: AutoflyLocationCoordinate3D): Float {
    return asAutoflyLocation3D().distanceTo(locationCoordinate3D)
}

/**
 * Passes on whatever null the 3D coordinate's distanceToOrNull returns.
 */
fun MissionPoint.distanceToOrNull(locationCoordinate3D: AutoflyLocationCoordinate3D): Float? {
    return asAutoflyLocation3D().distanceToOrNull(locationCoordinate3D)
}

fun MissionPoint.distanceTo(locationCoordinate2D: AutoflyLocationCoordinate2D): Float {
    return asAutoflyLocation2D().distanceTo(locationCoordinate2D)
}

fun MissionPoint.distanceToWithAlt(missionPoint: MissionPoint): Float {
    return asAutoflyLocation3D().distanceToWithAlt(missionPoint.asAutoflyLocation3D());
}

/**
 * Writes each point as [point;ZPD:d;NPD:n]. ZPD is the 3D distance to the first point, NPD is the
 * distance to the next point, and the last point gets NPD:X. An empty list gives "{}" and never
 * reads get(0). Two points give {[p0;ZPD:…;NPD:d01][p1;ZPD:d10;NPD:X]}, where p0's ZPD compares p0
 * with itself.
 */
fun List<MissionPoint>.convertToString(): String {
    val stringBuilder = StringBuilder()
    stringBuilder.append("{")
    forEachIndexed { index, missionPoint ->
        val zPathDistance = missionPoint.asAutoflyLocation3D().distanceTo(get(0).asAutoflyLocation3D())
        stringBuilder.append("[$missionPoint;ZPD:${zPathDistance};")
        if (index != size - 1) {
            val nextDistance: Float = missionPoint.asAutoflyLocation3D().distanceTo(get(index + 1).asAutoflyLocation3D())
            stringBuilder.append("NPD:${nextDistance}]")
        } else {
            stringBuilder.append("NPD:X]")
        }
    }
    stringBuilder.append("}")
    return stringBuilder.toString()
}
