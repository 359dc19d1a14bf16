/*
 * Loads the stored list of not-uploaded imported mission IDs in a new coroutine of the given scope
 * and waits for it, leaving the list in result.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NotUploadedMissionIdsLauncher(
    private val result: Ref.ObjectRef<List<String>>,
    private val manager: AutoflyMissionImportManager
) {
    suspend fun launch(scope: CoroutineScope) {
        scope.launch(NotUploadedMissionIdsErrorHandler(CoroutineExceptionHandler.Key)) {
            NotUploadedMissionIdsLoader(result, manager).load()
        }.join()
    }
}
