/*
 * Laser reading whose Gson field names are short JSON keys such as "dist" and "loc"; every field
 * has a default, so an empty instance is UNKNOWN, disabled and all null.
 */
package com.dorsalix.icarus.core_models.local

import com.google.gson.annotations.SerializedName

data class AutoflyLaserInfo(
    @SerializedName("state")
    val measureState: AutoflyLaserMeasureState = AutoflyLaserMeasureState.UNKNOWN,

    @SerializedName("dist")
    val targetDistance: Float? = null,

    @SerializedName("loc")
    val targetLocation: AutoflyLocationCoordinate3D? = null,

    @SerializedName("pos2d")
    val targetScreenPosition: AutoflyPoint2D? = null,

    @SerializedName("isOn")
    val isEnabled: Boolean = false,

    @SerializedName("mode")
    val workMode: AutoflyLaserWorkMode = AutoflyLaserWorkMode.UNKNOWN

) {
    fun isValid() : Boolean {
        // isEnabled and workMode are not checked, so a reading still counts as valid when the
        // laser is off, as long as the other four fields are set.
        return measureState != AutoflyLaserMeasureState.UNKNOWN &&
                targetDistance != null &&
                targetLocation != null &&
                targetScreenPosition != null
    }

}
