/*
 * Runs MissionsLiteByIdsWork on the given ids inside a new coroutine in the caller's scope, with
 * the silent MissionsLiteByIdsExceptionHandler in its context, and suspends in join until that
 * coroutine completes, so result is read afterwards.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal class MissionsLiteByIdsLauncher(
    private val result: Ref.ObjectRef<List<MissionLite?>>,
    private val ids: List<String>,
    private val repository: AutoflyMissionsRepository,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scope
            .launch(MissionsLiteByIdsExceptionHandler(CoroutineExceptionHandler)) {
                MissionsLiteByIdsWork(result, ids, repository).invoke()
            }.join()
    }
}
