/*
 * Saves a single mission through saveMissionBody in a child coroutine that carries
 * SaveMissionErrorHandler.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.Mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend inline fun CoroutineScope.saveMissionSafeLaunch(
    missionDomainUseCases: AutoflyMissionImportManager,
    missionResult: Mission
) {
    // The trailing join makes the caller wait for the save to complete before this function
    // returns.
    launch(
        SaveMissionErrorHandler(CoroutineExceptionHandler)
    ) { missionDomainUseCases.saveMissionBody(missionResult) }.join()
}
