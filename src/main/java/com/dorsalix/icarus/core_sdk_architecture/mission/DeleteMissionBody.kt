/*
 * Deletes the mission with the given id through missionsDbUseCase.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

internal suspend inline fun AutoflyMissionImportManager.deleteMissionBody(missionId: String) {
    missionsDbUseCase.deleteMission(missionId)
}
