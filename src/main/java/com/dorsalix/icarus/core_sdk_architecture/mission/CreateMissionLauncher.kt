/*
 * Runs the create-mission call in a coroutine launched from the given scope and suspends until it
 * ends, so the caller reads the response from result afterwards.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.Mission
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Create mission, uses [AutoflyMissionImportManager.createMissionCoroutine] and waits for it to finish
 */
internal suspend fun AutoflyMissionImportManager.launchCreateMission(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Any?>,
    it: Mission
) {
    // join does not rethrow the job's failure, so if the request throws, result keeps whatever
    // value it held before.
    scope.launch(CreateMissionExceptionHandler(CoroutineExceptionHandler)) {
        createMissionCoroutine(
            result, it
        )
    }.join()
}
