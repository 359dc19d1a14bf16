/*
 * Builds the shared IoT action executor for DJI SDK v5. It hands the drone, movement, gimbal,
 * take-off, go-home, capture, mission config, geofence, obstacle avoidance and conductor autopilot
 * managers to BaseIotActionsExecutor, which holds the execution logic.
 */
package com.dorsalix.icarus.app_dji_v5.manager

import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyGimbalManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyGoHomeManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyObstacleAvoidanceManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyShootPhotoVideoManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyTakeOffManager
import com.dorsalix.icarus.core_sdk_architecture.BaseIotActionsExecutor
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutor
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyDynamicGeofenceManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.MovementManager

/**
 * The base arguments are positional. gimbalManager comes before movementManager there, unlike in
 * this list, and the seventh slot gets a literal null, so that base dependency is absent in this
 * build. Any new parameter has to be placed according to the base signature.
 */
class IotActionsExecutorV5(
    djiManager: AutoflyDJIManager,
    movementManager: MovementManager,
    gimbalManager: AutoflyGimbalManager,
    takeOffManager: AutoflyTakeOffManager,
    homeManager: AutoflyGoHomeManager,
    shootPhotoVideoManager: AutoflyShootPhotoVideoManager,
    missionConfigManager: AutoflyMissionConfigManager,
    dynamicGeofenceManager: AutoflyDynamicGeofenceManager,
    obstacleAvoidanceManager: AutoflyObstacleAvoidanceManager,
    conductorAutopilotExecutor: ConductorAutopilotExecutor
) : BaseIotActionsExecutor(
    djiManager,
    gimbalManager,
    movementManager,
    takeOffManager,
    homeManager,
    shootPhotoVideoManager,
    null,
    missionConfigManager,
    dynamicGeofenceManager,
    obstacleAvoidanceManager,
    conductorAutopilotExecutor
)
