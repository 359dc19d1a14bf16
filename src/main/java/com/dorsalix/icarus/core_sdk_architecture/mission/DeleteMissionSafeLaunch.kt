/*
 * Deletes a mission inside a child coroutine that carries DeleteMissionErrorHandler.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend inline fun CoroutineScope.deleteMissionSafeLaunch(
    missionDomainUseCases: AutoflyMissionImportManager,
    missionId: String
) {
    // Waiting with join keeps the caller suspended until deleteMissionBody has finished.
    launch(
        DeleteMissionErrorHandler(CoroutineExceptionHandler)
    ) { missionDomainUseCases.deleteMissionBody(missionId) }.join()
}
