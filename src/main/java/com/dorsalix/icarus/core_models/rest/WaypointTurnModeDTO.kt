/*
 * Lists the waypoint turn modes, each carrying the same wire string in its value field and in its
 * Gson name.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

enum class WaypointTurnModeDTO(val value: String) {
    /**
     * Gson reads and writes the annotation name, so keep it equal to value when adding or renaming
     * a mode.
     */
    @SerializedName("coordinateTurn")
    COORDINATE_TURN(value = "coordinateTurn"),

    @SerializedName("toPointAndStopWithDiscontinuityCurvature")
    TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE(value = "toPointAndStopWithDiscontinuityCurvature"),

    @SerializedName("toPointAndStopWithContinuityCurvature")
    TO_POINT_AND_STOP_WITH_CONTINUITY_CURVATURE(value = "toPointAndStopWithContinuityCurvature"),

    @SerializedName("toPointAndPassWithContinuityCurvature")
    TO_POINT_AND_PASS_WITH_CONTINUITY_CURVATURE(value = "toPointAndPassWithContinuityCurvature")
}
