/*
 * Gathers aircraft, mission and go-home state from four injected managers behind the
 * TaskGeofenceDataProvider interface. Each getter re-reads its manager on every access, so callers
 * see current values and nothing is cached here. Suspend commands pass straight through to the
 * managers. The distance-limit setter switches the limit on or off before writing its value, and
 * rethrows any failure to its caller.
 */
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
     * An unknown flying state (null) counts as not flying.
     */
    override val isFlying get() = djiManager.isFlying().isFlying ?: false

    override val isManualTaskActive: Boolean
        get() {
        return missionUIManager.uiState.flightPathState.inProgress
    }

    override val missionStatus: BaseMissionState?
        get() {
        return missionStatusManager.missionStatus.status
    }

    override val isMissionRestarting: Boolean
        get() {
        return missionUIManager.uiState.isRestartingMission
    }

    override val aircraftLocation2D: AutoflyLocationCoordinate2D?
        get() {
        return djiManager.aircraftLocation3D?.asAutoflyLocation2D()
    }

    override val homeLocation: AutoflyLocationCoordinate2D?
        get() {
        return djiManager.homeLocation
    }

    override val maxHomeDistance: Int?
        get() {
        return djiManager.aircraftLimitDataFlow.value?.distanceLimit
    }

    override val maxHomeDistanceEnabled: Boolean
        get() {
        // Missing limit data reads as disabled rather than null.
        return djiManager.aircraftLimitDataFlow.value?.distanceLimitEnabled == true
    }

    override val failSafeAction: AutoflyFailsafeAction?
        get() {
        // When no failsafe action has been reported yet, GO_HOME is assumed, so this getter
        // returns null only if the flow cannot supply a value at all.
        return djiManager.failsafeActionFlow.value ?: AutoflyFailsafeAction.GO_HOME
    }

    override val isRTHFlow: StateFlow<Boolean>
        get() {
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
        // Failures while applying the distance limit are rethrown to the caller.
        var failure: Throwable? = null
        // The handler stores the child's exception instead of letting it escape. Under
        // supervisorScope, a failed child does not cancel the scope.
        val handler = CoroutineExceptionHandler { _, throwable ->
            failure = throwable
        }
        supervisorScope {
            launch(handler) {
                // If enabling fails, setMaxDistance is skipped. The Double is truncated, so 150.9
                // becomes 150.
                djiManager.setMaxDistanceEnabled(isEnabled)
                djiManager.setMaxDistance(maxDistance.toInt())
            }.join()
        }
        // The failure is rethrown only after join has returned, so callers see it after the
        // launched work has finished.
        failure?.let { throw it }
    }
}
