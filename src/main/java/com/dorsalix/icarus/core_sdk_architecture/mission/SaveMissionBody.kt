/*
 * Saves one mission by wrapping it in a single-element list for missionsDbUseCase.saveMissions.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.Mission

internal suspend inline fun AutoflyMissionImportManager.saveMissionBody(missionResult: Mission) {
    missionsDbUseCase.saveMissions(listOf(missionResult))
}
