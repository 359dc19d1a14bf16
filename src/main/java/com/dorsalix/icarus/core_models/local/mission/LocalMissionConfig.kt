package com.dorsalix.icarus.core_models.local.mission

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.BaseMissionHeadingMode
import com.dorsalix.icarus.core_models.rest.WaypointTurnModeDTO

/**
 * In memory Data Class for holding all Mission Config Settings
 *
 * @property finishAction action executed after completing the mission. Default is NO_ACTION.
 * @property lostAction action executed when the signal is lost. Default is GO_BACK.
 * @property exitOnRCLost what will occur if the R/C signal is lost. Default is EXECUTE_LOST_ACTION.
 * @property startWaypointIndex Default 0. For Mission Restart Functionality.
 * @property transitionalSpeed Default 1. Defines the speed which the aircraft travels towards the first waypoint
 *                            from its current location. Only supported by mission API 3.
 * @property startOption Defines the starting option for the mission. The aircraft can start from the first waypoint,
 *                            from its last waypoint, or from its last location.
 *                            Alternatively, this is used to restart the mission.
 * @property folderName optional folder to search for mission file.
 * @property currentAPI the mission API in use.
 * @property availableAPIs list of available APIs that mission can use
 * @property headingMode selected heading mode
 * @property availableHeadingModes list of available heading mode
 * @property waypointsStopMode Defines how waypoints should handle stopping. Default is STOP_IF_ACTIONS_PRESENT.
 * @property noStopTurnMode defines how the waypoint will fly to the next waypoint PASS WITHOUT STOP
 * @property stopTurnMode defines how the waypoint will fly to the next waypoint STOP
 * @property customMessage optional param for error/abort custom message
 * @property isMissionRouteReversed flag that mission is going to be run in reverse order
 * @property isAutoCloseMissionViewOnStart whether the mission view closes when the mission starts. Default is true.
 */

