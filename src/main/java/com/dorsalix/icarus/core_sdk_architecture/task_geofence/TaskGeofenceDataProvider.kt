package com.dorsalix.icarus.core_sdk_architecture.task_geofence

import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.BaseMissionState

import kotlinx.coroutines.flow.StateFlow

/**
 * Aircraft state and SDK settings that the task geofence reads and changes. Setters and RTH calls
 * suspend, so they must run in a coroutine. Nullable properties may be null, and callers must
 * handle that. maxHomeDistance is read as an Int, while setMaxDistanceSDK takes a Double.
 */
interface TaskGeofenceDataProvider {
    /**
     * Current aircraft flying status.
     */
    val isFlying: Boolean

    /**
     * Current aircraft horizontal location.
     */
    val aircraftLocation2D: AutoflyLocationCoordinate2D?

    /**
     * Home location reported by SDK.
     */
    val homeLocation: AutoflyLocationCoordinate2D?

    /**
     * Sets home location used by SDK.
     */
    suspend fun setHomeLocation(location: AutoflyLocationCoordinate2D)

    /**
     * Maximum distance from home location.
     */
    val maxHomeDistance: Int?

    /**
     * Whether SDK max-distance setting is enabled.
     */
    val maxHomeDistanceEnabled: Boolean

    /**
     * Configures max-distance setting in SDK.
     */
    suspend fun setMaxDistanceSDK(isEnabled: Boolean, maxDistance: Double)

    /**
     * Current fail-safe action configured in SDK.
     */
    val failSafeAction: AutoflyFailsafeAction?

    /**
     * Configures fail-safe action in SDK.
     */
    suspend fun setFailsafeAction(action: AutoflyFailsafeAction)

    /**
     * Requests RTH.
     */
    suspend fun performRTH()

    /**
     * Cancels currently activated RTH.
     */
    suspend fun cancelRTH()

    /**
     * Current RTH state.
     */
    val isRTHFlow: StateFlow<Boolean>

    /**
     * Whether manual task is currently running.
     */
    val isManualTaskActive: Boolean

    /**
     * Current mission status.
     */
    val missionStatus: BaseMissionState?

    /**
     * Whether the mission is currently restarting.
     */
    val isMissionRestarting: Boolean
}
