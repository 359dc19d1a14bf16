/*
 * Routes actions from the drawer's sliders and buttons to the drone, gimbal, stream, LTE, laser,
 * geofence and user-settings managers injected into the class. executeAction picks a branch by the
 * action, then safely casts its parameter to the expected type. If the cast fails, that action
 * silently does nothing. Some branches call the manager inline, and others launch work on
 * ioCoroutineScope or defaultCoroutineScope, so those finish after executeAction returns. The LTE
 * change actions store user input on lteManager, and the connect and send-code actions later read
 * it back. Any action with no branch here is handed on through _executeAction.
 */
package com.dorsalix.icarus.app_dji_v5.manager

import android.app.Application
import com.dorsalix.icarus.app_dji_v5.R
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyAuxiliaryLightMode
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMode
import com.dorsalix.icarus.core_models.local.AutoflyLaserWorkMode
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.core_models.local.AutoflyScreenUIState
import com.dorsalix.icarus.core_models.local.DroneRcConnectionType
import com.dorsalix.icarus.core_models.local.FrameRate
import com.dorsalix.icarus.core_models.local.ParallelMovements
import com.dorsalix.icarus.core_models.local.Resolution
import com.dorsalix.icarus.core_sdk_architecture.AutoflyLTEManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyDynamicGeofenceManager
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.CustomizeButtonsManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIKeyManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.GimbalManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.MovementManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.media.DeleteMediaManagerImpl
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import com.dorsalix.icarus.ui_drawer.DrawerSliderActionsExecutor
import com.dorsalix.icarus.ui_drawer.SliderAction
import com.dorsalix.icarus.ui_drawer.SliderActionWithParam
import dji.sdk.keyvalue.key.GimbalKey
import dji.sdk.keyvalue.key.RemoteControllerKey
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * Holds no state of its own and keeps every value in the injected managers, so each call works
 * from their current state.
 */
