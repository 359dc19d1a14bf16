/*
 * Two ways of flying to a wayline, which Gson reads and writes by each string value.
 */
package com.dorsalix.icarus.core_models.local.mission

import com.google.gson.annotations.SerializedName

enum class FlyToWaylineMode(val value: String) {
    @SerializedName("safely")
    SAFELY("safely"),

    @SerializedName("pointToPoint")
    POINT_TO_POINT("pointToPoint"),
}
