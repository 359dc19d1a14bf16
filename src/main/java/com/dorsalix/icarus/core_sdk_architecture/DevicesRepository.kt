/*
 * Keeps the device list in step across a local database table, a key-value data store and a
 * network API that is looked up from Koin. Each loading call runs a launcher object inside
 * supervisorScope. The launcher writes its outcome into a shared Ref cell, which the caller then
 * reads and casts to the expected type. loadDevices is the only path that sets devicesLoaded to
 * true, refreshes the cache and records the devices fetch time. onSignedOut resets the flag and
 * clears the local rows and that fetch time in the background.
 */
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
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import org.koin.java.KoinJavaComponent

class DevicesRepository constructor(
    private val devicesDao: DevicesDao,
    val networkConnectivityManager: NetworkConnectivityManager,
    internal val dataStoreRepository: DataStoreRepository,
    private val fetchTimeManager: FetchTimeManager
) : BaseManager() {

    /**
     * Becomes true only after loadDevices gets a non-empty list, and onSignedOut sets it back to
     * false. Outside callers can read it but not write it.
     */
    var devicesLoaded: Boolean = false
        private set

    /**
     * Resolved from Koin on every read instead of being held in a field.
     */
    internal val apiInterface: ApiInterface
        get() = KoinJavaComponent.get(ApiInterface::class.java)

    /**
     * Returns null when the local table is empty or no user is cached, so cached devices are
     * only offered to a signed-in user. A failure returns null rather than throwing.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun loadCachedDevices(): List<Device>? {
        // The element starts as null, so if the launcher never assigns it, the cast below returns
        // null.
        val result = Ref.ObjectRef<Any?>()
        // supervisorScope returns only after all of its children finish, so the result is read
        // after the launcher is done. A failing child there does not cancel the caller.
        supervisorScope {
            LoadCachedDevicesLauncher(result, this@DevicesRepository).run(this)
        }
        return result.element as List<Device>?
    }

    suspend fun getCurrentDevice(): Device? {
        val deviceId = dataStoreRepository.cachedDeviceId()
        // Returns null when there is no cache or no device id matches, including when no id is
        // cached.
        return loadCachedDevices()?.find {
            it.id == deviceId
        }
    }

    /**
     * Returns null on failure or on an empty response. Only a non-empty result updates the cache,
     * marks devices as loaded and records the fetch time.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun loadDevices(): List<Device>? {
        val result = Ref.ObjectRef<Any?>()
        supervisorScope {
            LoadDevicesLauncher(result, this@DevicesRepository).run(this)
        }
        // takeIf turns an empty list into null, so an empty response and a failure look the same.
        // For example, [] gives null, devicesLoaded stays false and the cache is left untouched.
        val devices = (result.element as List<Device>?)?.takeIf { it.isNotEmpty() }
        devicesLoaded = !devices.isNullOrEmpty()
        if (devices != null) {
            // Passing true lets the first device become the selection when no device id is cached.
            updateCachedDevices(devices, true)
            // This key must match the one cleared in onSignedOut.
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

    fun onSignedOut() {
        devicesLoaded = false
        // Returns before the rows are deleted. The fetch time is cleared only after
        // deleteLocalDevices completes without throwing.
        ioCoroutineScope.launch(OnSignedOutExceptionHandler()) {
            deleteLocalDevices()
            fetchTimeManager.clearFetchTime("devices_fetch_timestamp")
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun loadDevicesAndSaveToDB(): List<Device>? {
        // Uses the same cell pattern as loadCachedDevices, but does not touch devicesLoaded or the
        // fetch time.
        val result = Ref.ObjectRef<Any?>()
        supervisorScope {
            LoadDevicesAndSaveToDBLauncher(result, this@DevicesRepository).run(this)
        }
        return result.element as List<Device>?
    }

    fun saveFavoriteDeviceNotBlocking(deviceId: String?) {
        // A null or empty id is ignored and no coroutine is started.
        if (!deviceId.isNullOrEmpty()) {
            ioCoroutineScope.launch(SaveFavoriteDeviceHandler(CoroutineExceptionHandler.Key)) {
                saveFavoriteDevice(deviceId)
            }
        }
    }

    private suspend fun saveFavoriteDevice(deviceId: String) {
        supervisorScope {
            // The launcher object is invoked as a function with the current scope.
            SaveFavoriteDeviceSafeLaunch(this@DevicesRepository, deviceId)(this)
        }
    }

    internal suspend fun getAllTeamsFavoriteDevices(): List<FavoriteDevices> {
        // On failure the empty list is returned
        val result = Ref.ObjectRef<List<FavoriteDevices>>()
        result.element = emptyList()
        // The fetch receives the preset cell and overwrites it only when it assigns a new list.
        supervisorScope { fetchAllTeamsFavoriteDevices(result, this@DevicesRepository) }
        return result.element
    }

    suspend fun getCurrentTeamFavoriteDevices(): List<String> {
        // On failure the empty list is returned
        val result = Ref.ObjectRef<List<String>>()
        result.element = emptyList()
        supervisorScope { fetchCurrentTeamFavoriteDevices(result, this@DevicesRepository) }
        return result.element
    }

    /**
     * Within this class, only loadDevices passes true for selectFirstAsSelected.
     */
    suspend fun updateCachedDevices(devices: List<Device>, selectFirstAsSelected: Boolean = false) {
        supervisorScope {
            UpdateCachedDevicesSafeLaunch(this@DevicesRepository, devices, selectFirstAsSelected)(this)
        }
    }

    companion object {
        /**
         * Holds the simple class name, "DevicesRepository".
         */
        val TAG: String = DevicesRepository::class.java.simpleName

        private const val RETRY_ATTEMPTS_COUNT = 3
        private const val FAVORITE_DEVICES_MAX_COUNT = 3
    }
}
