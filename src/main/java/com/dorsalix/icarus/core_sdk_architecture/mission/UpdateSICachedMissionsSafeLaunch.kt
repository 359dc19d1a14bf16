/*
 * Runs updateSICachedMissionsBody in a launched coroutine whose exception handler writes to the
 * same result holder, then joins it, so the caller reads result only after that coroutine ends.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.Mission
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend inline fun CoroutineScope.updateSICachedMissionsSafeLaunch(
    result: Ref.ObjectRef<Unit?>,
    repository: AutoflyMissionsRepository,
    missions: List<Mission>,
): Unit = launch(UpdateSICachedMissionsExceptionHandler(
    result
)) {
    // Writes Unit to result only after both database calls return.
    updateSICachedMissionsBody(
        result, repository, missions
    )
}.join()
