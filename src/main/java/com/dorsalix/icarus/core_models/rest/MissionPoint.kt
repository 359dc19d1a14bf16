/*
 * Holds one mission waypoint as read from JSON (Gson maps lat, lng, wo and pole) and turns its
 * loosely typed speed and heading into usable numbers through getters. Extension functions
 * deep-copy a point, a route or an action list, and compare points or whole routes on a chosen set
 * of fields. copyRoute has to set turnMode after copyPoint, because the constructor does not carry
 * it.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.WaypointTurnMode
import java.util.Locale

data class MissionPoint(
    var altitude: Float = 0f,// Altitude of the point REL to ground
    var altitudeWGS: Float? = null, //Altitude of the point ASL
    var altitudeEGM: Float? = null, //Altitude of the point ASL MSL
    @SerializedName("lat")
    var latitude: Double = 0.0,
    @SerializedName("lng")
    var longitude: Double = 0.0,
    var speed: Any? = null, //may be a number or another type
    var pitch: Float = 0.0f,
    var heading: Number = 0,// float or int
    var actions: MutableList<MissionActionWithParam>? = null,
    val actionGroups: List<MissionActionGroupDTO>? = null,
    val headingParam: WaypointHeadingParamDTO? = null,
    val turnParam: WaypointTurnParamDTO? = null,
    val gimbalHeadingParam: WaypointGimbalHeadingParamDTO? = null,
    val useGlobalHeadingParam: Boolean? = null,
    val useGlobalTurnParam: Boolean? = null,
    val useGlobalHeight: Boolean? = null,
    val useGlobalSpeed: Boolean? = null,
    val useStraightLine: Boolean? = null,
    val isRisky: Boolean? = null,
    @SerializedName("wo")
    val workOrder: String? = null,
    @SerializedName("pole")
    val poleId: String? = null,
    val message: String? = null,
    val messageColor: String? = null,
    val assetId: String? = null
) {
    /**
     * Declared outside the constructor, so data class equals, hashCode and copy ignore it, and
     * copyPoint leaves it at CLOCKWISE.
     */
    var turnMode: WaypointTurnMode = WaypointTurnMode.CLOCKWISE


    /**
     * The cast throws for null or any non-Number value, and the catch turns that into 1f: speed 5
     * gives 5f, speed "5" gives 1f.
     */
    val speedChecked: Float
        get() = try {
            (speed as Number).toFloat()
        } catch (e: Exception) {
            1f//if speed does not exist or is not a number return default
        }

    val parsedHeading//0..360
        get() = try {
            // Only one wrap is applied, so -90 becomes 270 but -400 becomes -40, and values above
            // 360 pass unchanged; toInt truncates, so 12.7 gives 12.
            if (heading.toInt() < 0) heading.toInt() + 360 else heading.toInt()
        } catch (e: Exception) {
            0
        }

    val parsedHeadingFloat//0..360
        get() = try {
            if (heading.toFloat() < 0) heading.toFloat() + 360 else heading.toFloat()
        } catch (e: Exception) {
            0f
        }

    val parsedHeadingForMission//-180..+180
        get() = try {
            // Reads the raw heading rather than parsedHeading, so 270 gives -90, -90 stays -90 and
            // -200 stays -200.
            if (heading.toInt() > 180) heading.toInt() - 360 else heading.toInt()
        } catch (e: Exception) {
            0
        }

    val parsedHeadingForMissionFloat//-180..+180
        get() = try {
            // Builds on parsedHeadingFloat, so -90.5 first becomes 269.5 and then -90.5 again.
            if (parsedHeadingFloat > 180) parsedHeadingFloat - 360 else parsedHeadingFloat
        } catch (e: Exception) {
            0f
        }

    val needToStopAtWaypoint: Boolean
        get() {
            if (actions == null || actions!!.isEmpty()) return false
            for (action in actions!!) {
                // One action with needToStop is enough; null entries are skipped.
                if (action != null && action.needToStop) return true
            }
            return false
        }

    val hoverActionPresent: Boolean
        get() {
            if (actions == null || actions!!.isEmpty()) return false
            // Returns at the first HOVER action; null entries give null and never match.
            for (action in actions!!) if (action?.action == Action.HOVER) return true
            return false
        }

    /**
     * The third coordinate is altitudeWGS when present, otherwise the altitude relative to ground.
     */
    val asLocation3D: AutoflyLocationCoordinate3D
        get() = AutoflyLocationCoordinate3D(
            latitude,
            longitude,
            altitudeWGS ?: altitude
        )

    override fun toString(): String {
        return "lat:" + latitude + ";long:" + longitude + ";alt:" + altitude + ";altWGS:" + altitudeWGS + ";altEGM:" + altitudeEGM + ";heading:" + heading +
                ";speed:" + speed + ";checkedSpeed=" + speedChecked + ";pitch:" + pitch + ";turnMode:" + turnMode.name
            .lowercase(Locale.ROOT) + ";actions=" + actions + "; "
    }

}

fun MissionPoint.copyPoint(): MissionPoint {
    // speed is replaced by speedChecked, so the copy always holds a Float and an unreadable speed
    // becomes 1f; copyActions also drops entries whose action is null.
    return MissionPoint(
            altitude,
            altitudeWGS,
            altitudeEGM,
            latitude,
            longitude,
            speedChecked,
            pitch,
            heading,
            actions.copyActions(),
            actionGroups?.copyActionGroups(),
            headingParam?.copyHeadingParam(),
            turnParam?.copy(),
            gimbalHeadingParam?.copy(),
            useGlobalHeadingParam,
            useGlobalTurnParam,
            useGlobalHeight,
            useGlobalSpeed,
            useStraightLine,
            isRisky,
            workOrder,
            poleId,
            message,
            messageColor,
            assetId
    )
}

fun List<MissionPoint>.copyRoute(): List<MissionPoint> =
    mapTo(mutableListOf()) { point ->
        point.copyPoint().apply {
            // Restores the turnMode that copyPoint left at CLOCKWISE.
            turnMode = point.turnMode
        }
    }

fun List<MissionActionWithParam?>?.copyActions(): MutableList<MissionActionWithParam>? {
    if (this == null) return null

    // Entries without an action are dropped before copying
    return filter { it?.action != null }
        .mapNotNullTo(mutableListOf()) { action ->
            action?.copyAction()
        }
}

fun MissionPoint.isSame(missionPoint: MissionPoint): Boolean {
    // Compares only these fields; altitudeWGS, altitudeEGM and the parameter objects are ignored.
    // Heading goes through parsedHeading, so 12.7 and 12.2 both give 12 and count as equal. Null
    // action entries are removed on both sides before the lists are compared.
    return altitude == missionPoint.altitude &&
            longitude == missionPoint.longitude &&
            latitude == missionPoint.latitude &&
            speedChecked == missionPoint.speedChecked &&
            pitch == missionPoint.pitch &&
            parsedHeading == missionPoint.parsedHeading &&
            assetId == missionPoint.assetId &&
            actions?.filterNotNull() == missionPoint.actions?.filterNotNull()
}

fun List<MissionPoint>?.isSame(route: List<MissionPoint>?): Boolean {
    if (this == null && route == null) return true
    // A null list against an empty one gives null against 0, so they differ.
    if (this?.size != route?.size) return false
    // Points are paired by position, so the same points in another order fail.
    this?.zip(route ?: emptyList())?.forEach {
        if (!it.first.isSame(it.second)) return false
    }
    return true
}
