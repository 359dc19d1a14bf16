/*
 * Turns text commands from the IoT (MQTT) COMMANDS topic into drone, camera and stream actions,
 * and reports back on the MESSAGES topic. onCreate registers an IotManager listener whose command
 * callback calls executeCommand. executeCommand normalizes the text, checks it with
 * canExecuteCommand, then either hands an IotActionWithParam to BaseIotActionsExecutor or raises a
 * confirmation dialog that is also sent out as an IotMessage. The remote reply comes back as a
 * command such as "confirm_take_off" with a response flag, which runs the action and dismisses the
 * dialog. lifecycleObserver drives onCreate, onStart, onStop and onDestroy, and while started a
 * throttled loop keeps calling connectIfNeed.
 */
package com.dorsalix.icarus.core_sdk_architecture

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.dorsalix.icarus.core_common.ApiResource
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.message
import com.dorsalix.icarus.core_common.repeatingFlow
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_common.title
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.iotCommandErrorMessageRes
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyIotMqttQos
import com.dorsalix.icarus.core_models.local.ConfirmMessage
import com.dorsalix.icarus.core_models.local.IotActionWithParam
import com.dorsalix.icarus.core_models.local.IotCommand
import com.dorsalix.icarus.core_models.local.IotMessage
import com.dorsalix.icarus.core_models.local.IotSeverity
import com.dorsalix.icarus.core_models.local.ParallelMovements
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.aircraftMoveActions
import com.dorsalix.icarus.core_models.local.exposureOrFocusPointFromIot
import com.dorsalix.icarus.core_models.local.fpsFromIOT
import com.dorsalix.icarus.core_models.local.gimbalModeFromIOT
import com.dorsalix.icarus.core_models.local.gimbalMoveActions
import com.dorsalix.icarus.core_models.local.isLoadMissionCommand
import com.dorsalix.icarus.core_models.local.isMissionFinishActionCommand
import com.dorsalix.icarus.core_models.local.isMoveCommand
import com.dorsalix.icarus.core_models.local.isSetLensCommand
import com.dorsalix.icarus.core_models.local.lastSplitParam
import com.dorsalix.icarus.core_models.local.lastSplitParamDouble
import com.dorsalix.icarus.core_models.local.lensParam
import com.dorsalix.icarus.core_models.local.missionFinishAction
import com.dorsalix.icarus.core_models.local.moveJoystickParams
import com.dorsalix.icarus.core_models.local.resolutionFromIOT
import com.dorsalix.icarus.core_models.local.streamTypeFromIOT
import com.dorsalix.icarus.core_models.local.toAutoflyStreamSource
import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager
import com.dorsalix.icarus.feature_aws.AutoflyAWSConfig
import com.dorsalix.icarus.feature_aws.AutoflyIotStatus
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.IotManager
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

/**
 * Most collaborators are nullable. When one is absent its getters fall back to false or
 * NO_BROADCAST, and every executor call becomes a no-op through the safe call, so commands are
 * accepted but produce no action.
 */
