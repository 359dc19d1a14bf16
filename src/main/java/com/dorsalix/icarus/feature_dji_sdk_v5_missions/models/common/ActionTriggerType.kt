/*
 * Lists the trigger kinds, and each value is the exact string written to and matched from
 * wpml:actionTriggerType.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

enum class ActionTriggerType(val value: String) {
    REACH_POINT("reachPoint"),
    MULTIPLE_TIMING("multipleTiming"),
    MULTIPLE_DISTANCE("multipleDistance"),
    BETWEEN_ADJACENT_POINTS("betweenAdjacentPoints"),
}
