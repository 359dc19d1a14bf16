package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_database.DevicesDao
import com.dorsalix.icarus.core_database.models.DeviceEntity
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.FavoriteDevices
import com.dorsalix.icarus.core_models.rest.Device
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import org.koin.java.KoinJavaComponent

class DevicesRepository constructor(
    private val devicesDao: DevicesDao,
    val networkConnectivityManager: NetworkConnectivityManager,
    internal val dataStoreRepository: DataStoreRepository,
    private val fetchTimeManager: FetchTimeManager
) : BaseManager() {

    var devicesLoaded: Boolean = false
        private set

    /**
     * Looked up from Koin on every access, not held in a field.
     */
    internal val apiInterface: ApiInterface
        get() = KoinJavaComponent.get(ApiInterface::class.java)

    /**
     * Returns null when the local table is empty or no auth data is stored, so cached devices are
     * only offered to a signed-in user.
     */
    suspend fun loadCachedDevices(): List<Device>? {
        var cachedDevices: List<Device>? = null
        // supervisorScope waits for the child. A failure goes to the handler instead of the
        // caller, so this returns null rather than throwing.
        supervisorScope {
            val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                if (exception !is CancellationException) {
                    onError429(exception)
                }
            }
            launch(exceptionHandler) {
                val devices = getLocalDevices().map { it.toDeviceNotNull() }
                cachedDevices = if (devices.isNotEmpty()) {
                    localAuthData?.let { devices }
                } else null
            }
        }
        return cachedDevices
    }

    suspend fun getCurrentDevice(): Device? {
        val deviceId = dataStoreRepository.cachedDeviceId()
        val targetDevice = loadCachedDevices()?.find {
            it.id == deviceId
        }
        return targetDevice
    }

    /**
     * Returns null on failure, on an empty response or when there is no auth data. Only a
     * non-empty result marks devices as loaded and records the fetch time.
     */
    suspend fun loadDevices(): List<Device>? {
        // Filled in by the child coroutine; supervisorScope waits for it to finish
        var devices: List<Device>? = null
        supervisorScope {
            val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                if (exception !is CancellationException) {
                    onError429(exception)
                }
            }
            launch(exceptionHandler) {
                localAuthData?.let { authData ->
                    with(apiInterface.getDevices(authData.userId).devices) {
                        // An empty list is treated as a failure. It reaches onError429, leaves
                        // devices null and so keeps devicesLoaded false.
                        if (this.isEmpty()) { throw EmptyDevicesException() }
                        // Passing true lets the first device become the selection when no device
                        // id is cached yet.
                        updateCachedDevices(this, true)
                        devices = this
                    }
                }
            }
        }
        devicesLoaded = !devices.isNullOrEmpty()
        if (devicesLoaded) {
            fetchTimeManager.updateFetchTime("devices_fetch_timestamp")
        }
        return devices
    }

    internal suspend fun getLocalDevices(): List<DeviceEntity> = devicesDao.getDevices()

    internal suspend fun setLocalDevices(devices: List<DeviceEntity>) {
        devicesDao.saveDevices(devices)
    }

    suspend fun deleteLocalDevices() {
        devicesDao.deleteDevices()
    }

    suspend fun deleteSelectedDevice() {
        dataStoreRepository.setString("selected_device_id", null)
        dataStoreRepository.setString("selected_device", null)
        dataStoreRepository.setString("selected_device_name", null)
    }

    /**
     * The flag is cleared at once, but the table and fetch time are cleared later on the IO scope,
     * so a read right after this can still see old rows.
     */
    fun onSignedOut() {
        devicesLoaded = false
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            if (exception !is CancellationException) {
                onError429(exception)
            }
        }
        ioCoroutineScope.launch(exceptionHandler) {
            deleteLocalDevices()
            fetchTimeManager.clearFetchTime("devices_fetch_timestamp")
        }
    }

    /**
     * Unlike loadDevices, this only replaces the table. It does not change the selection, set
     * devicesLoaded or record the fetch time.
     */
    suspend fun loadDevicesAndSaveToDB(): List<Device>? {
        var devices: List<Device>? = null
        supervisorScope {
            val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                if (exception !is CancellationException) {
                    onError429(exception)
                }
            }
            launch(exceptionHandler) {
                localAuthData?.let { authData ->
                    with(apiInterface.getDevices(authData.userId).devices) {
                        if (this.isEmpty()) { throw EmptyDevicesException() }
                        setLocalDevices(this.map { DeviceEntity.fromDevice(it) })
                        devices = this
                    }
                }
            }
        }
        return devices
    }

    fun saveFavoriteDeviceNotBlocking(deviceId: String?) {
        if (!deviceId.isNullOrEmpty()) {
            val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                if (exception !is CancellationException) {
                    onError429(exception)
                }
            }
            ioCoroutineScope.launch(exceptionHandler) {
                saveFavoriteDevice(deviceId)
            }
        }
    }

    private suspend fun saveFavoriteDevice(deviceId: String) {
        supervisorScope {
            val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                if (exception !is CancellationException) {
                    onError429(exception)
                }
            }
            launch(exceptionHandler) {
                // Each team keeps at most FAVORITE_DEVICES_MAX_COUNT ids, oldest first. With a
                // limit of 3, [a, b, c] plus d becomes [b, c, d].
                val allTeamFavoriteDevices = getAllTeamsFavoriteDevices().toMutableList()
                // If the current team id can't be read, the handler receives the error and nothing
                // is saved.
                val currentTeamId = currentTeamIdOrThrow
                val newFavoriteDevice = FavoriteDevices()
                newFavoriteDevice.teamId = currentTeamId
                val favoriteDevicesIds = getCurrentTeamFavoriteDevices().toMutableList()
                // An id already in the list is left where it is and is not moved to the end.
                if (!favoriteDevicesIds.contains(deviceId)) {
                    val deviceIdsToSave = if (favoriteDevicesIds.size >= FAVORITE_DEVICES_MAX_COUNT) {
                        favoriteDevicesIds.apply { removeFirst(); add(deviceId) }
                    } else {
                        favoriteDevicesIds.apply { add(deviceId) }
                    }
                    newFavoriteDevice.deviceIds = deviceIdsToSave
                    val isRemoved = allTeamFavoriteDevices.removeIf { it.teamId == newFavoriteDevice.teamId }
                    // The list is written back only when this team already had an entry. Otherwise
                    // nothing is stored.
                    if (isRemoved) {
                        allTeamFavoriteDevices.add(newFavoriteDevice)
                        dataStoreRepository.selectedDevice = allTeamFavoriteDevices
                    }
                }
            }
        }
    }

    internal suspend fun getAllTeamsFavoriteDevices(): List<FavoriteDevices> {
        var favoriteDevices: List<FavoriteDevices> = emptyList()
        supervisorScope {
            // On failure the empty list is returned
            val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
            launch(exceptionHandler) {
                // Only the first emission of the stored favorites is read. A failure leaves the
                // list empty.
                favoriteDevices = dataStoreRepository.selectedDevice.firstOrNull().orEmpty()
            }
        }
        return favoriteDevices
    }

    suspend fun getCurrentTeamFavoriteDevices(): List<String> {
        var favoriteDeviceIds: List<String> = emptyList()
        supervisorScope {
            // On failure the empty list is returned
            val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
            launch(exceptionHandler) {
                val allFavoriteDevices = getAllTeamsFavoriteDevices()
                favoriteDeviceIds = if (allFavoriteDevices.isNotEmpty()) {
                    allFavoriteDevices.find {
                        // If the team id lookup throws, the handler swallows it and the caller
                        // gets an empty list.
                        it.teamId == currentTeamIdOrThrow
                    }?.deviceIds?.toList().orEmpty()
                } else emptyList()
            }
        }
        return favoriteDeviceIds
    }

    suspend fun updateCachedDevices(devices: List<Device>, selectFirstAsSelected: Boolean = false) {
        supervisorScope {
            val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                if (exception !is CancellationException) {
                    onError429(exception)
                }
            }
            launch(exceptionHandler) {
                // The table is written before the selection logic runs. A missing auth record
                // skips the selection step but keeps the saved rows.
                setLocalDevices(devices.map { DeviceEntity.fromDevice(it) })
                localAuthData?.let { authData ->
                    currentUserId = authData.userId
                    currentUserEmail = authData.email
                    currentUserName = authData.userName
                    // When a device id is cached, the team's most recent favorite, which is the
                    // last id in its list, becomes the selection if it differs.
                    dataStoreRepository.cachedDeviceId()?.let { cachedDevice ->
                        val teamFavoriteDevices = dataStoreRepository.selectedDevice.firstOrNull().orEmpty()
                        if (teamFavoriteDevices.isNotEmpty()) {
                            teamFavoriteDevices.find {
                                it.teamId == currentTeamIdOrThrow
                            }?.let { teamFavoriteDevice ->
                                if (teamFavoriteDevice.deviceIds.isNotEmpty()) {
                                    teamFavoriteDevice.deviceIds.last()
                                } else null
                            }?.let { lastFavoriteDeviceId ->
                                if (lastFavoriteDeviceId != cachedDevice) {
                                    currentSelectedDeviceId = lastFavoriteDeviceId
                                    setCurrentSelectedDeviceName(devices.find {
                                        it.id == lastFavoriteDeviceId
                                    }?.name)
                                }
                            } ?: run {
                                // This runs when the team has no entry or its entry holds no ids.
                                // If no team has favorites at all, the selection is left
                                // unchanged.
                                if (devices.isNotEmpty()) {
                                    val deviceId = devices.firstOrNull {
                                        it.id == cachedDevice
                                    }?.id ?: devices[0].id
                                    val firstDeviceName = devices.first().name
                                    // Falls back to the first device's name when the resolved id
                                    // is not in the list.
                                    val deviceName = devices.find { it.id == deviceId }?.name ?: firstDeviceName
                                    currentSelectedDeviceId = cachedDevice
                                    currentSelectedDeviceName = deviceName
                                }
                            }
                        }
                    } ?: run {
                        // Without a cached id, a device is selected only when the caller asks for
                        // it.
                        if (selectFirstAsSelected && devices.isNotEmpty()) {
                            val deviceId = devices[0].id
                            currentSelectedDeviceId = deviceId
                            currentSelectedDeviceId = devices[0]
                            currentSelectedDeviceName = devices[0].name
                        }
                    }
                }
            }
        }
    }

    companion object {
        val TAG: String = DevicesRepository::class.java.simpleName

        private const val RETRY_ATTEMPTS_COUNT = 3
        private const val FAVORITE_DEVICES_MAX_COUNT = 3
    }
}
