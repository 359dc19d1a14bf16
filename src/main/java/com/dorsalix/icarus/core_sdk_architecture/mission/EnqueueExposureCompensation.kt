/*
 * Applies the exposure compensation of one mission action after an earlier job completes, records
 * the action in history, and reports a command failure when the setting was not applied.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.MissionActionWithParam

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job

import timber.log.Timber

internal suspend fun AutoflyBaseMissionsManager.enqueueExposureCompensation(
    previous: Job?,
    action: MissionActionWithParam
) {
    // Waiting here makes chained calls apply their settings in order; a null job means there is no
    // wait.
    previous?.join()

    val applied = runCatching {
        val exposureCompensation = action.exposureCompensationParam

        if (exposureCompensation != null) {
            applyExposureCompensation(exposureCompensation)
        } else {
            // An action without an exposure compensation parameter counts as not applied.
            false
        }
    }.getOrElse { throwable ->
        if (throwable is CancellationException) throw throwable
        // Other errors count as not applied; cancellation is rethrown above so the coroutine still
        // stops.
        false
    }

    // History is recorded whether or not the setting was applied, as a started action (it is
    // never recorded when it finishes).
    statusManager.addMissionActionToHistory(
        action = action,
        isStarted = true
    )

    if (applied.not()) {
        Timber.tag(AutoflyBaseMissionsManager.TAG)
            .w("exposure compensation not applied: ${action.param}")
        reportCommandFailure(
            command = "exposure_compensation",
            error = action.param?.toString()
        )
    }
}
