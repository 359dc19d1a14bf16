/*
 * Holds a mission state and an optional selected mission, and derives flags from them: some
 * compare the state to a single value, others ask the state itself.
 */
package com.dorsalix.icarus.core_models.local

import com.dorsalix.icarus.core_models.rest.Mission

/**
 * With the defaults (UNKNOWN, no mission), every flag that compares the state to one value is
 * false.
 */
data class MissionStatus(
    val status: BaseMissionState = BaseMissionState.UNKNOWN,
    val selectedMission: Mission? = null
) {
    val canStart: Boolean
        get() = status == BaseMissionState.READY_TO_EXECUTE
    val isStarted: Boolean
        get() = status.isStarted()
    val isUploading: Boolean
        get() = status.isUploading()
    /**
     * Makes the same check as canStart, so the two are always equal.
     */
    val isLoadedToSdk: Boolean
        get() = status == BaseMissionState.READY_TO_EXECUTE
    val isMissionSelected: Boolean
        get() = selectedMission != null
    val isPaused: Boolean
        get() = status == BaseMissionState.INTERRUPTED

    /**
     * Returns an empty string when no mission is selected.
     */
    fun getMissionName() = selectedMission?.missionName.orEmpty()

    fun isInProgress(): Boolean = status == BaseMissionState.EXECUTING

    val canBeMinimised: Boolean
        get() = status.isViewCanBeMinimised()
}
