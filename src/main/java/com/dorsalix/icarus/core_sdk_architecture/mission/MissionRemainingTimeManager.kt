/*
 * Keeps a per-second countdown of the selected mission's execution time, driven by mission status
 * updates. init subscribes to the status flow, throttled with throttleLatest(500), and each status
 * starts or stops a single countdown job. destroy stops that job and cancels the shared scope, so
 * it belongs after init.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_common.extensions.durationInfo
import com.dorsalix.icarus.core_models.local.MissionStatus

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MissionRemainingTimeManager(
    private val missionStatusManager: AutoflyMissionStatusManager,
) : BaseManager() {

    private var remainingTimeJob: Job? = null

    /**
     * Seconds left, taken from executionTime; it reads 0 after a stop and null when the selected
     * mission gives no execution time.
     */
    var remainingMissionTime: Int? = null
        private set

    fun init() {
        missionStatusManager.missionStatusFlow
            .throttleLatest(500)
            .onEach(::handleStatusChangeRemainingTime)
            .catch { }
            .launchIn(defaultCoroutineScope)
    }

    fun destroy() {
        stopRemainingTimeJob()
        cancelDefaultScope()
    }

    private fun handleStatusChangeRemainingTime(status: MissionStatus) {
        if (!status.isStarted) {
            stopRemainingTimeJob()
        } else if (status.isStarted && (remainingTimeJob == null || (remainingTimeJob?.isActive != true && remainingMissionTime == null))) {
            startRemainingTimeJob()
        }
    }

    private fun startRemainingTimeJob() {
        // Cancels any earlier countdown so only one job ticks; this also resets the time to 0
        // before the launch overwrites it.
        stopRemainingTimeJob()
        remainingTimeJob = defaultCoroutineScope.launch(
            CoroutineExceptionHandler { _, _ ->
            },
        ) {
            missionStatusManager.missionStatus.selectedMission?.durationInfo()?.executionTime.also {
                remainingMissionTime = it?.toInt()
            }
            // With no execution time the job ends here, leaving the value null so the next started
            // status retries.
            remainingMissionTime ?: return@launch
            delay(1000)
            // count down once per second, only while the mission is actually in progress
            while (remainingMissionTime != null && remainingMissionTime!! > 0) {
                // Example: executionTime 3 gives 3, then 2, 1 and 0 over three in-progress ticks;
                // ticks while not in progress leave the value unchanged.
                if (missionStatusManager.missionStatus.isInProgress()) remainingMissionTime = remainingMissionTime?.minus(1)
                delay(1000)
            }
        }
    }

    private fun stopRemainingTimeJob() {
        remainingMissionTime = 0
        remainingTimeJob.cancelCoroutine()
        remainingTimeJob = null
    }
}
