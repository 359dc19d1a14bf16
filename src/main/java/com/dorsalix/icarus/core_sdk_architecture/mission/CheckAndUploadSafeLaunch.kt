/*
 * Runs checkAndUploadBody in a child coroutine that carries CheckAndUploadErrorHandler.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend inline fun CoroutineScope.checkAndUploadSafeLaunch(
    missionDomainUseCases: AutoflyMissionImportManager
) {
    // join suspends the caller until the child completes, so the check is finished on return.
    launch(
        CheckAndUploadErrorHandler(CoroutineExceptionHandler)
    ) { missionDomainUseCases.checkAndUploadBody() }.join()
}
