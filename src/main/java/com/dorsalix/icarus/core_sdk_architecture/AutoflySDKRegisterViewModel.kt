/*
 * Drives drone connection from the activity lifecycle. On create it initialises the register
 * manager, loads connection preferences into LiveData and mirrors connection status into
 * productConnected. On resume it may register automatically, and on destroy it tears the manager
 * down. Manual-connection drones, those that list supported connection types, persist the chosen
 * type, a per-type address and an explicit stream URL, and connect through connect or
 * selectConnectionType. Other drones connect through registerSDK. The auto-connect flag in
 * CoreConfig is recomputed whenever the stored checkbox value changes.
 */
package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.MutableLiveData
import com.dorsalix.icarus.core_common.ApiResourceStatus
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.PermissionsManager
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common_essentials.redactUserInfo
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

class AutoflySDKRegisterViewModel(
    private val registerManager: AutoflySDKRegisterManager,
    private val autoflyDJIManager: AutoflyDJIManager,
    private val toastUtils: ToastUtils,
    private val dataStoreRepository: DataStoreRepository,
    private val permissionsManager: PermissionsManager,
    private val userConfigManager: UserConfigManager
) : BaseViewModel() {

    /**
     * Posted from the status collector: true only on SUCCESS, false on ERROR and on every other
     * status.
     */
    val productConnected = MutableLiveData<Boolean>()
    /**
     * Fires only when the combined auto-connect flag actually flips.
     */
    val autoConnectChangedEvent = SingleLiveEvent<Unit>()

    // An empty list means the drone has no manual connection.
    private val isRegistrationInProgress: Boolean get() = registerManager.isRegistrationInProgress()
    /**
     * Read from the manager on every access, so it always reflects the manager's current list.
     */
    val supportedConnectionTypes: List<DroneConnectionType> get() = registerManager.supportedConnectionTypes
    val isManualConnection: Boolean get() = supportedConnectionTypes.isNotEmpty()

    /** Per-type address persistence — one DataStore key per type that owns an address. */
    private fun addressKey(type: DroneConnectionType): String? = when (type) {
        // Only Wifi and Cable keep a saved address; every other type resolves to its default.
        DroneConnectionType.Wifi -> "mavlink_address_wifi"
        DroneConnectionType.Cable -> "mavlink_address_cable"
        else -> null
    }

    /** Resolved address for [type] — last-used value if present, else type default (or empty). */
    suspend fun addressFor(type: DroneConnectionType): String = resolveAddress(type)

    private suspend fun resolveAddress(type: DroneConnectionType): String {
        val key = addressKey(type)
        val saved = if (key != null) dataStoreRepository.getString(key) else null
        // Example: Wifi with a non-blank saved address returns that address. With nothing or blank
        // saved, it returns the type default, or an empty string when the type has none.
        return if (!saved.isNullOrBlank()) saved else (type.defaultAddress ?: "")
    }

    /**
     * A missing or blank stored URL becomes an empty string, never null.
     */
    private suspend fun resolveExplicitStreamUrl(): String =
        dataStoreRepository.getString("mavlink_video_stream_explicit_url")
            ?.takeIf { it.isNotBlank() } ?: ""

    /** Video stream URL set at connect time or restored from the saved preferences. */
    val videoStreamUrl = MutableLiveData<String>()

    /** Saved SSH username. */
    val sshUsername = MutableLiveData<String?>()

    /** Saved SSH password. */
    val sshPassword = MutableLiveData<String?>()

    /** Saved WiFi password. */
    val wifiPassword = MutableLiveData<String?>()

    /** Last-selected connection type. */
    val selectedConnectionType = MutableLiveData<DroneConnectionType?>()

    /** Address for the currently-selected type. */
    val connectionAddress = MutableLiveData<String>()

    /**
     * Lazy, so the same observer instance is returned each time. Only create, resume and destroy
     * events are handled.
     */
    val activityLifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onActivityInit()
                Lifecycle.Event.ON_RESUME -> onActivityResume()
                Lifecycle.Event.ON_DESTROY -> onActivityDestroy()
                else -> Unit
            }
        }
    }

    /** Load the persisted type + its address into LiveData. No-op if drone isn't supported. */
    fun loadConnectionPrefs() {
        // Drones without manual connection have no connection preferences to load.
        if (!isManualConnection) return
        // Preference reads run on the IO scope.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // A stored type the drone no longer supports is discarded in favour of the first
            // supported type. first() is safe here because the check above guarantees a non-empty
            // list.
            val persisted = DroneConnectionType.fromId(dataStoreRepository.getString("mavlink_connection_type"))
                ?.takeIf { it in supportedConnectionTypes }
            val type = persisted ?: supportedConnectionTypes.first()
            val addr = resolveAddress(type)
            // Seed the manager with the persisted type and address.
            registerManager.selectConnectionType(type, addr)
            selectedConnectionType.postValue(type)
            connectionAddress.postValue(addr)
            // Restore the persisted stream URL.
            videoStreamUrl.postValue(resolveExplicitStreamUrl())
            // When the manager does not override them, these are the base class default
            // credentials.
            sshUsername.postValue(registerManager.savedSshUsername())
            sshPassword.postValue(registerManager.savedSshPassword())
            wifiPassword.postValue(registerManager.savedWifiPassword())
        }
    }

    fun selectConnectionType(type: DroneConnectionType) {
        // DataStore I/O runs off the main thread.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // The type is saved before its address is resolved. The address itself is not re-saved
            // here.
            dataStoreRepository.setString("mavlink_connection_type", type.id)
            val addr = resolveAddress(type)
            selectedConnectionType.postValue(type)
            connectionAddress.postValue(addr)
            // Non-editable types connect right away; editable ones only
            // record the selection.
            if (!type.isAddressEditable) {
                registerManager.connectSDK(type, addr)
            } else {
                registerManager.selectConnectionType(type, addr)
            }
        }
    }

    /**
     * Connect for the *currently-selected* type.
     */
    fun connect(address: String, videoStreamUrl: String = "") {
        // Null until a type has been loaded or selected. In that case the call is dropped with a
        // warning.
        val type = selectedConnectionType.value
        if (type == null) {
            Timber.tag(TAG).w("connect: selectedConnectionType is null, aborting")
            return
        }
        connect(type, address, videoStreamUrl)
    }

    /**
     * Connect for an explicitly-passed [type].
     */
    fun connect(type: DroneConnectionType, address: String, videoStreamUrl: String = "") {
        Timber.tag(TAG).d("connect() called: type=${type.id}, address='$address', videoStreamUrl='${videoStreamUrl.redactUserInfo()}'")
        // Set synchronously with setValue, so this overload must be called on the main thread.
        selectedConnectionType.value = type

        // DataStore persistence + address normalization run off the main thread.
        ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                Timber.tag(TAG).e(throwable, "connect() coroutine failed")
            }
        ) {
            dataStoreRepository.setString("mavlink_connection_type", type.id)

            // An empty or whitespace-only address falls back to the saved or default one. If that
            // is also blank, the connect is skipped, although the type has already been saved.
            val normalized = address.trim().ifBlank { resolveAddress(type) }
            if (normalized.isBlank()) return@launch
            // Only types with an address key keep the normalized address.
            addressKey(type)?.let { key -> dataStoreRepository.setString(key, normalized) }
            connectionAddress.postValue(normalized)

            // The connect call comes before the stream override, so the manager receives the
            // override after it has been asked to connect.
            registerManager.connectSDK(type, normalized)

            // An explicit stream URL is persisted and handed to the manager
            // as an override.
            val decision = decideVideoStreamOverride(videoStreamUrl)
            Timber.tag(TAG).d("connect: videoStreamUrl param='${videoStreamUrl.redactUserInfo()}', explicit=${decision.explicit}")
            if (decision.explicit) {
                // requireNotNull cannot fail here, because explicit is true only when uri is
                // non-null. A blank typed URL leaves any previously saved explicit URL untouched.
                dataStoreRepository.setString("mavlink_video_stream_explicit_url", requireNotNull(decision.uri))
            }
            // The field shows empty when no URL was typed, even if an earlier explicit URL is
            // still stored.
            this@AutoflySDKRegisterViewModel.videoStreamUrl.postValue(decision.uri ?: "")
            registerManager.setStreamUriOverride(uri = decision.uri, explicit = decision.explicit)
        }
    }

    /** Asks the manager to find and connect the camera. */
    fun findAndConnectCamera() {
        registerManager.findAndConnectCamera()
    }

    /** Hand the user-entered camera WiFi credentials to the manager. */
    fun joinCameraNetwork(ssid: String, password: String) {
        registerManager.joinCameraNetwork(ssid, password)
    }

    /** Hand the user-entered camera SSH credentials to the manager. */
    fun submitCameraSshCredentials(username: String, password: String) {
        registerManager.submitCameraSshCredentials(username, password)
    }

    /** Skip the camera SSH configuration. */
    fun skipCameraSshConfig() {
        registerManager.skipCameraSshConfig()
    }

    /** Cancel the camera network setup. */
    fun cancelCameraNetworkSetup() {
        registerManager.cancelCameraNetworkSetup()
    }

    /**
     * Runs on ON_CREATE. The manager is initialised before loadConnectionPrefs seeds it and before
     * its status flow is collected.
     */
    private fun onActivityInit() {
        registerManager.init()
        loadConnectionPrefs()

        registerManager.connectionStatusFlow
            .onEach { result ->
                autoflyDJIManager.initProduct(result.data)
                when (result.status) {
                    ApiResourceStatus.ERROR -> {
                        result.error?.message?.let { toastUtils.showToast(it) }
                        productConnected.postValue(false)
                    }

                    ApiResourceStatus.SUCCESS -> {
                        val deviceName = registerManager.aircraftSdkName
                        if (!deviceName.isNullOrEmpty()) {
                            // The last device name is saved only on success with a non-empty SDK
                            // name. Any exception in this handler is absorbed by the empty catch
                            // and ends the status collection.
                            withContext(Dispatchers.IO) {
                                dataStoreRepository.setString(
                                    "last_drone_name_used",
                                    deviceName
                                )
                            }
                        }
                        productConnected.postValue(true)
                    }

                    else -> {
                        productConnected.postValue(false)
                    }
                }
            }
            .catch { }
            .launchIn(defaultCoroutineScope)

        // Each emission of the stored checkbox value triggers a fresh read of both settings rather
        // than using the emitted value.
        dataStoreRepository.getBooleanFlow("is_auto_connect_checked")
            .onEach { updateAutoConnectSetting() }
            .catch { }
            .launchIn(ioCoroutineScope)
    }

    internal fun onActivityResume() {
        // Automatic registration is attempted only while the combined auto-connect flag is set.
        if (CoreConfig.canConnectAutomatically) {
            checkIfNeedToRegisterSDK()
        }
    }

    /**
     * runCatching absorbs teardown failures; if an earlier call throws, the calls after it,
     * including cancelScopes, are skipped.
     */
    private fun onActivityDestroy() = runCatching {
        registerManager.onDestroy()
        autoflyDJIManager.initProduct(false)
        cancelScopes()
    }

    private fun checkIfNeedToRegisterSDK() {
        // Registers when permissions are granted and no connection exists, or whenever the product
        // is not initialised. registerSDK still rechecks permissions and any registration in
        // progress.
        if ((permissionsManager.isPermissionsGranted() && !registerManager.isConnected())
            || !autoflyDJIManager.isProductInit()
        ) {
            registerSDK()
        }
    }

    fun registerSDK() {
        // Manual-connection drones have no auto-connect; the user connects explicitly.
        if (isManualConnection) return
        // Prevents a second connect while a registration is already LOADING.
        if (permissionsManager.isPermissionsGranted() && !isRegistrationInProgress) {
            registerManager.connectSDK()
        }
    }

    fun setFirstFlyDefaultsSettings() {
        // DataStore I/O runs off the main thread.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // Defaults apply only while the stored flag is not true. The flag is written first, so
            // a later call skips the defaults even if a following write fails.
            dataStoreRepository.getBoolean("first_fly_happened").let { firstFlyHappened ->
                if (firstFlyHappened != true) {
                    dataStoreRepository.setBoolean("first_fly_happened", true)
                    userConfigManager.updateAutoDeleteFiles(true)
                    dataStoreRepository.setBoolean("media_auto_download", true)
                    userConfigManager.updateAutoUploadMedia(true)
                }
            }
        }
    }

    private suspend fun updateAutoConnectSetting() {
        // Running the work as a child of a supervisorScope lets the empty handler drop a failure
        // here without failing the caller's collector.
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                val isAutoConnectCheckedValue =
                    dataStoreRepository.getBoolean("is_auto_connect_checked") == true
                val isAutoDroneConnectValue = userConfigManager.isAutoDroneConnect()
                val canConnectAutomatically = CoreConfig.canConnectAutomatically
                // Example: checkbox true and the user setting false gives false. If the flag was
                // true before, the change event fires and no resume registration is attempted.
                CoreConfig.canConnectAutomatically = isAutoConnectCheckedValue && isAutoDroneConnectValue
                if (canConnectAutomatically != CoreConfig.canConnectAutomatically) {
                    autoConnectChangedEvent.postValue(Unit)
                    // Turning auto-connect on runs the resume check at once rather than waiting
                    // for the next resume.
                    if (CoreConfig.canConnectAutomatically) onActivityResume()
                }
            }
        }
    }

    companion object {
        private const val TAG = "AutoflySDKRegisterViewModel"
    }
}


/**
 * Decides the stream-URL override for the typed URL: a blank URL gives a null URL and a
 * non-explicit decision; otherwise the trimmed URL is applied explicitly.
 */
internal fun decideVideoStreamOverride(typedVideoStreamUrl: String): VideoStreamOverrideDecision {
    val trimmed = typedVideoStreamUrl.trim().takeIf { it.isNotBlank() }
    return VideoStreamOverrideDecision(uri = trimmed, explicit = trimmed != null)
}
