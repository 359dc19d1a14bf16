package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.Point

/**
 * The element <Placemark> specifies the homogeneous properties of a waypoint,
 * including waypoint index, height, heading, turning, gimbal rotation, gimbal orientation and waypoint actions
 *
 * @param point Defines location of a point in the earth coordinate system, including latitude, longitude and height.
 * Length unit: m
 * Unit: double
 * @param index The index of the waypoint, counting from 0
 * @param ellipsoidHeight Waypoint ellipsoid height
 * Length unit: m
 * @param height Waypoint relative height
 * Length unit: m, parabolic
 * @param waypointSpeed Waypoint flight speed.
 * Speed unit: m/s
 * @param useGlobalHeadingParam Whether the waypoint is flown with a custom heading, which refers to the global heading
 * @param useGlobalTurnParam Whether the waypoint uses a custom heading method, which refers to the global heading method
 * @param useStraightLine Whether the waypoint flies in a straight line
 * @param gimbalPitchAngle Pitch angle of gimbal during waypoint flight
 * Angle unit: °
 */
data class TemplatePlacemark(
    val point: Point,
    val index: Int,
    val ellipsoidHeight: Double,
    val height: Double,
    val waypointSpeed: Float,
    val useGlobalHeadingParam: Boolean = false,
    val useGlobalTurnParam: Boolean = false,
    val useStraightLine: Boolean = true,
    val gimbalPitchAngle: Int? = null,
    val useGlobalSpeed: Boolean = false,
    val useGlobalHeight: Boolean = false,
)
