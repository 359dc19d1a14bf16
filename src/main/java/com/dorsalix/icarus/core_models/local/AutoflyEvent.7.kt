package com.dorsalix.icarus.core_models.local

import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionPoint

/**
 * Being sealed, every subtype is declared here, so an exhaustive when over AutoflyEvent stops
 * compiling until it handles any newly added case.
 */
sealed class AutoflyEvent {
    data class MissionCommandFailed(val command: String, val error: String?) : AutoflyEvent()

    data class MissionError(
        val missionId: String?,
        val error: String?,
        val isObstacleInterruption: Boolean
    ) : AutoflyEvent()

    /**
     * With the defaults, MissionFinished(mission) alone means a finish with no manual stop and no
     * error.
     */
    data class MissionFinished(
        val mission: Mission?,
        val hasStoppedManually: Boolean = false,
        val error: String? = null
    ) : AutoflyEvent()

    data class MissionListLoaded(val missionCount: Int) : AutoflyEvent()
    data class MissionPaused(val mission: Mission?) : AutoflyEvent()
    data class MissionRestartedFromWaypoint(val missionId: String?, val waypointIndex: Int) : AutoflyEvent()
    data class MissionPointReached(val index: Int, val point: MissionPoint) : AutoflyEvent()
    data class MissionGeofenceBlocked(val errorType: String) : AutoflyEvent()
    data class MissionAglTransformationFailed(val missionId: String?, val reason: String? = null) :
        AutoflyEvent()

    /**
     * A single shared instance with no payload, so every emission is equal.
     */
    object MetadataMappingCompleted : AutoflyEvent()
    data class MenuOpened(val source: String) : AutoflyEvent()
    data class MenuItemSelected(
        val path: String,
        val itemLabel: String,
        val itemId: String,
        val level: Int,
        val section: String,
        val isLeaf: Boolean,
        val value: String? = null
    ) : AutoflyEvent()
}
