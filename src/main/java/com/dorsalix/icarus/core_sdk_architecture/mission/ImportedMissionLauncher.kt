/*
 * Runs the imported-mission create call in a new coroutine of the given scope and suspends until
 * that coroutine completes, so result is read only after it has settled.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.Mission
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ImportedMissionLauncher(
    private val result: Ref.ObjectRef<Any?>,
    private val manager: AutoflyMissionImportManager,
    private val importedMission: Mission
) {
    suspend fun launch(scope: CoroutineScope) {
        scope.launch(ImportedMissionErrorHandler(CoroutineExceptionHandler.Key)) {
            // A fresh creator is built on each call, sharing the caller's result reference.
            ImportedMissionCreator(result, manager, importedMission).create()
        }.join()
    }
}
