/*
 * Lists the five heading modes, each paired with a fixed string value.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

enum class WaypointHeadingMode(val value: String) {
    FOLLOW_WAYLINE("followWayline"),
    MANUALLY("manually"),
    SMOOTH_TRANSITION("smoothTransition"),
    FIXED("fixed"),
    TOWARD_POI("towardPOI")
}
