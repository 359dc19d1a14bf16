/*
 * Reports perception-direction changes: the enable switch plus the brake and warning distances as
 * floats.
 */
package com.dorsalix.icarus.ui_common.pre_flight_check

interface PerceptionDirectionCallback {
    fun onEnableChanged(isEnabled: Boolean)
    fun onBrakeDistanceChange(brakeDistance: Float)
    fun onWarnDistanceChange(warnDistance: Float)
}