class IotViewModel(
    private val context: Application,
    private val iotManager: IotManager,
    private val iotActionsExecutor: BaseIotActionsExecutor?,
    private val identityRepository: IdentityRepository,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val djiManager: AutoflyDJIManager?,
    private val holdManager: AutoflyHoldManager?,
    private val streamManager: AutoflyBaseStreamManager?,
    private val eventsManager: AutoflyEventsManager
) : BaseViewModel() {

    /**
     * Job of the reconnect loop. It is non-null only between startMonitoringIotConnection and
     * stopMonitoringIotConnection.
     */
    private var iotConnectionCheckJob: Job? = null
    /**
     * Built on first access. The IotManager connection status flow is exposed as LiveData and is
     * collected only while that LiveData has active observers.
     */
    val isIotConnected: LiveData<ApiResource<Boolean>> by lazy {
        iotManager.getIotConnectionStatus().asLiveData()
    }
    /**
     * Holds the listener registered in onCreate. It also serves as a marker: onDestroy nulls it,
     * and onStart uses that null to run onCreate again.
     */
    private var iotManagerIotListener: IotManager.IotListener? = null
    /**
     * Without an executor this is an empty flow, so collectors complete at once without receiving
     * any action.
     */
    val executeAction: Flow<IotActionWithParam>
        get() = iotActionsExecutor?.executeActionFlow ?: flowOf()

    /**
     * Returns false when there is no hold manager. The value feeds the remote-access check in
     * canExecuteCommand.
     */
    fun isHoldOn(): Boolean {
        return holdManager?.isHoldButtonOn() ?: false
    }

    /**
     * Returns false without a DJI manager. In that case canExecuteCommand rejects every command
     * that IotCommand says needs the drone.
     */
    fun isProductInit(): Boolean {
        return djiManager?.isProductInit() ?: false
    }

    /**
     * Does nothing when there is no hold manager.
     */
    fun setHoldButtonState(isOn: Boolean) {
        holdManager?.setHoldButtonState(isOn)
    }

    /**
     * Re-read from the device status on each access. A non-null value sends "drone take off"
     * through the warning dialog instead of the plain confirm dialog.
     */
    val takeOffWarning: String?
        get() = djiManager?.getAutoflyDeviceStatus()?.warningMessage

    /**
     * One-shot UI events. showConfirmDialog carries the full confirm prompts, and
     * toggleSimpleConfirmDialog carries the take-off warning. The warning dialog is also posted
     * null once its remote reply arrives.
     */
    val showConfirmDialog: SingleLiveEvent<ConfirmMessage> by lazy { SingleLiveEvent<ConfirmMessage>() }
    val toggleSimpleConfirmDialog: SingleLiveEvent<ConfirmMessage> by lazy { SingleLiveEvent<ConfirmMessage>() }
    /**
     * Pulsed true and then false by the private dismissConfirmDialog method.
     */
    val dismissConfirmDialog: SingleLiveEvent<Boolean> by lazy { SingleLiveEvent<Boolean>() }
    val showCompassCalibration: SingleLiveEvent<Unit> by lazy { SingleLiveEvent<Unit>() }

    /**
     * Set when a remote "drone sync media" command runs, and cleared again by
     * sendSyncAllMediaServiceError.
     */
    private var isSyncingFromRemoteCommand = false
    /**
     * Falls back to NO_BROADCAST when there is no stream manager. The value is passed to
     * IotCommand.canExecuteRemoteCommand.
     */
    private val currentRemoteAccess: RemoteAccess
        get() = streamManager?.currentRemoteAccess ?: RemoteAccess.NO_BROADCAST

    /**
     * Comparing with == true makes both a missing manager and a null result count as no
     * calibration needed.
     */
    private val needsCalibration: Boolean
        get() = djiManager?.getNeedsCompassCalibration() == true

    /**
     * Only create, start, stop and destroy are handled. ON_RESUME, ON_PAUSE and ON_ANY fall into
     * the else branch and do nothing.
     */
    val lifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event: Lifecycle.Event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onCreate()
                Lifecycle.Event.ON_START -> onStart()
                Lifecycle.Event.ON_STOP -> onStop()
                Lifecycle.Event.ON_DESTROY -> onDestroy()
                else -> null
            }
        }
    }

    /**
     * Call once per create and destroy cycle. Each call replaces the IotManager listener, but it
     * also launches two more error collectors in defaultCoroutineScope. A second call without
     * onDestroy in between would therefore report each error twice.
     */
    fun onCreate() {
        iotManagerIotListener = object : IotManager.IotListener {
            override fun onConnectionStatusChanged(status: AutoflyIotStatus, error: String?) {
                Timber.tag(TAG).i("onConnectionStatusChanged: iot status = $status")
            }

            override fun onCommandReceived(topic: IotManager.IotTopic, command: String?, response: Boolean?) {
                // Only the COMMANDS topic is executed. Callbacks for any other topic are ignored.
                if (topic == IotManager.IotTopic.COMMANDS) {
                    // In the "autostart" flavor forceExecute is true. That bypasses the
                    // remote-access check but not the drone-readiness check in canExecuteCommand.
                    executeCommand(command, response, AutoflyAWSConfig.getFlavorMode() == "autostart")
                }
            }

            override fun onCommandSend(success: Boolean, topic: IotManager.IotTopic, error: String?) {
                // Send failures are only logged. Nothing is retried here.
                if (error != null) {
                    Timber.tag(TAG).e("on error sending command: $error ")
                }
            }
        }.also {
            // The listener is registered before connecting, so commands that arrive right after
            // the connection are not missed.
            iotManager.setIotIotListener(it)
        }
        // Connects immediately instead of waiting for the monitoring loop started in onStart.
        connectIfNeed()
        // Errors from the executor are sent back as ERROR messages with no confirm code. The empty
        // catch ends the collection quietly if the flow throws, instead of failing the scope.
        iotActionsExecutor?.iotErrorFlow?.onEach { command ->
            handleIotError(command, null)
        }?.catch { }?.launchIn(defaultCoroutineScope)
        // Only IotCommandExecutionError events are reported. Every other event type is ignored.
        eventsManager.eventFlow.onEach {
            if (it is AutoflyEvent.IotCommandExecutionError) {
                handleIotError(it.command, null)
            }
        }.catch { }.launchIn(defaultCoroutineScope)
    }

    /**
     * After an onDestroy, for example a stop and restart of the owner, the listener is null, so
     * onCreate runs again before monitoring starts.
     */
    private fun onStart() {
        if (iotManagerIotListener == null) {
            onCreate()
        }
        // Monitoring is restarted on every start and stopped in onStop, so reconnect attempts run
        // only while the owner is started.
        startMonitoringIotConnection()
        connectIfNeed()
    }

    private fun onStop() {
        stopMonitoringIotConnection()
    }

    /**
     * The listener is cleared before IotManager is destroyed, so no callback reaches this object
     * during teardown. cancelScopes then cancels the collectors and the monitoring loop launched
     * in defaultCoroutineScope.
     */
    fun onDestroy() {
        iotManagerIotListener = null
        iotManager.setIotIotListener(null)
        iotManager.onDestroy()
        cancelScopes()
    }

    private fun connectIfNeed() {
        iotManager.connectIfNeed()
    }

    /**
     * Runs the same teardown as ON_STOP and ON_DESTROY, in that order, for the case where the
     * ViewModel is cleared without those lifecycle events.
     */
    override fun onCleared() {
        onStop()
        onDestroy()
        super.onCleared()
    }

    /**
     * Stopping first ensures that only one loop exists. Network availability changes, sign-in
     * changes and the repeatingFlow(5000L) ticks are merged and throttled with a 1000 ms window,
     * and each emission that gets through calls connectIfNeed. The empty catch ends the loop
     * quietly if one of the sources throws.
     */
    private fun startMonitoringIotConnection() {
        stopMonitoringIotConnection()
        iotConnectionCheckJob = merge(
            networkConnectivityManager.isNetworkAvailableFlow,
            identityRepository.isSignedInFlow(),
            repeatingFlow(5000L)
        ).throttleLatest(1000L).onEach {
            connectIfNeed()
        }.catch { }
            .launchIn(defaultCoroutineScope)
    }

    /**
     * cancelCoroutine is called on a possibly null Job. Nulling the field afterwards keeps stop
     * calls repeatable.
     */
    private fun stopMonitoringIotConnection() {
        iotConnectionCheckJob.cancelCoroutine()
        iotConnectionCheckJob = null
    }

    /**
     * Builds the localized title and body from the ConfirmMessage. A null param becomes "" through
     * orEmpty. For example, a take-off warning passes the device warning text as param, so it can
     * appear in the body.
     */
    fun sendConfirmMessage(
        confirmMessage: ConfirmMessage,
        param: String? = "",
        severity: IotSeverity = IotSeverity.CONFIRM
    ) {
        sendMessage(
            IotMessage(
                code = confirmMessage,
                title = confirmMessage.title(context),
                message = confirmMessage.message(context, param.orEmpty()),
                severity = severity
            )
        )
    }

    /**
     * Every outgoing message goes to the MESSAGES topic as JSON with QoS 1.
     */
    fun sendMessage(message: IotMessage) {
        iotManager.sendMessage(message.toJson(), IotManager.IotTopic.MESSAGES, AutoflyIotMqttQos.QOS1)
    }

    /**
     * Only clears the flag that a remote "drone sync media" command sets.
     */
    fun sendSyncAllMediaServiceError(message: String) {
        isSyncingFromRemoteCommand = false
    }

    // A command runs only with the drone ready (unless it needs none) and the right remote access, or when forced
    private fun String?.canExecuteCommand(forceExecute: Boolean? = null): Boolean {
        // A command needing the drone is refused here before the remote-access rule is consulted.
        // forceExecute cannot override this check.
        if (!isProductInit() && !IotCommand.canBeExecutedWithoutDrone(this)) {
            return false
        }
        // forceExecute must be exactly true to override a refused remote-access check. Null and
        // false both leave the refusal in place.
        return IotCommand.canExecuteRemoteCommand(currentRemoteAccess, this, isHoldOn()) || forceExecute == true
    }

    /**
     * Branches are tried from top to bottom and the first match wins. That makes the helper
     * predicates and prefix checks near the top take precedence over the exact strings further
     * down. Unmatched text falls through to the final else. A rejected command sends an error
     * message instead of running anything.
     */
    fun executeCommand(command: String? = null, response: Boolean? = null, forceExecute: Boolean? = null) {
        Timber.tag(TAG).i("onCommandReceived: command = $command")
        // Lowercases with the default locale and trims every character up to and including space,
        // which covers control characters and newlines. For example, " Drone Take Off\n" becomes
        // "drone take off".
        val commandText = command?.lowercase(Locale.getDefault())?.trim { it <= ' ' }
        if (commandText.canExecuteCommand(forceExecute)) {
                when {
                    // The parameter taken from the text is passed as the mission argument. If none
                    // is found, nothing is executed.
                    commandText.isLoadMissionCommand() -> {
                        commandText?.lastSplitParam()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("drone load mission", it))
                        }
                    }
                    // The explicit null check lets commandText be used as non-null inside the
                    // branch.
                    commandText.isSetLensCommand() && commandText != null -> {
                        val lens = commandText.lensParam()
                        val streamSource = lens.toAutoflyStreamSource()
                        iotActionsExecutor?.executeAction(IotActionWithParam("lens", streamSource))
                    }
                    // One move command can produce both aircraft and gimbal actions. Each list
                    // that is found is sent as its own action.
                    commandText.isMoveCommand() -> {
                        commandText?.aircraftMoveActions()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("move actions", it))
                        }
                        commandText?.gimbalMoveActions()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("gimbal move actions", it))
                        }
                    }
                    commandText?.startsWith("resolution") == true -> {
                        commandText.resolutionFromIOT()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("resolution", it))
                        }
                    }
                    commandText?.startsWith("fps") == true -> {
                        commandText.fpsFromIOT()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("fps", it))
                        }
                    }
                    commandText?.startsWith("stream type") == true -> {
                        commandText.streamTypeFromIOT()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("stream type", it))
                        }
                    }
                    commandText?.startsWith("obstacle avoid") == true -> {
                        commandText.lastSplitParam()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("obstacle avoid", it))
                        }
                    }
                    commandText?.startsWith("set focus mode") == true -> {
                        commandText.lastSplitParam()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("set focus mode", it))
                        }
                    }
                    commandText?.startsWith("set exposure at") == true -> {
                        commandText.exposureOrFocusPointFromIot()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("set exposure at", it))
                        }
                    }
                    commandText?.startsWith("set focus at") == true -> {
                        commandText.exposureOrFocusPointFromIot()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("set focus at", it))
                        }
                    }
                    commandText?.startsWith("set manual focus") == true -> {
                        commandText.lastSplitParamDouble()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("set manual focus", it))
                        }
                    }
                    commandText?.startsWith("set gimbal mode") == true -> {
                        commandText.gimbalModeFromIOT()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("set gimbal mode", it))
                        }
                    }
                    // The parameter is parsed as "1" or "0" first, then with strict "true" or
                    // "false". The text is already lowercased, so "TRUE" arrives as "true".
                    // Anything else gives null and nothing is sent, as with a parameter of "yes".
                    commandText?.startsWith("precise land") == true -> {
                        val preciseLandEnabled = commandText.lastSplitParam()?.let { param ->
                            when (param) {
                                "1" -> true
                                "0" -> false
                                else -> null
                            } ?: param.toBooleanStrictOrNull()
                        }
                        preciseLandEnabled?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("set precise land", it))
                        }
                    }
                    // Parsed the same way as precise land: "1" or "true" gives true, "0" or
                    // "false" gives false, and anything else sends nothing.
                    commandText?.startsWith("push to talk") == true -> {
                        val pushToTalkButtonState = commandText.lastSplitParam()?.let { param ->
                            when (param) {
                                "1" -> true
                                "0" -> false
                                else -> null
                            } ?: param.toBooleanStrictOrNull()
                        }
                        pushToTalkButtonState?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("push to talk", it))
                        }
                    }
                    // moveJoystickParams is evaluated twice, once to select the branch and once to
                    // build the action.
                    commandText?.moveJoystickParams() != null -> {
                        commandText.moveJoystickParams()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("move", it))
                        }
                    }
                    // The branch is taken only when a finish action can actually be parsed.
                    // Otherwise the text falls through to the later checks.
                    commandText.isMissionFinishActionCommand() && commandText.missionFinishAction() != null -> {
                        commandText.missionFinishAction()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("mission finish action", it))
                        }
                    }
                    // The literal contains a capital letter, so it has to be lowercased to match
                    // the lowercased command text.
                    commandText?.lowercase()?.startsWith("change dynamic geofence minHeight".lowercase()) == true -> {
                        commandText.lastSplitParamDouble()?.let {
                            iotActionsExecutor?.executeAction(IotActionWithParam("change dynamic geofence minHeight", it))
                        }
                    }
                    // Replies to confirm prompts arrive as the lowercased ConfirmMessage name plus
                    // the response flag. Unlike the other replies, anything other than true here,
                    // including a null response, cancels the landing.
                    commandText == "CONFIRM_LOW_TO_GROUND_LANDING".lowercase() -> {
                        if (response == true) {
                            iotActionsExecutor?.executeAction(IotActionWithParam("drone confirm landing"))
                        } else {
                            iotActionsExecutor?.executeAction(IotActionWithParam("drone cancel landing"))
                        }
                    }
                    // The dialog is dismissed whether the take-off was confirmed or declined.
                    commandText == "CONFIRM_TAKE_OFF".lowercase() -> {
                        if (response == true) {
                            iotActionsExecutor?.executeAction(IotActionWithParam("drone take off"))
                        }
                        dismissConfirmDialog()
                    }
                    // Accepting the warning escalates to the regular take-off confirmation, both
                    // on screen and remotely. The warning dialog is toggled in either case.
                    commandText == "CONFIRM_TAKE_OFF_WARNING".lowercase() -> {
                        if (response == true) {
                            showConfirmDialog.postValue(ConfirmMessage.CONFIRM_TAKE_OFF)
                            sendConfirmMessage(ConfirmMessage.CONFIRM_TAKE_OFF)
                        }
                        toggleSimpleConfirmDialog.postValue(null)
                    }
                    commandText == "CONFIRM_LAND".lowercase(Locale.getDefault()) -> {
                        if (response == true) {
                            iotActionsExecutor?.executeAction(IotActionWithParam("drone land"))
                        }
                        dismissConfirmDialog()
                    }
                    commandText == "CONFIRM_LANDING_CANCEL".lowercase(Locale.getDefault()) -> {
                        if (response == true) {
                            iotActionsExecutor?.executeAction(IotActionWithParam("drone cancel landing"))
                        }
                        dismissConfirmDialog()
                    }
                    commandText == "CONFIRM_RETURN_HOME".lowercase(Locale.getDefault()) -> {
                        if (response == true) {
                            iotActionsExecutor?.executeAction(IotActionWithParam("drone go home"))
                        }
                        dismissConfirmDialog()
                    }
                    commandText == "CONFIRM_CANCELING_RETURN_HOME".lowercase(Locale.getDefault()) -> {
                        if (response == true) {
                            iotActionsExecutor?.executeAction(IotActionWithParam("drone cancel return home"))
                        }
                        dismissConfirmDialog()
                    }
                    commandText == "CONFIRM_START_MISSION".lowercase(Locale.getDefault()) -> {
                        if (response == true) {
                            iotActionsExecutor?.executeAction(IotActionWithParam("confirm_start_mission"))
                        }
                        dismissConfirmDialog()
                    }
                    commandText == "CONFIRM_END_MISSION".lowercase(Locale.getDefault()) -> {
                        if (response == true) {
                            iotActionsExecutor?.executeAction(IotActionWithParam("confirm_end_mission"))
                        }
                        dismissConfirmDialog()
                    }
                    commandText == "CONFIRM_END_MISSION_START_NEW".lowercase(Locale.getDefault()) -> {
                        if (response == true) {
                            iotActionsExecutor?.executeAction(IotActionWithParam("drone start new mission"))
                        }
                        dismissConfirmDialog()
                    }
                    // Checks run in priority order: compass calibration first, then any take-off
                    // warning, then the plain confirmation. The drone takes off only after a later
                    // "confirm_take_off" reply with response true.
                    commandText == "drone take off" -> {
                        when {
                            needsCalibration -> {
                                showCompassCalibration.postValue(Unit)
                            }
                            takeOffWarning != null -> {
                                toggleSimpleConfirmDialog.postValue(ConfirmMessage.CONFIRM_TAKE_OFF_WARNING)
                                sendConfirmMessage(ConfirmMessage.CONFIRM_TAKE_OFF_WARNING, takeOffWarning)
                            }
                            else -> {
                                showConfirmDialog.postValue(ConfirmMessage.CONFIRM_TAKE_OFF)
                                sendConfirmMessage(ConfirmMessage.CONFIRM_TAKE_OFF)
                            }
                        }
                    }
                    // Autostart mode acts immediately. Otherwise the user must confirm. A null
                    // isAutostart counts as not autostart.
                    commandText == "drone go home" -> {
                        if (CoreConfig.isAutostart == true) {
                            iotActionsExecutor?.executeAction(IotActionWithParam("drone go home"))
                        } else {
                            showConfirmDialog.postValue(ConfirmMessage.CONFIRM_RETURN_HOME)
                            sendConfirmMessage(ConfirmMessage.CONFIRM_RETURN_HOME)
                        }
                    }
                    commandText == "drone cancel landing" -> {
                        if (CoreConfig.isAutostart == true) {
                            iotActionsExecutor?.executeAction(IotActionWithParam("drone cancel landing"))
                        } else {
                            showConfirmDialog.postValue(ConfirmMessage.CONFIRM_LANDING_CANCEL)
                            sendConfirmMessage(ConfirmMessage.CONFIRM_LANDING_CANCEL)
                        }
                    }
                    commandText == "drone cancel go home" -> {
                        if (CoreConfig.isAutostart == true) {
                            iotActionsExecutor?.executeAction(IotActionWithParam("drone cancel return home"))
                        } else {
                            showConfirmDialog.postValue(ConfirmMessage.CONFIRM_CANCELING_RETURN_HOME)
                            sendConfirmMessage(ConfirmMessage.CONFIRM_CANCELING_RETURN_HOME)
                        }
                    }
                    // Landing always asks for confirmation, even in autostart mode.
                    commandText == "drone land" -> {
                        showConfirmDialog.postValue(ConfirmMessage.CONFIRM_LAND)
                        sendConfirmMessage(ConfirmMessage.CONFIRM_LAND)
                    }
                    // A single fixed movement is sent as a one-element list. These exact strings
                    // are reached only if none of the earlier move predicates matched.
                    commandText == "move up" -> {
                        iotActionsExecutor?.executeAction(IotActionWithParam("move actions", listOf(ParallelMovements.MOVE_UP)))
                    }
                    commandText == "move down" -> {
                        iotActionsExecutor?.executeAction(IotActionWithParam("move actions", listOf(ParallelMovements.MOVE_DOWN)))
                    }
                    commandText == "move forward" -> {
                        iotActionsExecutor?.executeAction(IotActionWithParam("move actions", listOf(ParallelMovements.MOVE_FORWARD)))
                    }
                    commandText == "move backward" -> {
                        iotActionsExecutor?.executeAction(IotActionWithParam("move actions", listOf(ParallelMovements.MOVE_BACKWARD)))
                    }
                    commandText == "move right" -> {
                        iotActionsExecutor?.executeAction(IotActionWithParam("move actions", listOf(ParallelMovements.MOVE_RIGHT)))
                    }
                    commandText == "move left" -> {
                        iotActionsExecutor?.executeAction(IotActionWithParam("move actions", listOf(ParallelMovements.MOVE_LEFT)))
                    }
                    commandText == "rotate right" -> {
                        iotActionsExecutor?.executeAction(IotActionWithParam("move actions", listOf(ParallelMovements.ROTATE_RIGHT)))
                    }
                    commandText == "rotate left" -> {
                        iotActionsExecutor?.executeAction(IotActionWithParam("move actions", listOf(ParallelMovements.ROTATE_LEFT)))
                    }
                    commandText == "gimbal up" -> {
                        iotActionsExecutor?.executeAction(IotActionWithParam("gimbal move actions", listOf(ParallelMovements.GIMBAL_MOVE_UP)))
                    }
                    commandText == "gimbal down" -> {
                        iotActionsExecutor?.executeAction(IotActionWithParam("gimbal move actions", listOf(ParallelMovements.GIMBAL_MOVE_DOWN)))
                    }
                    commandText == "gimbal left" -> {
                        iotActionsExecutor?.executeAction(IotActionWithParam("gimbal move actions", listOf(ParallelMovements.GIMBAL_MOVE_LEFT)))
                    }
                    commandText == "gimbal right" -> {
                        iotActionsExecutor?.executeAction(IotActionWithParam("gimbal move actions", listOf(ParallelMovements.GIMBAL_MOVE_RIGHT)))
                    }
                    // Starting a mission always needs confirmation. The action runs on a
                    // "confirm_start_mission" reply with response true.
                    commandText == "drone start mission" -> {
                        showConfirmDialog.postValue(ConfirmMessage.CONFIRM_START_MISSION)
                        sendConfirmMessage(ConfirmMessage.CONFIRM_START_MISSION)
                    }
                    commandText == "drone sync media" -> {
                        // The flag is set before the action is dispatched.
                        isSyncingFromRemoteCommand = true
                        iotActionsExecutor?.executeAction(IotActionWithParam("drone sync media"))
                    }
                    commandText == "drone hold" -> {
                        // The hold state is updated before the action is sent, so the next
                        // canExecuteCommand call already sees it through isHoldOn.
                        setHoldButtonState(true)
                        iotActionsExecutor?.executeAction(IotActionWithParam("drone hold"))
                    }
                    commandText == "drone unhold" -> {
                        setHoldButtonState(false)
                        iotActionsExecutor?.executeAction(IotActionWithParam("drone unhold"))
                    }
                    else -> {
                        // Unrecognized text is forwarded unchanged as the action name. A null
                        // command that got past the gate would arrive here as an empty name.
                        iotActionsExecutor?.executeAction(IotActionWithParam(commandText ?: ""))
                    }
                }
        } else {
            // A rejected command is answered only with a remote ERROR message that has no confirm
            // code. Nothing is shown locally.
            val title = context.getString(R.string.iot_command_cant_be_executed_title)
            val description = context.getString(R.string.iot_command_cant_be_executed_wrong_control_mode_message)
            sendMessage(IotMessage(code = null, title = title, message = description, severity = IotSeverity.ERROR))
        }
    }

    /**
     * The error text resource is picked from the command string by iotCommandErrorMessageRes.
     * Callers in this class always pass a null code.
     */
    fun handleIotError(command: String, code: ConfirmMessage? = null) {
        val title = context.getString(R.string.iot_command_cant_be_executed_title)
        val description = context.getString(command.iotCommandErrorMessageRes())
        sendMessage(IotMessage(code = code, title = title, message = description, severity = IotSeverity.ERROR))
    }

    fun sendCancelMessage(cancelForMessage: ConfirmMessage) {
    }

    /**
     * Posts true and then false after 100 ms, so each dismissal is a fresh true value. The empty
     * exception handler drops any failure, and the delayed reset is cancelled along with
     * defaultCoroutineScope.
     */
    private fun dismissConfirmDialog() {
        dismissConfirmDialog.postValue(true)
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(100)
            dismissConfirmDialog.postValue(false)
        }
    }

    companion object {
        private const val TAG = "IotViewModel"
    }
}
