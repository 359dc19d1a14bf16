/*
 * Lists the ways a mission can begin. Because the class is sealed, a when over these cases needs
 * no else branch.
 */
package com.dorsalix.icarus.core_models.local.mission

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

sealed class MissionStartOption {
    object FromFirstWaypoint: MissionStartOption()
    data class FromLastWaypoint(val waypointIndex: Int, val isReversed: Boolean):  MissionStartOption()
    /**
     * Holds a location together with the index of the waypoint after it.
     */
    data class FromLastLocation(val location: AutoflyLocationCoordinate2D, val waypointIndexAfter: Int, val isReversed: Boolean):  MissionStartOption()
}