class DrawerSliderActionsExecutorV5(
    private val context: Application,
    private val djiManager: DJIManager,
    private val movementManager: MovementManager,
    private val gimbalManager: GimbalManager,
    private val customizeButtonsManager: CustomizeButtonsManager,
    private val dataStoreRepository: DataStoreRepository,
    private val keyManager: DJIKeyManager,
    private val toastUtils: ToastUtils,
    private val deleteMediaManager: DeleteMediaManagerImpl,
    private val streamManager: AutoflyBaseStreamManager,
    private val lteManager: AutoflyLTEManager,
    private val userConfigManager: UserConfigManager,
    private val laserManager: LaserManager,
    private val executorContract: SdkExecutorContract,
    private val dynamicGeofenceManager: AutoflyDynamicGeofenceManager,
) : DrawerSliderActionsExecutor() {

    override fun setButtonAction(
        button: AutoflyRCButtonEvent,
        action: String,
    ) {
        // Delegates to customizeButtonsManager, which is what binds the remote controller button
        // to the action string.
        customizeButtonsManager.setButtonAction(button, action)
    }

    /**
     * Returns no result, and launched branches report outcomes only through toasts or the
     * managers' own state.
     */
    override fun executeAction(actionWithParam: SliderActionWithParam) {
        when (actionWithParam.action) {
            SliderAction.CHANGE_SYNC_AUTO_DOWNLOAD_STATE -> ioCoroutineScope.launch {
                // A missing value counts as false, so the first toggle stores true.
                val currentState = dataStoreRepository.getBoolean("media_auto_download") ?: false
                dataStoreRepository.setBoolean(
                    "media_auto_download",
                    !currentState
                )
            }

            SliderAction.CHANGE_SYNC_AUTO_UPLOAD_STATE -> ioCoroutineScope.launch {
                userConfigManager.toggleAutoUploadMedia()
            }

            SliderAction.CHANGE_SYNC_AUTO_DELETE_STATE -> ioCoroutineScope.launch {
                userConfigManager.toggleAutoDeleteFiles()
            }

            // Runs on the default scope without the shared exception handler that other gimbal and
            // LED branches pass.
            SliderAction.RESET_GIMBAL -> defaultCoroutineScope.launch {
                gimbalManager.resetGimbal()
            }

            SliderAction.SET_GIMBAL_MODE -> {
                (actionWithParam.param as? AutoflyGimbalMode)?.let { mode ->
                    defaultCoroutineScope.launch(defExpHandler) {
                        // A false result means the mode was not applied, and it produces the
                        // generic error toast; exceptions go to defExpHandler instead.
                        val result = gimbalManager.setGimbalMode(mode)

                        if (!result) {
                            toastUtils.showToast(context.getString(R.string.error_happened))
                        }
                    }
                }
            }

            SliderAction.REBOOT -> {
                // The callback's error is null on success, so any non-null value shows the generic
                // error toast.
                keyManager.action(RemoteControllerKey.KeyRebootDevice) { error ->
                    if (error == null) {
                        toastUtils.showToast(context.getString(com.dorsalix.icarus.app_dji_v5.R.string.reboot_rc_success))
                    } else {
                        toastUtils.showToast(context.getString(com.dorsalix.icarus.app_dji_v5.R.string.error_happened))
                    }
                }
            }

            SliderAction.SET_MOVEMENT_PROFILE -> {
            }

            SliderAction.RESTORE_GIMBAL_SETTINGS -> {
                // On failure, the error is appended to the message after a colon so the user sees
                // the cause.
                keyManager.action(GimbalKey.KeyRestoreFactorySettings) { error ->
                    if (error != null) {
                        toastUtils.showToast(
                            context.getString(
                                R.string.error_happened,
                            ) + ": " + error,
                        )
                    } else {
                        toastUtils.showToast(context.getString(R.string.restored_gimbal_settings))
                    }
                }
            }

            SliderAction.MOVE_IN_DIRECTION -> {
                // The param must be a non-empty list whose every element is a ParallelMovements.
                // The all-check is what lets the unchecked cast hold. all returns true for an
                // empty list, which is why the separate isNotEmpty check is needed. A list with
                // even one other element is dropped whole.
                @Suppress("UNCHECKED_CAST")
                (actionWithParam.param as? List<*>)
                    ?.takeIf { list -> list.all { it is ParallelMovements } }
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { movementManager.move(it as List<ParallelMovements>) }
            }

            SliderAction.STREAM_RESOLUTION -> {
                (actionWithParam.param as? Resolution)?.let {
                    // Only a Resolution param is forwarded; anything else is ignored.
                    streamManager.setStreamResolution(it)
                }
            }

            SliderAction.STREAM_FRAME_RATE -> {
                (actionWithParam.param as? FrameRate)?.let {
                    streamManager.setStreamFrameRate(it)
                }
            }

            SliderAction.TOGGLE_PROXY -> {
                // Takes no param, and the stream manager flips its own proxy state.
                streamManager.changeProxyState()
            }

            SliderAction.REMOVE_LOCAL_FILES -> {
                // The handler turns a thrown exception into a deletion-failed toast, while a
                // returned error shows that error's own message instead.
                ioCoroutineScope.launch(
                    CoroutineExceptionHandler { _, _ ->
                        toastUtils.showToast(context.getString(R.string.error_deleting_files_from_phone))
                    },
                ) {
                    // A null return means every file was removed.
                    val error = deleteMediaManager.deleteAllFilesFromPhoneSuspend()
                    if (error == null) {
                        toastUtils.showToast(com.dorsalix.icarus.app_dji_v5.R.string.local_files_removed_success)
                    } else {
                        toastUtils.showToast(error.message)
                    }
                }
            }

            SliderAction.CHANGE_MEASUREMENT_SYSTEM -> {
                ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                    // A missing or non-Boolean param selects true, so the update always receives a
                    // value. The empty handler swallows any failure without a message.
                    val newValue = (actionWithParam.param as? Boolean) ?: true
                    userConfigManager.updateMetricSystem(newValue)
                }
            }

            SliderAction.TOGGLE_FRONT_LED -> {
                defaultCoroutineScope.launch(defExpHandler) {
                    // Each LED toggle flips the state inside executorContract, and failures reach
                    // defExpHandler.
                    executorContract.toggleFrontLED()
                }
            }

            SliderAction.TOGGLE_REAR_LED -> {
                defaultCoroutineScope.launch(defExpHandler) {
                    executorContract.toggleRearLED()
                }
            }

            SliderAction.TOGGLE_STATUS_LED -> {
                defaultCoroutineScope.launch(defExpHandler) {
                    executorContract.toggleStatusLED()
                }
            }

            SliderAction.TOGGLE_NAVIGATION_LED -> {
                defaultCoroutineScope.launch(defExpHandler) {
                    executorContract.toggleNavigationLED()
                }
            }

            SliderAction.UPDATE_AUTOFLY_UI_STATE -> {
                ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                    // A param of any other type is dropped without updating the settings.
                    val newValue = actionWithParam.param as? AutoflyScreenUIState
                    if (newValue != null) {
                        userConfigManager.updateUiSettings(newValue)
                    }
                }
            }

            SliderAction.MAP_AUTO_DELAY_TOGGLE -> {
                ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                    // Takes no param and flips the stored auto-zoom enable flag.
                    userConfigManager.toggleMapAutoZoomEnable()
                }
            }

            SliderAction.MAP_AUTO_DELAY_TIME_CHANGE -> {
                ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                    // The param is a delta added to the stored delay, not a new value, and a
                    // non-Int param adds 0.
                    val current = userConfigManager.mapAutoZoomDelaySecValue
                    val input = actionWithParam.param as? Int ?: 0
                    // Clamps the sum to 0..60 seconds. For example, 55 + 10 = 65 stores 60, and 3
                    // + -5 = -2 stores 0.
                    val updated = (current + input).let {
                        if (it < 0) {
                            0
                        } else if (it > 60) {
                            60
                        } else {
                            it
                        }
                    }
                    userConfigManager.updateMapAutoZoomDelaySec(updated)
                }
            }

            SliderAction.MAP_MAX_ZOOM_CHANGE -> {
                ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                    // Also treats the param as a delta.
                    val current = userConfigManager.mapMaxZoomValue
                    val newValue = current + (actionWithParam.param as? Int ?: 0)
                    // Clamps the sum to 5..20. For example, 19 + 3 = 22 stores 20, and 6 - 4 = 2
                    // stores 5.
                    userConfigManager.updateMapMaxZoom(newValue.coerceIn(5, 20))
                }
            }

            SliderAction.LTE_AREA_CODE_CHANGE -> {
                (actionWithParam.param as? String)?.let {
                    // Only stores the text. Nothing is sent until a connect or send-code action
                    // reads it.
                    lteManager.userInputAreaCode = it
                }
            }

            SliderAction.LTE_PHONE_NUMBER_CHANGE -> {
                (actionWithParam.param as? String)?.let {
                    lteManager.userInputPhoneNumber = it
                }
            }

            SliderAction.LTE_VERIFICATION_CODE_CHANGE -> {
                (actionWithParam.param as? String)?.let {
                    lteManager.userInputVerificationCode = it
                }
            }

            SliderAction.LTE_ACTION_CONNECT -> {
                // Uses whatever the three change actions last stored, so those must run first for
                // the request to carry the user's entries.
                lteManager.connect(
                    lteManager.userInputAreaCode,
                    lteManager.userInputPhoneNumber,
                    lteManager.userInputVerificationCode,
                )
            }

            SliderAction.LTE_ACTION_UPDATE_STATUS -> {
                // Asks lteManager to refresh its LTE information.
                lteManager.updateLteInfo()
            }

            SliderAction.LTE_ACTION_SEND_VERIFICATION_CODE -> {
                // Needs only the stored area code and phone number, and the code that arrives is
                // later entered through the verification-code change action.
                lteManager.getVerificationCode(
                    lteManager.userInputAreaCode,
                    lteManager.userInputPhoneNumber,
                )
            }

            SliderAction.LTE_ACTION_SET_CONNECTION_TYPE -> {
                (actionWithParam.param as? DroneRcConnectionType)?.let {
                    // Only a DroneRcConnectionType param is forwarded to lteManager.
                    lteManager.setConnectionType(it)
                }
            }

            SliderAction.AUX_LIGHT_BOTTOM_MODE -> {
                (actionWithParam.param as? AutoflyAuxiliaryLightMode)?.let { mode ->
                    defaultCoroutineScope.launch(defExpHandler) {
                        // Both auxiliary light branches forward only an AutoflyAuxiliaryLightMode
                        // param and report failures to defExpHandler.
                        executorContract.setAuxBottomLightMode(mode)
                    }
                }
            }

            SliderAction.AUX_LIGHT_TOP_MODE -> {
                (actionWithParam.param as? AutoflyAuxiliaryLightMode)?.let { mode ->
                    defaultCoroutineScope.launch(defExpHandler) {
                        executorContract.setAuxTopLightMode(mode)
                    }
                }
            }

            SliderAction.LRF_ENABLED_TOGGLED -> {
                // Toggles by reading the laser's current enabled flag from laserInfo and writing
                // its opposite.
                laserManager.setLaserEnabled(!laserManager.laserInfo.isEnabled)
            }

            SliderAction.LRF_SET_WORK_MODE -> {
                (actionWithParam.param as? AutoflyLaserWorkMode)?.let { mode ->
                    laserManager.setLaserWorkMode(mode)
                }
            }

            SliderAction.DYNAMIC_GEOFENCE_ENABLED_TOGGLED -> {
                // Toggles from the state flow's current value, so two quick calls each see the
                // value at the moment they read it.
                dynamicGeofenceManager.setEnabled(
                    !dynamicGeofenceManager.stateFlow.value.isEnabled
                )
            }

            SliderAction.DYNAMIC_GEOFENCE_MIN_HEIGHT_CHANGED -> {
                (actionWithParam.param as? Int)?.let { deltaHeight ->
                    val newMinHeight = dynamicGeofenceManager.stateFlow.value.minHeight + deltaHeight
                    dynamicGeofenceManager.setMinHeight(newMinHeight)
                }
            }

            else -> {
                // Actions without a branch above are handed on through tryEmit, which does not
                // suspend, so this method stays non-blocking.
                _executeAction.tryEmit(actionWithParam)
            }
        }
    }
}
