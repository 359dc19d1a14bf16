/*
 * Launches a coroutine that passes the missions to SaveMissionsBody under a
 * SaveMissionsExceptionHandler, then suspends until that coroutine completes.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.Mission
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend inline fun CoroutineScope.saveWaypointMissionsSafeLaunch(
    repository: AutoflyMissionsRepository,
    missions: List<Any>,
): Unit = launch(SaveMissionsExceptionHandler(CoroutineExceptionHandler)) {
    // The cast does not check elements, so the caller must supply Mission objects.
    @Suppress("UNCHECKED_CAST")
    SaveMissionsBody(repository, missions as List<Mission>)(this)
}.join()
