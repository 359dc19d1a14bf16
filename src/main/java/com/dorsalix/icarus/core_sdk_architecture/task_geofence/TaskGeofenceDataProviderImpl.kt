package com.dorsalix.icarus.core_sdk_architecture.task_geofence

import com.dorsalix.icarus.core_common.asAutoflyLocation2D
import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.BaseMissionState
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyGoHomeManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.StateFlow

class TaskGeofenceDataProviderImpl(
    private val djiManager: AutoflyDJIManager,
    private val missionStatusManager: AutoflyMissionStatusManager,
    private val missionUIManager: AutoflyMissionUIManager,
    private val homeManager: AutoflyGoHomeManager
) : TaskGeofenceDataProvider {
    /**
     * An unknown flying state counts as not flying.
     */
    override fun isFlying() = djiManager.isFlying().isFlying ?: false

    override fun isManualTaskActive(): Boolean {
        return missionUIManager.uiState.flightPathState.inProgress
    }

    override fun getMissionStatus(): BaseMissionState {
        return missionStatusManager.missionStatus.status
    }

    override fun isMissionRestarting(): Boolean {
        return missionUIManager.uiState.isRestartingMission
    }

    override fun getAircraftLocation2D(): AutoflyLocationCoordinate2D {
        // Altitude is dropped and only latitude and longitude are returned.
        return djiManager.aircraftLocation3D.asAutoflyLocation2D()
    }

    override fun homeLocation: AutoflyLocationCoordinate2D? {
        return djiManager.homeLocation
    }

    override fun getMaxHomeDistance(): Int? {
        // This reads the flow's current snapshot and does not wait for fresh aircraft limits.
        return djiManager.aircraftLimitDataFlow.value.distanceLimit
    }

    override fun getMaxHomeDistanceEnabled(): Boolean {
        return djiManager.aircraftLimitDataFlow.value.distanceLimitEnabled
    }

    override fun getFailSafeAction(): AutoflyFailsafeAction {
        // When no failsafe action is known yet, GO_HOME is reported.
        return djiManager.failsafeActionFlow.value ?: AutoflyFailsafeAction.GO_HOME
    }

    override fun isRTHFlow(): StateFlow<Boolean?> {
        return djiManager.isGoingHomeFlow
    }

    override suspend fun setHomeLocation(location: AutoflyLocationCoordinate2D) {
        djiManager.setHomeLocation(location)
    }

    override suspend fun cancelRTH() {
        homeManager.cancelGoHome()
    }

    override suspend fun performRTH() {
        homeManager.goHome()
    }


    override suspend fun setFailsafeAction(action: AutoflyFailsafeAction) {
        djiManager.setFailsafeAction(action)
    }

    override suspend fun setMaxDistanceSDK(isEnabled: Boolean, maxDistance: Double) {
        // Failures while applying the distance limit are ignored.
        val handler = CoroutineExceptionHandler { _, _ ->
        }
        // A supervisor scope keeps the child's failure from cancelling the caller, so the handler
        // receives it instead.
        supervisorScope {
            // The limit value is only sent after the enabled flag succeeds. If the first call
            // throws, the second is skipped, and join returns without rethrowing.
            launch(handler) {
                djiManager.setMaxDistanceEnabled(isEnabled)
                // toInt truncates toward zero, so 499.9 becomes 499 and the limit never rounds up.
                djiManager.setMaxDistance(maxDistance.toInt())
            }.join()
        }
    }
}
