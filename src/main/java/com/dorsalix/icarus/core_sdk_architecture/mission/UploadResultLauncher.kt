/*
 * Saves one mission to the manager's database use case in a new coroutine of the given scope and
 * suspends until that coroutine completes.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.Mission
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UploadResultLauncher(
    private val manager: AutoflyMissionImportManager,
    private val mission: Mission
) {
    suspend fun launch(scope: CoroutineScope) {
        scope.launch(UploadResultErrorHandler(CoroutineExceptionHandler.Key)) {
            UploadResultSaver(manager, mission).save()
        }.join()
    }
}
