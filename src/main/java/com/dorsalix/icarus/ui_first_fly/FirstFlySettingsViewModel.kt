/*
 * Exposes the first-flight media settings (auto download, auto upload, auto delete) as LiveData
 * and writes user changes back. Auto download is read and written under one data store key, while
 * upload and delete go through the user config manager. Each setter starts a coroutine on
 * ioCoroutineScope and returns at once, and the LiveData fields carry the stored values.
 */
package com.dorsalix.icarus.ui_first_fly

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class FirstFlySettingsViewModel(
    private val dataStoreRepository: DataStoreRepository,
    private val userConfigManager: UserConfigManager,
) : BaseViewModel() {

    /**
     * Typed as nullable, unlike the other two settings, so observers must also handle a null
     * value.
     */
    val isMediaAutoDownloadEnable: LiveData<Boolean?> = dataStoreRepository
        .getBooleanFlow("media_auto_download")
        .asLiveData()

    val isMediaAutoUploadEnable: LiveData<Boolean> = userConfigManager.isMediaAutoUploadEnabledFlow
        .asLiveData()

    val isMediaAutoDeleteEnable: LiveData<Boolean> = userConfigManager.isAutoDeleteFilesEnabledFlow
        .asLiveData()

    // Failures while saving settings are silently ignored.
    fun setMediaAutoUploadEnable(enable: Boolean) {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            userConfigManager.updateAutoUploadMedia(enable)
        }
    }

    fun setMediaAutoDownloadEnable(enable: Boolean) {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // This key must match the one read in isMediaAutoDownloadEnable.
            dataStoreRepository.setBoolean("media_auto_download", enable)
        }
    }

    fun setMediaAutoDeleteEnable(enable: Boolean) {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            userConfigManager.updateAutoDeleteFiles(enable)
        }
    }

    fun setFirstFlyHappened() {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // Only ever sets true here. Nothing in this class reads or resets the flag.
            dataStoreRepository.setBoolean("first_fly_happened", true)
        }
    }
}
