/*
 * Abstract base for waypoint mission control. Subclasses supply the SDK-specific work of loading,
 * starting, stopping, pausing, resuming and tracking status, while the base keeps the callback
 * listener, the mission flags and the shared config logic. Callers run init to register status
 * listening and onDestroy to remove it. Progress and outcomes are reported through the nullable
 * listener. Transition speed updates go through the mission config manager, so later reads of
 * localMissionConfig see them.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.extensions.speedByDistanceTo
import com.dorsalix.icarus.core_models.local.BaseMissionState
import com.dorsalix.icarus.core_models.local.mission.AutoflyMissionAPI
import com.dorsalix.icarus.core_models.local.mission.LocalMissionConfig
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.CoreConfig

abstract class AutoflyBaseWaypointManager(
    private val djiManager: AutoflyDJIManager,
    private val missionConfigManager: AutoflyMissionConfigManager
) : BaseManager() {

    /**
     * Callback set for mission lifecycle, upload state, execution progress and per-action events.
     */
    interface WaypointManagerCallbackListener {
        fun onMissionStarted()

        fun onMissionStopped()

        fun onMissionPaused()

        fun onMissionResumed()

        fun onMissionFinished(error: Throwable?)

        fun onUploadStateChange(state: BaseMissionState)

        fun onExecutionUpdate(
            currentState: String,
            currentPoint: Int?,
            totalPoints: Int?,
            currentPointReached: Boolean?
        )

        fun onActionStarted(action: MissionActionWithParam)

        fun onActionFinished(action: MissionActionWithParam, nextAction: MissionActionWithParam?)

        fun onError(error: String)
    }

    var waypointManagerCallbackListener: WaypointManagerCallbackListener? = null

    protected var originallySelectedMission: Mission? = null

    protected var isStartingMission = false
    var isRestartingMission = false

    protected var isListenersInit = false

    /**
     * Removes any status listener before adding one, so each call to init goes through removal
     * first.
     */
    fun init() {
        removeStatusListener()
        addStatusListener()
    }

    fun onDestroy() {
        removeStatusListener()
    }

    /**
     * Read through on each access, so it always reflects the manager's current config.
     */
    protected val localMissionConfig: LocalMissionConfig get() = missionConfigManager.missionConfig

    abstract val defaultMissionAPI: AutoflyMissionAPI?

    abstract val availableAPIs: List<AutoflyMissionAPI>?

    abstract fun removeStatusListener()

    abstract fun addStatusListener()

    abstract suspend fun loadMissionToSDK(mission: Mission, folderName: String): String?

    abstract fun clearMission()

    abstract suspend fun startMission(): String?

    abstract suspend fun stopMission(): String?

    abstract suspend fun pauseMission(): String?

    abstract suspend fun resumeMission(): String?

    // With autostart, sets the transition speed from the aircraft's distance to the first point.
    protected fun updateTransitionSpeed(firstMissionPoint: MissionPoint) {
        // Without autostart, the method returns and the config stays as it is.
        if (CoreConfig.isAutostart.not()) return

        // Any failure in reading the location, computing the speed or saving the config is caught
        // and discarded, which leaves the old config in place.
        runCatching {
            val distanceFromAircraft = djiManager.aircraftLocation3D
            val speed = distanceFromAircraft.speedByDistanceTo(firstMissionPoint)

            // Copies the current config so that only transitionalSpeed differs.
            val newConfig = localMissionConfig.copy(transitionalSpeed = speed)

            missionConfigManager.updateConfig(newConfig)
        }
    }

    abstract fun getWaypointMissionOperatorState(): BaseMissionState
}
