package com.dorsalix.icarus.core_common.telemetry

import com.dorsalix.icarus.core_models.local.AutoflyLaserMeasureState
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D

/**
 * Data class representing telemetry information from an aircraft.
 *
 * This class holds flight data including speeds, distances,
 * location information and sensor readings.
 */
data class TelemetryData(
    /** Horizontal speed of the aircraft */
    var horizontalSpeed: Float = 0f,
    /** Vertical speed of the aircraft */
    var verticalSpeed: Float = 0f,
    /** Distance to the home point */
    var homeDistance: Float = 0f,
    /** Lateral distance from the remote controller, null if not available */
    var rcLateralDistance: Float? = null,
    /** Height relative to the home point */
    var homeHeight: Float = 0f,
    /** Coordinates of the home point */
    var homeLocationPoint: AutoflyLocationCoordinate2D? = null,
    /** Current location of the aircraft with altitude information */
    var aircraftLocationPoint: AutoflyLocationCoordinate3D? = null,
    /** Wind speed */
    var windSpeed: Int? = null,
    /** Wind direction */
    var windDirection: String? = null,
    /** Whether the aircraft is currently in flight */
    var isFlying: Boolean = false,
    /** Heading of the aircraft */
    var heading: Float? = null,
    /** Gimbal pitch angle */
    var gimbalPitch: Int? = null,
    /** Laser rangefinder distance */
    var lrfDistance: Float? = null,
    /** 3D location from the laser rangefinder measurement */
    var lrfLocation: AutoflyLocationCoordinate3D? = null,
    /** Current state of the laser rangefinder */
    val lrfState: AutoflyLaserMeasureState = AutoflyLaserMeasureState.UNKNOWN,
    /** Altitude above sea level */
    var aslAltitude: Double? = null,
    /** Current battery percentage */
    var batteryPercentage: Int? = null,
    /** Gimbal yaw angle */
    var gimbalYaw: Float? = null,
)
