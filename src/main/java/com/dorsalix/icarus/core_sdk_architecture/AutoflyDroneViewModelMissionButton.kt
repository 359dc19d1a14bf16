/*
 * Builds the mission button state for a company by passing the mission inputs straight to
 * buildMissionButtonState.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.extensions.useTasks
import com.dorsalix.icarus.core_models.local.MissionButtonState
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.core_models.rest.Company
import com.dorsalix.icarus.core_models.rest.FlightTask

/**
 * Only company.useTasks() reaches the builder, so other company fields can't change the result; a
 * null comes straight from buildMissionButtonState.
 */
fun AutoflyDroneViewModel.buildMissionButtonStateForCompany(
    missionStatus: MissionStatus,
    currentTask: FlightTask,
    missionUIState: MissionUIState,
    company: Company,
    uiState: AutoflyUIState
): MissionButtonState? = buildMissionButtonState(
    missionStatus,
    currentTask,
    missionUIState,
    company.useTasks(),
    uiState
)
