/*
 * Saves a single mission through the manager's missionsDbUseCase by wrapping it in a one-element
 * list.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.Mission

internal class UploadResultSaver(
    private val manager: AutoflyMissionImportManager,
    private val mission: Mission
) {
    suspend fun save() {
        manager.missionsDbUseCase.saveMissions(listOf(mission))
    }
}
