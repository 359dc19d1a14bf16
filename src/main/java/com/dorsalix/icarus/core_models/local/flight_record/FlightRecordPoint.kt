/*
 * Holds one sampled moment of a flight: drone position and distances, heights, RTK and link state,
 * speeds, attitude, gimbal angles, GPS, battery readings, flight mode and optional sensor, stick,
 * inspection, geofence and conductor data. Gson reads and writes it as JSON, using the
 * @SerializedName keys where present and the Kotlin property name otherwise, so "flyTime", "pitch"
 * and "flightMode" keep their full names while timestamp becomes "time".
 */
package com.dorsalix.icarus.core_models.local.flight_record

import com.google.gson.annotations.SerializedName
import com.dorsalix.icarus.core_models.local.AutoflyFlightMode
import com.dorsalix.icarus.core_models.local.AutoflyLaserInfo
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyStickState
import com.dorsalix.icarus.core_models.local.AutoflyWindInfo
import com.dorsalix.icarus.core_models.local.FlightLogGeofenceState
import com.dorsalix.icarus.core_models.local.InspectionContext

/**
 * Properties with defaults are the optional parts of a point, null or zero/false when not given in
 * Kotlin code. Because some parameters have no default, the class has no no-arg constructor, so
 * Gson builds instances without calling it. A JSON record missing a key then yields null or zero
 * for that field, even for non-null types such as droneLocation or batteriesCapacity, rather than
 * the Kotlin default.
 */
data class FlightRecordPoint(
    /**
     * Timestamp of this flight point
     */
    @SerializedName("time")
    val timestamp: Long,

    /**
     * Flight duration
     */
    val flyTime: Long,

    // location

    @SerializedName("loc")
    val droneLocation: AutoflyLocationCoordinate2D,
    @SerializedName("gcs")
    val gcsLocation: AutoflyLocationCoordinate2D? = null,
    @SerializedName("home")
    val homeLocation: AutoflyLocationCoordinate2D? = null,
    @SerializedName("gcsDist")
    val gcsDistance: Float? = null,
    @SerializedName("homeDist")
    val homeDistance: Float? = null,
    @SerializedName("homeMaxDist")
    val homeMaxDistance: Float? = null,

    // height

    @SerializedName("h")
    val height: Float = 0f,
    @SerializedName("hRtk")
    val heightRtk: Float? = null,
    @SerializedName("hAsl")
    val heightAsl: Float? = null,
    @SerializedName("hWgs")
    val heightRtkWgs: Float? = null,

    // rtk, link and speed

    @SerializedName("rtk")
    val isRTKConnected: Boolean = false,
    @SerializedName("rtkOk")
    val isRTKHealthy: Boolean = false,
    @SerializedName("rtkSt")
    val rtkStatus: FlightRecordRtkStatus? = null,
    @SerializedName("airLinkQual")
    val airLinkQuality: Int? = null,
    @SerializedName("sx")
    val speedX: Float,
    @SerializedName("sy")
    val speedY: Float,
    @SerializedName("sz")
    val speedZ: Float,

    // attitude

    val pitch: Int,
    val roll: Int,
    val yaw: Int,

    // gimbal

    val gimYaw: Int? = null,
    val gimRoll: Int? = null,
    val gimPitch: Int? = null,

    @SerializedName("gpsCount")
    val gpsSatellitesCount: Int,

    @SerializedName("gpsQual")
    val gpsSignalQuality: Int,

    @SerializedName("batC")
    val batteriesCapacity: List<Int>,

    @SerializedName("batV")
    val batteriesVoltage: List<Int>,

    @SerializedName("batT")
    val batteriesTemperature: List<Float>,

    val flightMode: AutoflyFlightMode,

    @SerializedName("lrf")
    val lrfInfo: AutoflyLaserInfo? = null,

    @SerializedName("wind")
    val windInfo: AutoflyWindInfo? = null,

    val obstacles: FlightRecordObstacleInfo? = null,

    @SerializedName("lStick")
    val leftStick: AutoflyStickState? = null,

    @SerializedName("rStick")
    val rightStick: AutoflyStickState? = null,

    @SerializedName("inspectCtx")
    val inspectionContext: InspectionContext? = null,

    @SerializedName("geo")
    val geofencingState: FlightLogGeofenceState? = null,

    @SerializedName("cond")
    val conductor: ConductorFlightLog? = null,

    val action: Action? = null,
)
