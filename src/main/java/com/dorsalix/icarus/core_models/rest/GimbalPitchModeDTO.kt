/*
 * Lists two gimbal pitch modes, and each constant's value string matches its Gson serialized name.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

enum class GimbalPitchModeDTO(val value: String) {
    @SerializedName("manual")
    MANUAL("manual"),

    @SerializedName("usePointSetting")
    USE_POINT_SETTING("usePointSetting")
}
