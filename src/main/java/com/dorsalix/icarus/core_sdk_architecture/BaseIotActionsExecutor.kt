/*
 * Routes incoming remote commands, each an action string with an untyped parameter, to the drone's
 * gimbal, movement, take-off, go-home, camera, obstacle-avoidance, mission-config and geofence
 * managers. Calls that suspend are launched as coroutines on defaultCoroutineScope, so
 * executeAction returns before that work completes. Failed take-off, landing and return-home
 * results are reported as the action string on iotErrorFlow. Lens commands and any unrecognised
 * action are re-emitted on executeActionFlow for a collector elsewhere to handle. Downward
 * movement is checked against the dynamic geofence before it reaches the movement manager.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMode
import com.dorsalix.icarus.core_models.local.IotActionWithParam
import com.dorsalix.icarus.core_models.local.ParallelMovements
import com.dorsalix.icarus.core_models.local.VirtualStickData
import com.dorsalix.icarus.core_models.local.mission.BaseMissionFinishAction
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleAvoidanceType
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutor
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyDynamicGeofenceManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import timber.log.Timber

/**
 * Most managers are nullable, and a null manager turns its commands into no-ops, except for
 * take-off, landing and go-home, where a null manager counts as failure.
 */
open class BaseIotActionsExecutor(
    private val djiManager: AutoflyDJIManager,
    private val gimbalManager: AutoflyGimbalManager?,
    private val movementManager: AutoflyMovementManager?,
    private val takeOffManager: AutoflyTakeOffManager?,
    private val homeManager: AutoflyGoHomeManager?,
    private val shootPhotoVideoManager: AutoflyShootPhotoVideoManager?,
    private val autostartExecutor: AutostartExecutor? = null,
    private val missionConfigManager: AutoflyMissionConfigManager,
    private val dynamicGeofenceManager: AutoflyDynamicGeofenceManager,
    private val obstacleAvoidanceManager: AutoflyObstacleAvoidanceManager?,
    private val conductorAutopilotExecutor: ConductorAutopilotExecutor? = null,
) : BaseManager() {

    /**
     * With replay 0 and a one-slot extra buffer, tryEmit never suspends. Emissions made while
     * nothing is collecting are lost, and when a collector lags and the slot is full, tryEmit
     * returns false and the action is dropped.
     */
    private val _executeActionFlow = MutableSharedFlow<IotActionWithParam>(
        replay = 0, extraBufferCapacity = 1
    )
    val executeActionFlow: SharedFlow<IotActionWithParam> = _executeActionFlow.asSharedFlow()

    /**
     * A buffered Channel exposed through receiveAsFlow hands each error to only one collector, and
     * send suspends once the buffer is full rather than dropping messages.
     */
    private val _iotErrorFlow = Channel<String>(capacity = Channel.BUFFERED)
    val iotErrorFlow: Flow<String> = _iotErrorFlow.receiveAsFlow()

    /**
     * Matching is by exact string. A parameter of the wrong type makes its branch return silently,
     * without emitting anything on iotErrorFlow.
     */
    open fun executeAction(actionWithParam: IotActionWithParam) {
        when (actionWithParam.action) {
            "set gimbal mode" -> {
                // The safe cast means a null or mismatched parameter ends the call before any
                // coroutine is launched.
                val param = (actionWithParam.param as? AutoflyGimbalMode) ?: return
                defaultCoroutineScope.launch {
                    gimbalManager?.setGimbalMode(param)
                }
            }

            "set manual focus" -> {
                // Ignored
            }

            "gimbal move actions" -> {
                // Only accepted when every element is a ParallelMovements
                val param = (actionWithParam.param as? List<*>)
                    ?.takeIf { list -> list.all { it is ParallelMovements } }
                    ?.map { it as ParallelMovements } ?: return
                // Unlike setGimbalMode, move runs directly on the caller's thread and is not
                // launched.
                gimbalManager?.move(param)
            }

            "gimbal center" -> {
                defaultCoroutineScope.launch {
                    gimbalManager?.resetGimbal()
                }
            }

            "move actions" -> {
                // Only accepted when every element is a ParallelMovements
                val param = (actionWithParam.param as? List<*>)
                    ?.takeIf { list -> list.all { it is ParallelMovements } }
                    ?.map { it as ParallelMovements } ?: return
                // Check if MOVE_DOWN is in the movement set
                if (param.contains(ParallelMovements.MOVE_DOWN)) {
                    // The check covers the whole command. For example, a list holding MOVE_DOWN
                    // together with other movements is dropped entirely while canMoveDown is
                    // false, not reduced to its non-downward part.
                    if (!dynamicGeofenceManager.canMoveDown)  {
                        Timber.tag("IioVMTest").d("Cannot move down due to geofence limits")
                        return
                    }
                }
                // onExternalMovementCommand is reached only after the geofence check passes, so a
                // blocked command does not notify the conductor.
                Timber.tag("IioVMTest").d("Executing move actions: $param")
                // Mark external movement command
                conductorAutopilotExecutor?.onExternalMovementCommand()
                movementManager?.move(param)
            }

            "move" -> {
                // The list must hold at least four Ints. An empty list throws at param[0], and a
                // list of one to three Ints throws while building VirtualStickData; the catch
                // swallows both cases.
                try {
                    // Only accepted when every element is an Int
                    val param = (actionWithParam.param as? List<*>)
                        ?.takeIf { list -> list.all { it is Int } }
                        ?.map { it as Int } ?: return
                    // If moving down (first value < 0), check dynamic geofence
                    if (param[0] < 0) {
                        // For example, [-10, 5, 0, 20] has param[0] = -10, so it is checked here.
                        // If allowed, it becomes VirtualStickData(5, -10, 20, 0), because the
                        // indices are reordered as 1, 0, 3, 2.
                        if (!dynamicGeofenceManager.canMoveDown) {
                            Timber.tag("IioVMTest").d("Cannot move down due to geofence limits")
                            return
                        }
                    }
                    Timber.tag("IioVMTest").d("Executing joystick move: $param")
                    // Mark external movement command
                    conductorAutopilotExecutor?.onExternalMovementCommand()
                    movementManager?.move(
                        VirtualStickData(
                            param[1],
                            param[0],
                            param[3],
                            param[2],
                        )
                    )
                } catch (e: Throwable) {
                    // Failures are ignored
                }
            }

            "set exposure at" -> {
                // Ignored
            }

            "set focus at" -> {
                // Ignored
            }

            "set focus mode" -> {
                // Ignored
            }

            "drone take off" -> {
                defaultCoroutineScope.launch {
                    // A null takeOffManager yields false, so the "drone take off" error is still
                    // sent.
                    val status = takeOffManager?.takeOff() ?: false
                    if (!status) _iotErrorFlow.send("drone take off")
                }
            }

            "drone cancel landing" -> {
                defaultCoroutineScope.launch {
                    val status = takeOffManager?.cancelLanding() ?: false
                    // cancelArucoLand runs after cancelLanding returns, whatever its status.
                    autostartExecutor?.cancelArucoLand()
                    if (!status) _iotErrorFlow.send("drone cancel landing")
                }
            }

            "drone confirm landing" -> {
                defaultCoroutineScope.launch {
                    val status = takeOffManager?.confirmLanding() ?: false
                    if (!status) _iotErrorFlow.send("drone confirm landing")
                }
            }

            "drone cancel return home" -> {
                defaultCoroutineScope.launch {
                    // Only cancelGoHome's result decides the error. The cancelLanding overload
                    // with a lambda and cancelArucoLand are called afterwards, and their outcomes
                    // are not checked.
                    val status = homeManager?.cancelGoHome() ?: false
                    takeOffManager?.cancelLanding {}
                    autostartExecutor?.cancelArucoLand()
                    if (!status) _iotErrorFlow.send("drone cancel return home")
                }
            }

            "drone take picture" -> {
                defaultCoroutineScope.launch {
                    shootPhotoVideoManager?.shootSinglePhoto()
                }
            }

            "drone start recording video" -> {
                defaultCoroutineScope.launch {
                    shootPhotoVideoManager?.startRecordingVideo()
                }
            }

            "drone stop recording video" -> {
                defaultCoroutineScope.launch {
                    shootPhotoVideoManager?.stopRecordingVideo()
                }
            }

            "terminate flight" -> {
                defaultCoroutineScope.launch {
                    // djiManager is non-nullable, so this call is always made when the action
                    // arrives.
                    djiManager.terminateFlight()
                }
            }

            "drone change camera mode to photo" -> {
                defaultCoroutineScope.launch {
                    shootPhotoVideoManager?.setCameraModeSuspend(AutoflyCameraMode.SHOOT_PHOTO)
                }
            }

            "drone change camera mode to video recording" -> {
                defaultCoroutineScope.launch {
                    shootPhotoVideoManager?.setCameraModeSuspend(AutoflyCameraMode.RECORD_VIDEO)
                }
            }

            "obstacle avoid" -> {
                // The parameter is compared against three string values. Any other value,
                // including null, changes nothing and reports no error.
                when (actionWithParam.param) {
                    "disable" -> obstacleAvoidanceManager?.setObstacleAvoidanceType(
                        AutoflyObstacleAvoidanceType.DISABLED
                    )

                    "brake" -> obstacleAvoidanceManager?.setObstacleAvoidanceType(
                        AutoflyObstacleAvoidanceType.BRAKE
                    )

                    "bypass" -> obstacleAvoidanceManager?.setObstacleAvoidanceType(
                        AutoflyObstacleAvoidanceType.BYPASS
                    )
                }
            }

            "mission finish action" -> {
                try {
                    // The parameter replaces the first constructor argument in a data-class copy
                    // of the current config, and the other fields are kept.
                    val offlineMissionFinishInfoModel =
                        actionWithParam.param as? BaseMissionFinishAction ?: return
                    val missionConfig = missionConfigManager.missionConfig
                    // The current config is read and written back in two separate steps, with no
                    // lock around them.
                    missionConfigManager.updateConfig(
                        missionConfig.copy(offlineMissionFinishInfoModel),
                        true
                    )
                } catch (e: Throwable) {
                    // Failures are ignored
                }
            }

            "change dynamic geofence on" -> {
                Timber.tag("IioVMTest").d("Enabling dynamic geofence")
                dynamicGeofenceManager.setEnabled(true)
            }

            "change dynamic geofence off" -> {
                Timber.tag("IioVMTest").d("Disabling dynamic geofence")
                dynamicGeofenceManager.setEnabled(false)
            }

            "change dynamic geofence minHeight" -> {
                Timber.tag("IioVMTest").d("Setting dynamic geofence min height")
                // Any Number subtype is accepted, so an Int 15 and a Double 15.0 both become 15.0.
                val minHeight = actionWithParam.param as? Number ?: return
                val heightValue = minHeight.toDouble()
                Timber.tag("IioVMTest").d("Setting dynamic geofence min height to $heightValue")
                dynamicGeofenceManager.setMinHeight(heightValue)
            }

            "lens zoom" -> {
                // Lens and camera-source commands are not handled here. They are rewritten into a
                // generic "lens" action and re-emitted on executeActionFlow, subject to the same
                // dropping rules as every other tryEmit.
                _executeActionFlow.tryEmit(
                    IotActionWithParam(
                        "lens",
                        AutoflyCameraVideoStreamSource.ZOOM
                    )
                )
            }

            "lens wide" -> {
                _executeActionFlow.tryEmit(
                    IotActionWithParam(
                        "lens",
                        AutoflyCameraVideoStreamSource.WIDE
                    )
                )
            }

            "drone change camera mode to ir" -> {
                _executeActionFlow.tryEmit(
                    IotActionWithParam(
                        "lens",
                        AutoflyCameraVideoStreamSource.INFRARED_THERMAL
                    )
                )
            }

            "drone change camera mode to visual" -> {
                // "visual" maps to ZOOM, the same source as "lens zoom".
                _executeActionFlow.tryEmit(
                    IotActionWithParam(
                        "lens",
                        AutoflyCameraVideoStreamSource.ZOOM
                    )
                )
            }

            "lens thermal" -> {
                // "lens thermal" and "drone change camera mode to ir" emit the same
                // INFRARED_THERMAL source.
                _executeActionFlow.tryEmit(
                    IotActionWithParam(
                        "lens",
                        AutoflyCameraVideoStreamSource.INFRARED_THERMAL
                    )
                )
            }

            else -> {
                // Unmatched actions are forwarded unchanged. The tryEmit result is ignored, so a
                // full buffer or an absent collector loses the action without any report.
                _executeActionFlow.tryEmit(actionWithParam)
            }
        }
    }
}
