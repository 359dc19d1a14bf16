/*
 * Drives a device-picking screen by loading a device list, tracking its loading and cache status,
 * and persisting the user's choice. The host registers lifecycleObserver: ON_CREATE resets
 * everything and starts collectors that re-run reloadDevicesIfNeeded, and ON_DESTROY or onCleared
 * stops them. reloadDevicesIfNeeded either fetches from the repository through loadDevices or
 * falls back to the cached list. loadDevices shows the cache first, then fetches, may append promo
 * devices, and sorts favorites to the top. The state and devices setters push every assignment
 * into their StateFlows, so UI code only has to observe those flows.
 */
package com.dorsalix.icarus.ui_devices

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_common.repeatingFlow
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.CacheDataStatus
import com.dorsalix.icarus.core_models.local.DevicesSuccess
import com.dorsalix.icarus.core_models.local.devicesError
import com.dorsalix.icarus.core_models.local.devicesLoading
import com.dorsalix.icarus.core_models.rest.Company
import com.dorsalix.icarus.core_models.rest.Device
import com.dorsalix.icarus.core_models.rest.User
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUserRepository
import com.dorsalix.icarus.core_sdk_architecture.CompanyRepository
import com.dorsalix.icarus.core_sdk_architecture.DevicesRepository
import com.dorsalix.icarus.core_sdk_architecture.TeamsManager
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import com.dorsalix.icarus.ui_common_compose.DeviceWrapper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DevicesViewModel(
    private val context: Application,
    private val devicesRepository: DevicesRepository,
    private val identityRepository: IdentityRepository,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val dataStoreRepository: DataStoreRepository,
    private val userRepository: AutoflyUserRepository,
    private val teamsManager: TeamsManager,
    private val companyRepository: CompanyRepository,
    private val eventsManager: AutoflyEventsManager,
    private val userConfigManager: UserConfigManager
) : BaseViewModel() {
    companion object {
        val TAG = DevicesViewModel::class.java.simpleName
    }

    /**
     * Holds only the merged reload collector; the sign-out and team-change collectors are launched
     * without a stored job.
     */
    private var listeningJob: Job? = null

    /**
     * Lazy, so every access returns the same observer instance and the host can add and remove it
     * reliably.
     */
    val lifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onCreate()
                Lifecycle.Event.ON_DESTROY -> onDestroy()
                else -> {
                } // other events are not handled
            }
        }
    }

    /**
     * The initializer writes the backing field directly without running the setter, so _stateFlow,
     * declared below, is not touched during construction; every later assignment is mirrored into
     * it.
     */
    var state = DevicesState()
        private set(value) {
            field = value
            _stateFlow.tryEmit(value)
        }

    private val _stateFlow = MutableStateFlow(state)
    val stateFlow = _stateFlow.asStateFlow()

    /**
     * null means nothing has been assigned yet; reloadDevicesIfNeeded treats null and an empty
     * list alike as a reason to read the cache.
     */
    var devices: List<DeviceWrapper>? = null
        private set(value) {
            field = value
            _devicesFlow.update { value }
        }

    private val _devicesFlow = MutableStateFlow(devices)
    val devicesFlow = _devicesFlow.asStateFlow()

    /**
     * Posted by the autostart check with the stored device found in the repository cache.
     */
    val continueWithDevice = SingleLiveEvent<Device>()

    val user: User?
        get() = userRepository.user

    val userFlow: StateFlow<User?>
        get() = userRepository.userFlow

    val company: Company?
        get() = companyRepository.company

    val companyFlow: StateFlow<Company?>
        get() = companyRepository.companyFlow

    /**
     * Clears the previous session's data before collecting, then checks once right away.
     */
    private fun onCreate() {
        state = DevicesState()
        devices = null
        startListening()
        reloadDevicesIfNeeded()
    }

    private fun onDestroy() {
        stopListening()
        state = DevicesState()
        devices = null
    }

    private fun startListening() {
        // Stopping first keeps a repeated start from leaving duplicate reload collectors running.
        stopListening()
        listeningJob = merge(
            networkConnectivityManager.isNetworkAvailableFlow,
            identityRepository.isSignedInFlow(),
            repeatingFlow(5_000L)
        ).onEach {
            // The emitted values are ignored; any emission from the network, sign-in or repeating
            // flow only triggers a fresh check that re-reads the current conditions.
            reloadDevicesIfNeeded()
        }.catch {
            // do nothing
        }.launchIn(defaultCoroutineScope)

        identityRepository.signOutEvent
            .onEach {
                onSignedOut()
            }.catch { }
            .launchIn(defaultCoroutineScope)

        teamsManager.teamChangeEvent
            .onEach {
                // A team change resets the repository's data the same way a sign-out does, then
                // clears state and re-runs the reload check.
                devicesRepository.onSignedOut()
                state = DevicesState()
                reloadDevicesIfNeeded()
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
    }

    private fun stopListening() {
        listeningJob.cancelCoroutine()
        listeningJob = null
        // Called from both startListening and onDestroy.
        cancelScopes()
    }

    override fun onCleared() {
        // Runs the same teardown even if the observer never received ON_DESTROY.
        onDestroy()
        super.onCleared()
    }

    /**
     * Example: online, signed in and not yet loaded leads to a fetch; offline with a list of three
     * devices shown does nothing; offline with no list reads the cache.
     */
    private fun reloadDevicesIfNeeded() {
        val isNetworkAvailable = networkConnectivityManager.isNetworkAvailable()
        val isSignedIn = identityRepository.isSignedIn()
        val devicesLoaded = devicesRepository.devicesLoaded

        if (isNetworkAvailable && isSignedIn && !devicesLoaded) {
            loadDevices()
        } else if (devices.isNullOrEmpty()) {
            loadCachedDevices()
        }
    }

    fun deviceSelected(device: DeviceWrapper) {
        // The state keeps its own copy of the device, and the selection is persisted immediately.
        state = state.copy(selectedDevice = device.device.copy())
        saveSelectedDevice(device.device)
    }

    /**
     * Returns false when nothing is selected; otherwise it saves the selection again and marks it
     * as a favorite.
     */
    fun continueWithDevice(): Boolean {
        state.selectedDevice?.let { device ->
            saveSelectedDevice(device)
            devicesRepository.saveFavoriteDeviceNotBlocking(device.id)
            return true
        }
        return false
    }

    suspend fun isFullAccessEnabled() = userConfigManager.isFullAccess()

    /**
     * True while the session is being checked, or, unless onlySession, while the devices are
     * still loading.
     */
    fun isFetching(onlySession: Boolean): Boolean =
        identityRepository.isRefreshingSession() || (!onlySession && state.isLoading)

    private fun saveSelectedDevice(device: Device) {
        // The empty handler swallows write failures, so selecting a device never surfaces an
        // error.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            dataStoreRepository.setString("selected_device_id", device.id)
            dataStoreRepository.setString("selected_device_name", device.name)
            val selectedDeviceGson = gson.toJson(device)
            dataStoreRepository.setString("selected_device", selectedDeviceGson)
        }
    }

    private fun loadCachedDevices() {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
            state = state.copy(error = Throwable(context.getString(R.string.error_happened)))
        }) {
            // handleCachedDevices overwrites this status once the cache has been read.
            state = state.copy(cacheStatus = CacheDataStatus.NOT_CACHED)
            val cachedDevices =
                devicesRepository.loadCachedDevices()?.mapWithFavorites()
            devices = cachedDevices
            handleCachedDevices(devices)
        }
    }

    private fun loadDevices() {
        // isLoading is set synchronously before the launch, so a tick arriving during a fetch
        // returns here instead of starting a second fetch.
        if (state.isLoading || devicesRepository.devicesLoaded) return
        state = state.copy(isLoading = true)
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
            state = state.copy(
                isLoading = false,
                error = Throwable(context.getString(R.string.error_happened))
            )
            eventsManager.provideEvent(devicesError)
        }) {

            // The cached list is shown first; because devicesLoaded is still false,
            // handleCachedDevices leaves isLoading true and the cache label visible.
            val cachedDevices = devicesRepository.loadCachedDevices()?.mapWithFavorites()
            devices = cachedDevices
            handleCachedDevices(devices, true)
            eventsManager.provideEvent(devicesLoading)

            val loadedDevices = devicesRepository.loadDevices()
            // Devices without an id are dropped; a null result is treated as a failed fetch.
            val newDevices = loadedDevices?.filter { it.id != null }
            if (newDevices == null) {
                // On failure the cached list stays on screen and the cache label is marked as a
                // fetch error.
                state = state.copy(
                    isLoading = false,
                    error = Throwable(context.getString(R.string.error_happened)),
                    cacheStatus = CacheDataStatus.CACHED_FETCHING_ERROR,
                    showCacheLabel = true
                )
                eventsManager.provideEvent(devicesError)
                return@launch
            } else {
                state = state.copy(cacheStatus = CacheDataStatus.CACHED_FETCHING_SUCCEED)
                eventsManager.provideEvent(DevicesSuccess(newDevices.size))
                // The cache label is hidden one second after a successful fetch.
                scheduleHideCachedDataLabel()
            }

            // if user and company are fetched and full access is off, add promo devices to the list
            val addPromoDevices = userRepository.userFetched &&
                companyRepository.dataStatus == CacheDataStatus.CACHED_FETCHING_SUCCEED &&
                !isFullAccessEnabled()

            // With no cached list, or an empty fetch, the cache check is skipped and the fetched
            // list replaces the list shown.
            if (devices.isNullOrEmpty() || newDevices.isEmpty()) {
                // do nothing, continue loading
            } else if (devices?.size == loadedDevices?.size) {
                val oldDevices = devices?.map { it.device } ?: emptyList()
                val addedDevice = newDevices.find { !oldDevices.contains(it) }
                if (addedDevice == null && !addPromoDevices) {
                    // nothing to do: the cached list shown is the list to show
                    state = state.copy(
                        isLoading = false,
                        error = null
                    )
                    return@launch
                } else {
                    // continue loading
                }
            } else {
                // continue loading
            }

            // Only real devices are written to the cache; promo devices are added afterwards.
            devicesRepository.updateCachedDevices(newDevices)

            val fullDevices = if (addPromoDevices) {
                newDevices.toMutableList().apply {
                    addAll(DevicesUtils.promoDevices(context))
                }
            } else newDevices

            // Promo devices join the favorite sorting but, having no favorite entry, end up after
            // any favorites.
            devices = fullDevices.mapWithFavorites()
            checkIfNeedToAutoSelectDevice()
            state = state.copy(isLoading = false)
        }
    }

    private fun handleCachedDevices(
        cachedDevices: List<DeviceWrapper>?,
        checkIfNeedToAutoSelectDevice: Boolean = false,
    ) {
        if (checkIfNeedToAutoSelectDevice) {
            // Autoselect runs before the list is assigned, but it reads the repository cache, not
            // this list.
            checkIfNeedToAutoSelectDevice()
        }
        devices = cachedDevices
        // Example: online and not yet loaded gives CACHED_AND_FETCHING with isLoading unchanged
        // and the label shown; once the repository reports loaded, loading ends and the label is
        // hidden.
        state = state.copy(
            isLoading = if (devicesRepository.devicesLoaded) false else state.isLoading,
            cacheStatus = when {
                devicesRepository.devicesLoaded -> CacheDataStatus.CACHED_FETCHING_SUCCEED
                networkConnectivityManager.isNetworkAvailable() -> CacheDataStatus.CACHED_AND_FETCHING
                else -> CacheDataStatus.CACHED_FETCHING_ERROR
            },
            showCacheLabel = !devicesRepository.devicesLoaded
        )
    }

    private fun onSignedOut() {
        // Also called for the sign-out event; the list is cleared before the repository so
        // observers see an empty screen.
        devices = null
        devicesRepository.onSignedOut()
        state = DevicesState()
    }

    private fun scheduleHideCachedDataLabel() {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(1000L)
            state = state.copy(showCacheLabel = false)
        }
    }

    /**
     * Only acts when autostart is configured. postValue is used because this runs on the IO scope.
     */
    private fun checkIfNeedToAutoSelectDevice() {
        if (DevicesConfig.isAutostart) {
            ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                val needToUseDeviceId = dataStoreRepository.cachedDeviceId()
                val cachedDevices = devicesRepository.loadCachedDevices()

                needToUseDeviceId?.let { deviceId ->
                    cachedDevices?.find { it.id == deviceId }?.let { selectedDevice ->
                        continueWithDevice.postValue(selectedDevice)
                    }
                }
            }
        }
    }

    /**
     * Sorts by position in the team's favorite list, then by original position. Example: favorites
     * [B, A] and list [A, C, B] give B, A, C. C gets Int.MAX_VALUE for favorites and keeps its
     * original index 1 as the tiebreak. With duplicate ids, the last index wins in both maps.
     */
    private suspend fun List<Device>.mapWithFavorites(): List<DeviceWrapper> {
        val teamMemberFavoritesDevices = devicesRepository.getCurrentTeamFavoriteDevices()
        val favoritesOrderHashMap =
            teamMemberFavoritesDevices.withIndex().associate { (index, value) -> value to index }
        val originalIndexHashMap = withIndex().associate { (index, value) -> value.id to index }
        return map { device ->
            DeviceWrapper(device, favoritesOrderHashMap.containsKey(device.id))
        }.sortedWith(compareBy<DeviceWrapper> {
            favoritesOrderHashMap[it.device.id] ?: Int.MAX_VALUE
        }.thenBy {
            originalIndexHashMap[it.device.id] ?: Int.MAX_VALUE
        })
    }
}