data class LocalMissionConfig(
    val finishAction: BaseMissionFinishAction = BaseMissionFinishAction.NO_ACTION,
    val lostAction: ExecuteRCLostAction = ExecuteRCLostAction.GO_BACK,
    val exitOnRCLost: ExitOnRCLost = ExitOnRCLost.EXECUTE_LOST_ACTION,
    val startWaypointIndex: Int = 0,
    val startOption: MissionStartOption = MissionStartOption.FromFirstWaypoint,
    val transitionalSpeed: Float = 1f,
    val folderName: String? = null,
    val currentAPI: AutoflyMissionAPI = AutoflyMissionAPI.API3,
    val availableAPIs: List<AutoflyMissionAPI> = listOf(AutoflyMissionAPI.API3),
    val headingMode: BaseMissionHeadingMode = BaseMissionHeadingMode.WAYPOINT_CUSTOM,
    val availableHeadingModes: List<BaseMissionHeadingMode> = BaseMissionHeadingMode.values().toList(),
    val waypointsStopMode: AutoflyMissionWaypointsStopMode = AutoflyMissionWaypointsStopMode.STOP_IF_ACTIONS_PRESENT,
    val noStopTurnMode: WaypointTurnModeDTO = WaypointTurnModeDTO.TO_POINT_AND_PASS_WITH_CONTINUITY_CURVATURE,
    val stopTurnMode: WaypointTurnModeDTO = WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE,
    val customMessage: String? = null,
    val isMissionRouteReversed: Boolean = false,
    val isAutoCloseMissionViewOnStart: Boolean = true
) {

    /***********************************
     *****         CONFIGS         *****
     ***********************************/

    /**
     * Returns true if the Selected Mission API supports the Custom Flight Speed feature
     */
    val transitionalSpeedSupported: Boolean
        get() = currentAPI == AutoflyMissionAPI.API3

    /**
     * Returns true if more than one mission API is available to choose from.
     */
    val apiChangeSupported: Boolean
        get() = availableAPIs.size > 1

    /**
     * Returns the List of Available ExecuteRCLostAction that are Supported by the Selected Mission API.
     */
    val availableLostActions: List<ExecuteRCLostAction>
        get() = when (currentAPI) {
            // The when has no else branch, so adding an AutoflyMissionAPI constant fails to
            // compile here until it is handled. API1 and API2 offer only HOVER. This getter never
            // changes lostAction, so a config on these APIs can still hold the default GO_BACK,
            // which is not in this list.
            AutoflyMissionAPI.API1, AutoflyMissionAPI.API2 -> listOf(ExecuteRCLostAction.HOVER)
            // entries lists every constant in declaration order, so a new ExecuteRCLostAction
            // becomes available for API3 and MAVLINK without further changes.
            AutoflyMissionAPI.API3 -> ExecuteRCLostAction.entries
            AutoflyMissionAPI.MAVLINK -> ExecuteRCLostAction.entries
        }

    /**
     * Returns the List of available heading modes that are Supported by the Selected Mission API
     */
    @Suppress("SpellCheckingInspection")
    val availableHeadingMode: List<BaseMissionHeadingMode>
        get() = when (currentAPI) {
            // This list depends only on currentAPI and ignores the availableHeadingModes
            // constructor property, which defaults to every constant. WAYPOINT_CUSTOM and MANUAL
            // appear for every API, so the default headingMode is always in the result.
            AutoflyMissionAPI.API1 -> listOf(
                BaseMissionHeadingMode.WAYPOINT_CUSTOM,
                BaseMissionHeadingMode.AUTO,
                BaseMissionHeadingMode.MANUAL,
                BaseMissionHeadingMode.USING_INITIAL_DIRECTION,
            )
            // Compared with API1, API2 drops USING_INITIAL_DIRECTION and adds SMOOTH_TRANSITION
            // and FIXED.
            AutoflyMissionAPI.API2 -> listOf(
                BaseMissionHeadingMode.WAYPOINT_CUSTOM,
                BaseMissionHeadingMode.AUTO,
                BaseMissionHeadingMode.MANUAL,
                BaseMissionHeadingMode.SMOOTH_TRANSITION,
                BaseMissionHeadingMode.FIXED,
            )
            // Compared with API2, API3 drops AUTO and adds FOLLOW_WAYLINE. AUTO and
            // USING_INITIAL_DIRECTION are therefore unavailable from API3 onward.
            AutoflyMissionAPI.API3 -> listOf(
                BaseMissionHeadingMode.WAYPOINT_CUSTOM,
                BaseMissionHeadingMode.MANUAL,
                BaseMissionHeadingMode.SMOOTH_TRANSITION,
                BaseMissionHeadingMode.FOLLOW_WAYLINE,
                BaseMissionHeadingMode.FIXED,
            )
            // MAVLINK returns the same five modes in the same order as API3. Editing one list does
            // not update the other.
            AutoflyMissionAPI.MAVLINK -> listOf(
                BaseMissionHeadingMode.WAYPOINT_CUSTOM,
                BaseMissionHeadingMode.MANUAL,
                BaseMissionHeadingMode.SMOOTH_TRANSITION,
                BaseMissionHeadingMode.FOLLOW_WAYLINE,
                BaseMissionHeadingMode.FIXED,
            )
        }

    /**
     * Custom mission folder names are not supported.
     */
    val folderNameSupported: Boolean
        get() = false

    /**
     * Returns the waypoint index specified by the start option {@link #startOption}.
     *
     * When mission is starting FromFirstWaypoint then the value that is stored
     * inside this class serves as the starting index.
     */
    val startOptionWaypointIndex: Int
        get() = when (val option = startOption) {
            //this class stored value is reliable here
            is MissionStartOption.FromFirstWaypoint -> startWaypointIndex
            is MissionStartOption.FromLastLocation -> option.waypointIndexAfter
            is MissionStartOption.FromLastWaypoint -> option.waypointIndex
        }

    /**
     * When mission is starting from:
     * FromFirstWaypoint we will use the value that the user has selected for the mission
     * via {@link #isMissionRouteReversed}.
     *
     * Otherwise if FromLastWaypoint or FromLastLocation
     * we will use the reversed value that is stored in the start option.
     */
    val startOptionRouteReversed: Boolean
        get() = when (val option = startOption) {
            //as default use what user selected
            is MissionStartOption.FromFirstWaypoint -> isMissionRouteReversed
            //otherwise use route reversed that is stored in the start option
            is MissionStartOption.FromLastLocation -> option.isReversed
            is MissionStartOption.FromLastWaypoint -> option.isReversed
        }

    /**
     * Only FromLastLocation carries a location. FromFirstWaypoint and FromLastWaypoint give null
     * because they start at a waypoint index. The else branch means a new start option type also
     * gives null, without a compile error.
     */
    val startOptionMissionLocation: AutoflyLocationCoordinate2D?
        get() = when (val option = startOption) {
            is MissionStartOption.FromLastLocation -> option.location
            else -> null
        }

}
