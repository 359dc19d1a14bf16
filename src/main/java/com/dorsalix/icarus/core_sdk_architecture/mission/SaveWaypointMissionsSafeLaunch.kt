package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Suspends the caller until the launched save completes or fails.
 */
internal suspend inline fun CoroutineScope.saveWaypointMissionsSafeLaunch(
    repository: AutoflyMissionsRepository,
    missions: List<Any>,
): Unit = launch(SaveWaypointMissionsExceptionHandler) {
    saveWaypointMissionsBody(repository, missions)
}.join()
