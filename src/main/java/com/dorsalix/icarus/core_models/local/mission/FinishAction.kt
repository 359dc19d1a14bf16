/*
 * Mission finish actions; Gson names each constant by the same string as value.
 */
package com.dorsalix.icarus.core_models.local.mission

import com.google.gson.annotations.SerializedName

enum class FinishAction(val value: String) {
    @SerializedName("goHome")
    GO_HOME("goHome"),
    @SerializedName("autoLand")
    AUTO_LAND("autoLand"),
    /**
     * The string gotoFirstWaypoint differs from BaseMissionFinishAction's goFirstWaypoint.
     */
    @SerializedName("gotoFirstWaypoint")
    GO_TO_FIRST_WAYPOINT("gotoFirstWaypoint"),
    @SerializedName("noAction")
    NO_ACTION("noAction")
}
