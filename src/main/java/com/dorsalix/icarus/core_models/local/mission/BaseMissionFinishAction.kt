/*
 * Finish actions with string values; unlike FinishAction, they carry no Gson name annotations.
 */
package com.dorsalix.icarus.core_models.local.mission

enum class BaseMissionFinishAction(val value: String) {
    NO_ACTION("noAction"),
    GO_HOME("goHome"),
    AUTO_LAND("autoLand"),
    GO_FIRST_WAYPOINT("goFirstWaypoint")
}
