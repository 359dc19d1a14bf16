/*
 * Turns a ConductorAutopilotState snapshot into a flat record meant for JSON, where each
 * property's short key comes from its @SerializedName annotation. The companion factory performs
 * the conversion: it checks visibility first, then copies the state into the constructor field by
 * field. Stop reason, focus value and focus distance are nullable and default to null, so a record
 * built without them still carries every other field.
 */
package com.dorsalix.icarus.core_models.local.flight_record

import com.google.gson.annotations.SerializedName
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState

/**
 * Compact Conductor autonomy record with abbreviated serialized keys.
 *
 * `from()` returns null when the Conductor is not visible, so callers can skip writing.
 */
data class ConductorFlightLog(
    @SerializedName("ph") val phase: String,
    @SerializedName("trk") val trackStatus: String,
    @SerializedName("why") val stopReason: String? = null,
    @SerializedName("eLat") val lateralErrorFraction: Float,
    @SerializedName("eHead") val headingErrorDeg: Float,
    @SerializedName("eDist") val standOffErrorM: Float,
    @SerializedName("tolDist") val standOffToleranceM: Float,
    @SerializedName("conf") val confidence: Float,
    @SerializedName("fwd") val forwardStick: Int,
    @SerializedName("lat") val lateralStick: Int,
    @SerializedName("yaw") val yawStick: Int,
    @SerializedName("vert") val verticalStick: Int,
    @SerializedName("cruise") val cruiseScale: Float,
    @SerializedName("vTgt") val targetSpeed: Float,
    @SerializedName("vGnd") val groundSpeed: Float,
    @SerializedName("dAlt") val altitudeDelta: Float,
    @SerializedName("corr") val correction: Float,
    @SerializedName("focus") val focusValue: Int? = null,
    @SerializedName("focusDist") val focusDistanceM: Float? = null,
    @SerializedName("photos") val photosTaken: Int,
    @SerializedName("photoInt") val photoIntervalM: Float,
) {
    companion object {
        /**
         * Each constructor argument is read from the matching state property. A new field
         * therefore has to be declared in the class, given a serialized key that no other property
         * uses, and mapped here; otherwise the build fails or the field keeps its default.
         */
        fun from(state: ConductorAutopilotState): ConductorFlightLog? {
            if (!state.isVisible) return null
            // Phase and stop reason are stored as their name strings, so renaming one of those
            // values changes what gets written. A null stop reason stays null rather than turning
            // into a string.
            return ConductorFlightLog(
                phase = state.phase.name,
                trackStatus = state.trackStatus,
                stopReason = state.stopReason?.name,
                lateralErrorFraction = state.lateralErrorFraction,
                headingErrorDeg = state.headingErrorDeg,
                standOffErrorM = state.standOffErrorM,
                standOffToleranceM = state.standOffToleranceM,
                confidence = state.confidence,
                forwardStick = state.forwardStick,
                lateralStick = state.lateralStick,
                yawStick = state.yawStick,
                verticalStick = state.verticalStick,
                cruiseScale = state.cruiseScale,
                targetSpeed = state.targetSpeed,
                groundSpeed = state.groundSpeed,
                altitudeDelta = state.altitudeDelta,
                correction = state.correction,
                focusValue = state.focusValue,
                focusDistanceM = state.focusDistanceM,
                photosTaken = state.photosTaken,
                photoIntervalM = state.photoIntervalM,
            )
        }
    }
}
