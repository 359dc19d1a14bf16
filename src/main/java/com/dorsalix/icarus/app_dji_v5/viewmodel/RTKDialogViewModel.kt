/*
 * Manages which NTRIP network setting an RTK dialog shows and uses, drawing on the user's saved
 * configs, two datastore keys (the last-used id and an unsaved draft as JSON) and the setting
 * persisted through RTKUtil. The init block posts the saved list first and then decides the
 * selection from that same list. Selection and update calls write the chosen id back to the
 * datastore and push the setting to RTKUtil. Drafts are stored only while nothing is selected, and
 * all posting and storage work runs on the IO scope with failures ignored.
 */
package com.dorsalix.icarus.app_dji_v5.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyNTRIPConfig
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toAutoflyFormat
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toNTRIPConfigV5
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import dji.sdk.keyvalue.value.rtkbasestation.RTKCustomNetworkSetting
import dji.v5.ux.accessory.RTKUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber
import java.util.UUID

class RTKDialogViewModel(
    private val userConfigManager: UserConfigManager,
    private val dataStoreRepository: DataStoreRepository,
) : BaseViewModel() {

    /**
     * Pairs of config id and setting; the value is posted from IO work, so reading .value right
     * after a post can still give the older list.
     */
    val cachedConfigs = MutableLiveData<List<Pair<String, RTKCustomNetworkSetting>>>()
    /**
     * Null means no saved config is chosen, which is the only state in which onInputChanged
     * persists draft input.
     */
    val selectedConfig = MutableLiveData<Pair<String, RTKCustomNetworkSetting>?>()
    /**
     * Holds credentials that match no saved config, either a restored draft or unrecognised SDK
     * settings, for the pilot to check.
     */
    val draftConfig = MutableLiveData<RTKCustomNetworkSetting?>()

    init {
        // The empty handler swallows any failure, so a failed load leaves cachedConfigs and the
        // selection unset.
        ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, throwable -> },
        ) {
            getConfigs().also {
                cachedConfigs.postValue(it)
                loadSelectedConfig(it)
            }
        }
    }

    /**
     * Picks the first case that holds, in this order: a known last-used id, a stale id, a stored
     * draft, and then the SDK settings.
     */
    private suspend fun loadSelectedConfig(configs: List<Pair<String, RTKCustomNetworkSetting>>) {
        // Read failures are swallowed by the handler, leaving the value null.
        var lastUsedResult: String? = null
        // The supervisorScope keeps a failing read from cancelling this coroutine, and join makes
        // the result ready before the when below reads it.
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                lastUsedResult = dataStoreRepository.getString("last_rtk_config_used_id")
            }.join()
        }
        val lastUsed = lastUsedResult

        var unsavedResult: RTKCustomNetworkSetting? = null
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                unsavedResult = dataStoreRepository.getString("unsaved_rtk_input")?.let {
                    gson.fromJson(it, AutoflyNTRIPConfig::class.java).toNTRIPConfigV5()
                }
            }.join()
        }
        val unsavedEntry = unsavedResult

        when {
            // For example, with a stored id "a" and a list [a, b], config a is selected and pushed
            // to RTKUtil. The stored draft is cleared unless selectedConfig.value already shows a
            // selection.
            lastUsed != null && configs.any { it.first == lastUsed } -> {
                Timber.tag("RTKDialogViewModel").d("loadSelectedConfig: loaded last used config: $lastUsed")
                val entry = configs.first { it.first == lastUsed }
                selectedConfig.postValue(lastUsed to entry.second)
                RTKUtil.saveRtkCustomNetworkSetting(entry.second)
                onInputChanged(null)
            }
            // The stored id names a config no longer in the list, so it is erased. Any draft is
            // then ignored in favour of the SDK settings.
            lastUsed != null -> {
                Timber.tag("RTKDialogViewModel").d("loadSelectedConfig: last used config not found, clearing selection and reconciling with SDK prefs")
                saveLastUsedConfig(null)
                reconcileFromSdkPrefs(configs)
            }
            unsavedEntry != null -> {
                Timber.tag("RTKDialogViewModel").d("loadSelectedConfig: loaded unsaved draft config")
                draftConfig.postValue(unsavedEntry)
            }
            else -> {
                Timber.tag("RTKDialogViewModel").d("loadSelectedConfig: no last used config or draft found, reconciling with SDK prefs")
                reconcileFromSdkPrefs(configs)
            }
        }
    }

    /**
     * Matches only on server address, port and mount point. A saved entry for the same endpoint
     * with a different user or password is still selected.
     */
    private fun reconcileFromSdkPrefs(configs: List<Pair<String, RTKCustomNetworkSetting>>) {
        Timber.tag("RTKDialogViewModel").d("reconcileFromSdkPrefs: checking DJI SDK for persisted RTK credentials to reconcile with")
        val sdkConfig = RTKUtil.getRtkCustomNetworkSetting()

        if (sdkConfig == null) {
            Timber.tag("RTKDialogViewModel").d("reconcileFromSdkPrefs: no DJI SDK RTK credentials found, nothing to reconcile")
            return
        }

        val match = configs.firstOrNull {
            it.second.serverAddress == sdkConfig.serverAddress &&
                it.second.port == sdkConfig.port &&
                it.second.mountPoint == sdkConfig.mountPoint
        }
        when {
            match != null -> {
                selectedConfig.postValue(match)
                saveLastUsedConfig(match.first)
                Timber.tag("RTKDialogViewModel").d("reconcileFromSdkPrefs: found matching config in our list, selecting it: ${match.first}")
            }
            else -> {
                draftConfig.postValue(sdkConfig)
                Timber.tag("RTKDialogViewModel").d("reconcileFromSdkPrefs: DJI SDK has RTK credentials we don't recognize, showing as draft for pilot to verify")
            }
        }
    }

    /**
     * A null id clears the selection, the stored id and the RTKUtil setting. An id not found in
     * cachedConfigs is ignored without any change.
     */
    fun onConfigSelected(id: String?) {
        if (id == null) {
            selectedConfig.postValue(null)
            saveLastUsedConfig(null)
            RTKUtil.clearRtkCustomNetworkSetting()
            return
        }
        val config = cachedConfigs.value?.find { it.first == id } ?: return
        selectedConfig.postValue(config.first to config.second)
        saveLastUsedConfig(id)
        onInputChanged(null)
        RTKUtil.saveRtkCustomNetworkSetting(config.second)
    }

    fun onConfigUpdated(rtkSetting: RTKCustomNetworkSetting) {
        // Both values are read on the calling thread before launching. With nothing selected, the
        // update creates a new entry under a random UUID.
        val isNew = selectedConfig.value?.first == null
        val id = selectedConfig.value?.first ?: UUID.randomUUID().toString()

        ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, _ -> },
        ) {
            userConfigManager.updateNTRIPConfig(
                AutoflyNTRIPConfig(
                    id = id,
                    host = rtkSetting.serverAddress,
                    port = rtkSetting.port,
                    user = rtkSetting.userName,
                    password = rtkSetting.password,
                    mountPoint = rtkSetting.mountPoint,
                ),
            )

            if (isNew) {
                // Reloads the saved list, and the pause lets that posted list land before the
                // selection that refers to it.
                loadConfigs()
                delay(100)
            }
            // The store may not have rebuilt its list yet, so the saved setting replaces its cached
            // entry (or is added), as the store does; choosing it again then gives this setting.
            cachedConfigs.postValue(cachedConfigs.value.orEmpty().filter { it.first != id } + (id to rtkSetting))

            // The store and RTKUtil get the same id and setting that the dialog now shows as
            // selected.
            selectedConfig.postValue(id to rtkSetting)
            saveLastUsedConfig(id)
            RTKUtil.saveRtkCustomNetworkSetting(rtkSetting)
            onInputChanged(null)
        }
    }

    /**
     * Does nothing while a config is selected. A null config stores null under the draft key,
     * which onConfigSelected and onConfigUpdated use to discard the draft.
     */
    fun onInputChanged(config: RTKCustomNetworkSetting?) {
        if (selectedConfig.value != null) return
        ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, _ -> },
        ) {
            val json = config?.let { gson.toJson(it.toAutoflyFormat()) }
            dataStoreRepository.setString("unsaved_rtk_input", json)
        }
    }

    /**
     * Passing null writes null under the key, so the next load sees no last-used config.
     */
    fun saveLastUsedConfig(id: String?) {
        ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, _ -> },
        ) {
            dataStoreRepository.setString("last_rtk_config_used_id", id)
        }
    }

    /**
     * A null result from the manager becomes an empty list, so callers never see null.
     */
    private fun getConfigs(): List<Pair<String, RTKCustomNetworkSetting>> =
        userConfigManager.getNTRIPConfigs()?.map {
            it.id to it.toNTRIPConfigV5()
        } ?: emptyList()

    private fun loadConfigs() {
        cachedConfigs.postValue(getConfigs())
    }

    companion object {
        private const val TAG = "RTKDialogViewModel"
    }
}
