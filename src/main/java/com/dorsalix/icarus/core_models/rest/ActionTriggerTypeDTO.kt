/*
 * Lists the ways an action can be triggered, each carrying its JSON string in value.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

enum class ActionTriggerTypeDTO(val value: String) {
    @SerializedName("reachPoint")
    REACH_POINT("reachPoint"),

    @SerializedName("multipleTiming")
    MULTIPLE_TIMING("multipleTiming"),

    @SerializedName("multipleDistance")
    MULTIPLE_DISTANCE("multipleDistance"),

    @SerializedName("betweenAdjacentPoints")
    BETWEEN_ADJACENT_POINTS("betweenAdjacentPoints")
}
