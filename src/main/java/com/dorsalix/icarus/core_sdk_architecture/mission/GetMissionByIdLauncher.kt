/*
 * Runs the database lookup of a mission by id in a coroutine launched from the given scope and
 * suspends until it ends, leaving any found value in result.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Get mission using getMissionByIdCoroutine and wait for it to finish
 */
internal suspend fun AutoflyMissionImportManager.launchGetMissionById(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Any?>,
    missionId: String
) {
    scope.launch(GetMissionByIdExceptionHandler(CoroutineExceptionHandler)) {
        getMissionByIdCoroutine(
            result = result,
            missionId
        )
    }.join()
}
