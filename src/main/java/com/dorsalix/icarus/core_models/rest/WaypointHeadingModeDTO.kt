/*
 * Waypoint heading modes, each holding its wire string twice: Gson reads and writes the
 * SerializedName text, while value exposes the same string to other code, so the two must stay
 * equal.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

enum class WaypointHeadingModeDTO(val value: String) {
    @SerializedName("followWayline")
    FOLLOW_WAYLINE("followWayline"),
    @SerializedName("manually")
    MANUALLY("manually"),
    @SerializedName("smoothTransition")
    SMOOTH_TRANSITION("smoothTransition"),
    @SerializedName("fixed")
    FIXED("fixed"),
    @SerializedName("towardPOI")
    TOWARD_POI("towardPOI"),
}
