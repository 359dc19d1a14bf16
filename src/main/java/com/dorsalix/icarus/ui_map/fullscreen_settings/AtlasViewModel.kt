/*
 * Backs an atlas asset list screen: it loads assets through AtlasManager on an IO scope, orders
 * them newest first, groups them by group name into folders or top-level items, and posts the
 * result to LiveData. After initListeners, a collector patches loaded entries to SUCCESS as store
 * events arrive, but only once a load has succeeded. Every dataStatus change is mirrored into a
 * StateFlow, and a lock stops two loads from overlapping. Scroll position and expanded folders are
 * stored in AtlasManager, not in this ViewModel.
 */
package com.dorsalix.icarus.ui_map.fullscreen_settings

import androidx.lifecycle.MutableLiveData
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AtlasAssetUI
import com.dorsalix.icarus.core_models.local.CacheDataStatus
import com.dorsalix.icarus.core_models.local.DataFetchStatus
import com.dorsalix.icarus.feature_atlas.AtlasManager
import com.dorsalix.icarus.ui_map.R
import com.dorsalix.icarus.ui_map.models.AtlasModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class AtlasViewModel(private val atlasManager: AtlasManager) : BaseViewModel() {

    /**
     * Its initializer sets the backing field without running the setter, so _dataStatusFlow being
     * declared later is not touched during construction. Each later assignment also pushes the
     * value to the StateFlow, where tryEmit does not fail.
     */
    var dataStatus: CacheDataStatus = CacheDataStatus.NOT_CACHED
        private set(value) {
            field = value
            _dataStatusFlow.tryEmit(value)
        }

    private val _dataStatusFlow: MutableStateFlow<CacheDataStatus> =
        MutableStateFlow(CacheDataStatus.NOT_CACHED)
    val dataStatusFlow = _dataStatusFlow.asStateFlow()

    val atlasAssets = MutableLiveData<List<AtlasModel>>()

    /**
     * Carries string resource ids for toasts.
     */
    val showMessageToast = SingleLiveEvent<Int>()

    /**
     * Holds the single active store-event collector, so it can be cancelled before a new one
     * starts.
     */
    private var atlasStoreListeningJob: Job? = null

    val lastScrollPosition: Int
        get() = atlasManager.lastScrollPosition

    val lastExpandedFolders: List<String>
        get() = atlasManager.expandedFolders

    fun saveLastScrollPosition(scrollPosition: Int) {
        atlasManager.lastScrollPosition = scrollPosition
    }

    fun saveExpandedFolders(foldersName: List<String>) {
        atlasManager.expandedFolders = foldersName
    }

    fun initListeners() {
        // Cancelling first means repeated calls never leave two collectors patching the same list.
        stopListeners()

        // Each event is an (asset id, formatted size) pair of a newly stored asset
        atlasStoreListeningJob = atlasManager.updateStoredAssetsEventsFlow
            .onEach { events ->
                if (dataStatus != CacheDataStatus.CACHED_FETCHING_SUCCEED) {
                    return@onEach
                }
                withContext(Dispatchers.Main) {
                    // No list has been posted yet, so there is nothing to patch.
                    val storedList = atlasAssets.value ?: return@withContext
                    val eventIds = events.map { it.first }
                    val data =
                        storedList.map { atlasModel ->
                            if (!atlasModel.assets.any { eventIds.contains(it.atlasAssetDTO.id) }) {
                                atlasModel
                            } else {
                                when (atlasModel) {
                                    is AtlasModel.AtlasFolder ->
                                        AtlasModel.AtlasFolder(
                                            atlasModel.name,
                                            atlasModel.atlasAssets.map {
                                                if (eventIds.contains(it.atlasAssetUI.atlasAssetDTO.id)) {
                                                    // Inside a folder, as for a top-level item, the
                                                    // status changes to SUCCESS and the size comes
                                                    // from the event.
                                                    it.copy(
                                                        atlasAssetUI =
                                                            AtlasAssetUI(
                                                                atlasAssetDTO = it.atlasAssetUI.atlasAssetDTO,
                                                                dataStatus = DataFetchStatus.SUCCESS,
                                                                sizeFormatted =
                                                                    events
                                                                        .find { event -> event.first == it.atlasAssetUI.atlasAssetDTO.id }
                                                                        ?.second ?: it.atlasAssetUI.sizeFormatted,
                                                            )
                                                    )
                                                } else {
                                                    it
                                                }
                                            },
                                        )
                                    is AtlasModel.AtlasAssetItem ->
                                        AtlasModel.AtlasAssetItem(
                                            AtlasAssetUI(
                                                atlasAssetDTO = atlasModel.atlasAssetUI.atlasAssetDTO,
                                                dataStatus =
                                                    if (eventIds.contains(
                                                            atlasModel.atlasAssetUI.atlasAssetDTO.id
                                                        )
                                                    ) {
                                                        DataFetchStatus.SUCCESS
                                                    } else {
                                                        // Entries without an event keep their previous
                                                        // status.
                                                        atlasModel.atlasAssetUI.dataStatus
                                                    },
                                                sizeFormatted =
                                                    events
                                                        .find { it.first == atlasModel.atlasAssetUI.atlasAssetDTO.id }
                                                        ?.second ?: atlasModel.atlasAssetUI.sizeFormatted,
                                            )
                                        )
                                }
                            }
                        }
                    // The list is read and written on the main thread, after any post already queued
                    // there, so each patch starts from the latest list.
                    atlasAssets.value = data
                }
            }
            .catch {}
            .launchIn(ioCoroutineScope)
    }

    fun stopListeners() {
        atlasStoreListeningJob.cancelCoroutine()
        atlasStoreListeningJob = null
    }

    fun loadAssets(forceReload: Boolean = false) {
        // On any failure, the list is cleared, an error toast is shown and the status returns to
        // NOT_CACHED, so a later load is not blocked.
        ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, _ ->
                atlasAssets.postValue(listOf())
                showMessageToast.postValue(R.string.something_went_wrong)
                dataStatus = CacheDataStatus.NOT_CACHED
            }
        ) {
            // The check and the set happen under one lock, so a second concurrent call sees
            // CACHED_AND_FETCHING and returns without fetching.
            synchronized(this@AtlasViewModel) {
                if (dataStatus == CacheDataStatus.CACHED_AND_FETCHING) {
                    return@launch
                }
                dataStatus = CacheDataStatus.CACHED_AND_FETCHING
            }
            val fetchedAssets = atlasManager.loadAssets(forceReload)
            val data =
                fetchedAssets.sortedBy { it.atlasAssetDTO.createdAt }.reversed().groupBy {
                    it.atlasAssetDTO.groupName
                }.flatMap { (groupName, items) ->
                    if (groupName.isNullOrEmpty()) {
                        items.map { AtlasModel.AtlasAssetItem(atlasAssetUI = it) }
                    } else {
                        listOf(
                            AtlasModel.AtlasFolder(
                                name = groupName,
                                atlasAssets =
                                    items.map { AtlasModel.AtlasAssetItem(atlasAssetUI = it) },
                            )
                        )
                    }
                }
            // The success toast appears only for a user-forced reload, not for an ordinary load.
            if (forceReload) {
                showMessageToast.postValue(R.string.atlas_assets_sync_success)
            }
            atlasAssets.postValue(data)
            // The status is set after the post is queued, so the listener starts patching only
            // once a fetched list is on its way to the main thread.
            dataStatus = CacheDataStatus.CACHED_FETCHING_SUCCEED
        }
    }

    fun deleteAll() {
        // Failures are swallowed here, leaving the list and status as they were.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            atlasManager.deleteAll()
            // Resetting the status also makes the listener ignore events until the next successful
            // load.
            dataStatus = CacheDataStatus.NOT_CACHED
            atlasAssets.postValue(listOf())
            showMessageToast.postValue(R.string.atlas_assets_deleted)
        }
    }

    override fun onCleared() {
        // Releases the manager's resources before the base class clears its own state.
        atlasManager.shutdown()
        super.onCleared()
    }

    companion object {
        private const val TAG = "AtlasViewModel"
    }
}
