/*
 * Gives the upload a short settle time, then reads the shared missionStatus and
 * startOnReadyToExecute fields, so changes made during the wait decide the outcome.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.BaseMissionState

import kotlinx.coroutines.delay

import timber.log.Timber

/**
 * Waits 1 second, then starts the mission if it is ready to execute and
 * should start on ready; otherwise reports the upload as failed.
 */
internal suspend fun AutoflyBaseMissionsManager.startMissionAfterUploadDelay() {
    Timber.tag(AutoflyBaseMissionsManager.TAG)
        .i("onUploadStateChange wait for 1 sec and try starting")
    // If the coroutine is cancelled during this delay, neither branch below runs.
    delay(1000)
    Timber.tag(AutoflyBaseMissionsManager.TAG)
        .i("onUploadStateChange after 1 sec status = ${missionStatus.status.name}; startOnReadyToExecute = $startOnReadyToExecute")
    // Both conditions must hold to start: for example, READY_TO_EXECUTE with startOnReadyToExecute
    // false still takes the failure branch.
    if ((missionStatus.status != BaseMissionState.READY_TO_EXECUTE) || !startOnReadyToExecute) {
        Timber.tag(AutoflyBaseMissionsManager.TAG)
            .i("onUploadStateChange after 1 sec call callback with false result")
        // The event's mission id is null when no mission is selected.
        eventsManager.provideEvent(
            AutoflyEvent.MissionUploadFailed(
                missionStatus.selectedMission?.id,
                "not_ready_to_execute"
            )
        )
    } else {
        Timber.tag(AutoflyBaseMissionsManager.TAG)
            .i("onUploadStateChange after 1 sec start mission")
        startMissionSuspend()
    }
}
