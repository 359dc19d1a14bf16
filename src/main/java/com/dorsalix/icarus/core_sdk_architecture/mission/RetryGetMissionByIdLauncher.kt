package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Retry getting the mission from the API and wait for the attempt to finish
 */
internal suspend fun AutoflyMissionImportManager.launchRetryGetMissionById(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Any?>,
    i: Int,
    missionId: String
) {
    // Because the handler runs before the job completes, the result is already null when join()
    // returns after a failure.
    scope.launch(RetryGetMissionByIdExceptionHandler(CoroutineExceptionHandler, result, i)) {
        retryGetMissionByIdCoroutine(
            result,
            missionId
        )
    }.join()
}
