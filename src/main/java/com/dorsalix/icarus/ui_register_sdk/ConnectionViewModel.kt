/*
 * Backs a connection screen with datastore values: a version label from the register SDK config, a
 * live email stream and the cached device name. Call init before reading firstFlyHappened or
 * deviceInfo, which hold false and an empty name until its background load posts.
 */
package com.dorsalix.icarus.ui_register_sdk

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_common.extensions.cachedDeviceName
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ConnectionViewModel(private val dataStoreRepository: DataStoreRepository) : BaseViewModel() {

    /**
     * Built once at construction, so the config must be set before this view model exists, or the
     * label shows an empty name and -1.
     */
    val versionInfo =
        "Version: ${RegisterSDKConfig.VERSION_NAME}(${RegisterSDKConfig.VERSION_CODE})"
    var firstFlyHappened = false

    val emailLiveData: LiveData<String?> = dataStoreRepository.getStringFlow("key_email").asLiveData()

    private var _selectedDeviceId = ""
    private var _selectedDeviceName = ""

    val deviceInfo = MutableLiveData(_selectedDeviceName)

    val showingInfo = MutableLiveData(false)

    fun getDeviceSelected(): Boolean {
        // Blocks the calling thread until the cached id is read.
        val deviceSelected = runBlocking {
            dataStoreRepository.cachedDeviceId() != null
        }
        return deviceSelected
    }

    // Loads the cached flight state and device selection; failures are ignored.
    fun init() {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            firstFlyHappened =
                dataStoreRepository.getBoolean("first_fly_happened") ?: false
            _selectedDeviceId = dataStoreRepository.cachedDeviceId() ?: ""
            _selectedDeviceName = dataStoreRepository.cachedDeviceName() ?: ""
            // postValue works from the background coroutine, where setValue would not.
            deviceInfo.postValue(_selectedDeviceName)
        }
    }

}
