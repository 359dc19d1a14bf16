package com.dorsalix.icarus.core_sdk_architecture

import android.net.Network
import com.dorsalix.icarus.core_common.ApiResource
import com.dorsalix.icarus.core_common.ApiResourceStatus
import com.dorsalix.icarus.core_common.BaseManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

abstract class AutoflySDKRegisterManager : BaseManager() {
    var _aircraftName: String? = null
        protected set(value) {
            field = value
            _aircraftNameFlow.update { value }
        }
    var aircraftSdkName: String? = null
        protected set

    var isScreenShareActive: Boolean = false
        set(value) {
            field = value
            handleScreenShareState()
        }

    /**
     * Initializers assign the backing field without calling the setter, so the flow declared below
     * is not touched before it exists.
     */
    var _connectionStatus: ApiResource<Boolean> = ApiResource(false)
        private set(value) {
            field = value
            _connectionStatusFlow.update { value }
            // Mark "connect has been called" only once we are actually connected.
            if (value.status == ApiResourceStatus.SUCCESS && value.data == true) {
                _sdkConnectBeenCalled.value = true
            }
        }

    private val _connectionStatusFlow: MutableStateFlow<ApiResource<Boolean>> = MutableStateFlow(_connectionStatus)
    val connectionStatusFlow: StateFlow<ApiResource<Boolean>> = _connectionStatusFlow.asStateFlow()

    /**
     * Seeded from _aircraftName, which is null at this point because the initializer bypasses the
     * setter.
     */
    private val _aircraftNameFlow: MutableStateFlow<String?> = MutableStateFlow(_aircraftName)
    val aircraftName: StateFlow<String?> = _aircraftNameFlow.asStateFlow()

    var _aircraftImageRes: Int = R.drawable.djircplus
        protected set(value) {
            field = value
            _aircraftImageResFlow.update { value }
        }
    private val _aircraftImageResFlow: MutableStateFlow<Int> = MutableStateFlow(_aircraftImageRes)
    val aircraftImageRes: StateFlow<Int> = _aircraftImageResFlow.asStateFlow()

    /**
     * Only the connection setter sets this to true, once connected; nothing in this class resets
     * it to false.
     */
    protected val _sdkConnectBeenCalled: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val sdkConnectBeenCalled: StateFlow<Boolean> = _sdkConnectBeenCalled.asStateFlow()

    /** Connection types this SDK supports. Default: none. */
    open val supportedConnectionTypes: List<DroneConnectionType> = emptyList()

    /**
     * The selected connection type, [DroneConnectionType.Automatic] by default.
     */
    protected val _selectedConnectionType: MutableStateFlow<DroneConnectionType> =
        MutableStateFlow(DroneConnectionType.Automatic)
    val selectedConnectionType: StateFlow<DroneConnectionType> = _selectedConnectionType.asStateFlow()

    /** Selects the connection [type]; [address] is optional. */
    open fun selectConnectionType(type: DroneConnectionType, address: String? = null) {
        _selectedConnectionType.value = type
    }

    /** Connects with the given [type]/[address]. Default: connectSDK(). */
    open fun connectSDK(type: DroneConnectionType, address: String? = null) {
        connectSDK()
    }

    /**
     * Optional runtime override for the video stream URL. Default: no-op.
     */
    open fun setStreamUriOverride(uri: String?, explicit: Boolean = false) {}

    abstract fun init()
    abstract fun connectSDK()
    abstract fun disconnectSDK()
    abstract fun onDestroy()

    /**
     * Finds and connects a camera. Default: no-op.
     */
    open fun findAndConnectCamera() {}

    /** Applies submitted camera SSH credentials. Default: no-op. */
    open fun submitCameraSshCredentials(username: String, password: String) {}

    /** Skips the camera SSH configuration. Default: no-op. */
    open fun skipCameraSshConfig() {}

    /** Saved camera Wi-Fi/SSH values, with defaults. */
    open suspend fun savedWifiPassword(): String = ""
    open suspend fun savedSshUsername(): String = "root"
    open suspend fun savedSshPassword(): String = "12345"

    /**
     * Camera network setup state. Default: [CameraNetworkSetupState.Unsupported].
     */
    open val cameraNetworkSetupState: StateFlow<CameraNetworkSetupState> =
        MutableStateFlow(CameraNetworkSetupState.Unsupported).asStateFlow()

    /** Joins a camera network with the given SSID/password. Default: no-op. */
    open fun joinCameraNetwork(ssid: String, password: String) {}

    /** Cancels the camera network setup. Default: no-op. */
    open fun cancelCameraNetworkSetup() {}

    /** Network of the current camera network setup, if any. Default: null. */
    open fun currentCameraNetwork(): Network? = null

    /**
     * Platform-suggested stream URL. Default: no suggestion.
     */
    open fun suggestedStreamUri(): String? = null

    open val videoStreamUriFlow: StateFlow<String?> = MutableStateFlow(null).asStateFlow()

    /**
     * SUCCESS with data false or null counts as not connected.
     */
    fun isConnected(): Boolean = _connectionStatus.status == ApiResourceStatus.SUCCESS && _connectionStatus.data == true
    fun isRegistrationInProgress(): Boolean = _connectionStatus.status == ApiResourceStatus.LOADING

    protected fun updateConnectionStatus(status: ApiResource<Boolean>) {
        // Assigning through the setter also updates connectionStatusFlow and may set
        // sdkConnectBeenCalled.
        _connectionStatus = status

        // On ERROR the name, SDK name and image revert to their initial values, and the name and
        // image flows receive them.
        if (status.status == ApiResourceStatus.ERROR) {
            aircraftSdkName = null
            _aircraftName = null
            _aircraftImageRes = R.drawable.djircplus
        }
    }

    private fun handleScreenShareState() {
        // Without automatic connection allowed, changing screen share has no effect here.
        if (CoreConfig.canConnectAutomatically) {
            connectSDK()
        }
    }
}
