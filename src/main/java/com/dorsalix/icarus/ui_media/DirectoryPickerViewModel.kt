/*
 * Lets the user browse folders that hold media, starting at a storage volume root, and mark
 * folders for selection. Every load goes through getDirectories, which records the current folder,
 * cancels any earlier load, and on an IO coroutine publishes the folder list three times: bare,
 * then with media counts, then with sync status from cacheManager. Selection is kept twice, in
 * _selectedDirectories and in the selected flag of items in directoriesFlow, and each click
 * handler updates both. onCreate loads the root only while no folder is current, and onDestroy
 * clears that folder so a later onCreate loads again.
 */
package com.dorsalix.icarus.ui_media

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.helpers.FileHelper.foldersWithMedia
import com.dorsalix.icarus.core_common.helpers.FileHelper.innerMediaFilesList
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncDBManager
import com.dorsalix.icarus.core_sdk_architecture.media.models.FileItem
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncFolderStatus
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

class DirectoryPickerViewModel(
        context: Application,
        private val cacheManager: AutoflySyncDBManager): BaseViewModel() {

    companion object {
        private const val TAG = "DirectoryPickerViewModel"
    }

    /**
     * Holds the running folder load; getDirectories cancels it before starting another, so only
     * the newest result is published.
     */
    private var directoriesJob: Job? = null

    /**
     * Picks the second storage volume if there is one, else the first; any exception or a missing
     * StorageManager gives null, and then externalStorageDirectory is the root and
     * storageSyncEnable is false.
     */
    private val storageLocationFile =
            runCatching {
                val storageManager = (context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager)
                val storageVolumes = storageManager?.storageVolumes
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    storageVolumes?.getOrNull(1)?.directory
                            ?: storageVolumes?.firstOrNull()?.directory
                }
                else {
                    // Before API 30 the volume path is read through reflection
                    val storageVolumeClazz = Class.forName("android.os.storage.StorageVolume")
                    val getPathMethod = storageVolumeClazz.getMethod("getPath")
                    // Tries the same second-then-first volume order as the branch above; a result
                    // that is not a String counts as no path.
                    val path = (storageVolumes?.getOrNull(1)?.let { storageVolume ->
                        getPathMethod.invoke(storageVolume) as? String
                    } ?: storageVolumes?.firstOrNull()?.let { storageVolume ->
                        getPathMethod.invoke(storageVolume) as? String
                    })
                    path?.let { File(it) }
                }
            }.getOrNull()

    val parentFile
        get() = _parentFile.value

    val selectedDirectories
        get() = _selectedDirectories

    val isInFolderSelectionMode
        get() = _isInFolderSelectionModeFlow.value

    val storageSyncEnable
        get() = _storageSyncEnableFlow.value

    private val externalStorageDirectory = Environment.getExternalStorageDirectory()
    /**
     * Holds copies of the chosen items with selected set to true, not the items shown in
     * directoriesFlow.
     */
    private val _selectedDirectories = mutableListOf<FileItem>()
    private val _isInFolderSelectionModeFlow = MutableStateFlow(false)
    val isInFolderSelectionModeFlow = _isInFolderSelectionModeFlow.asStateFlow()
    private val _directoriesFlow = MutableStateFlow(DirectoriesData(emptyList(), false))
    val directoriesFlow = _directoriesFlow.asStateFlow()
    private val _storageSyncEnableFlow = MutableStateFlow(false)
    val storageSyncEnableFlow = _storageSyncEnableFlow.asStateFlow()
    private val _parentFile = MutableStateFlow<File?>(null)
    val parentFileFlow = _parentFile.asStateFlow()

    fun onCreate() {
        // Skips the reload when a folder is already current, for example when the screen is
        // recreated.
        if (_parentFile.value != null) return
        _storageSyncEnableFlow.value = storageLocationFile != null
        getDirectories(storageLocationFile ?: externalStorageDirectory)
    }

    fun onDestroy() {
        directoriesJob.cancelCoroutine()
        directoriesJob = null
        cancelScopes()
        _parentFile.value = null
        _selectedDirectories.clear()
        _isInFolderSelectionModeFlow.value = false
    }

    override fun onCleared() {
        onDestroy()
        super.onCleared()
    }

    fun onBackClicked() {
        // Back stops at the root: going up from the root itself does nothing, and the comparison
        // uses File path equality.
        if (parentFile != (storageLocationFile ?: externalStorageDirectory)) {
            parentFile?.parentFile?.let { getDirectories(it) }
        }
    }

    /**
     * Toggles one folder. Selecting any folder turns selection mode on, and removing the last
     * selected one turns it off.
     */
    fun directoryLongClicked(file: FileItem) {
        if (!file.selected) {
            _isInFolderSelectionModeFlow.value = true
            _selectedDirectories.add(file.copy(selected = true))
        }
        else {
            _selectedDirectories.remove(file)
            _isInFolderSelectionModeFlow.value = _selectedDirectories.isNotEmpty()
        }
        val directoriesData = _directoriesFlow.value
        // The matching item is replaced by a copy with selected flipped, so the new list differs
        // and is emitted. indexOf relies on FileItem equality, and a miss gives -1, which changes
        // nothing.
        directoriesData.files.toMutableList().let { files ->
            val index = files.indexOf(file)
            if (index >= 0) files[index] = file.copy(selected = !file.selected)
            _directoriesFlow.value = directoriesData.copy(files = files)
        }
    }

    /**
     * In selection mode a tap toggles the folder the same way a long click does; otherwise the tap
     * clears the selection and opens the folder.
     */
    fun directoryClicked(file: FileItem) {
        if (isInFolderSelectionMode) {
            if (!file.selected) {
                _selectedDirectories.add(file.copy(selected = true))
                _isInFolderSelectionModeFlow.value = true
            }
            else {
                _selectedDirectories.remove(file)
                _isInFolderSelectionModeFlow.value = _selectedDirectories.isNotEmpty()
            }
            val directoriesData = _directoriesFlow.value
            directoriesData.files.toMutableList().let { files ->
                val index = files.indexOf(file)
                if (index >= 0) files[index] = file.copy(selected = !file.selected)
                _directoriesFlow.value = directoriesData.copy(files = files)
            }
        }
        else {
            _selectedDirectories.clear()
            getDirectories(file.file)
        }
    }

    fun deselectAllFolders() {
        _selectedDirectories.clear()
        _isInFolderSelectionModeFlow.value = false

        // Clears the flag on every shown item, so the list matches the now empty selection.
        _directoriesFlow.value = _directoriesFlow.value.copy(files = _directoriesFlow.value.files.map {
            it.copy(selected = false)
        })
    }

    /**
     * Reloads the current folder and returns null when none is loaded.
     */
    fun update() = parentFile?.let { getDirectories(it) }

    private fun getDirectories(rootFile: File) {
        Timber.tag(TAG).d("getDirectories: ${rootFile.path}")
        val storageFile = storageLocationFile ?: externalStorageDirectory
        _parentFile.value = rootFile
        // Shows loading at once but keeps the old list until the new one is ready; back is allowed
        // anywhere except the root.
        _directoriesFlow.value = _directoriesFlow.value.copy(isLoading = true, isBackAllowed = rootFile != storageFile)
        directoriesJob?.cancelCoroutine()
        // A failed load only turns off loading, so the UI does not keep spinning while the old
        // list stays.
        directoriesJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
            _directoriesFlow.value = _directoriesFlow.value.copy(isLoading = false, isBackAllowed = rootFile != storageFile)
        }) {
            // toFileItems marks each folder that is already among the selected ones, so the
            // selection survives a reload.
            val directories = rootFile.foldersWithMedia().toFileItems()
            var directoriesData = DirectoriesData(
                    directories,
                    isLoading = false,
                    isBackAllowed = rootFile != storageFile)
            _directoriesFlow.value = directoriesData
            // Sets childrenCount on the same item objects that were just published, instead of
            // building new ones.
            val counterList = directories.map { origItem ->
                origItem.childrenCount = origItem.file.innerMediaFilesList().size
                origItem
            }
            directoriesData = directoriesData.copy(files = counterList)
            _directoriesFlow.value = directoriesData
            val synced = checkSyncedFolders(counterList)
            // When the sync check returns null, the counted list is shown without sync status.
            _directoriesFlow.value = directoriesData.copy(files = synced ?: counterList, isLoading = false, isBackAllowed = rootFile != storageFile)
        }
    }

    /**
     * Runs the work as a child of supervisorScope with its own handler, so a failure leaves count
     * null and does not cancel the load coroutine that calls it.
     */
    private suspend fun checkSyncedFolders(folders: List<FileItem>): List<FileItem>? = supervisorScope {
        var count: List<FileItem>? = null
        val coroutineException =
            CoroutineExceptionHandler { _, _ -> count = null }
        val job = launch(context = coroutineException) {
            count = folders.map { srcDirectory ->
                val files = srcDirectory.file.innerMediaFilesList()
                val counts = cacheManager.countSyncedFiles(files)
                // Compares the synced count with the second value. For example, (0, 5) is
                // NOT_SYNCED, (5, 5) is SYNCED and (2, 5) is PARTIALLY_SYNCED. (0, 0) is
                // NOT_SYNCED because the first check wins.
                val status = when {
                    counts.first == 0 -> SyncFolderStatus.NOT_SYNCED
                    counts.first == counts.second -> SyncFolderStatus.SYNCED
                    else -> SyncFolderStatus.PARTIALLY_SYNCED
                }
                srcDirectory.copy(syncStatus = status, syncedCount = counts.first)
            }
        }
        job.join()
        count
    }

    /**
     * Turns files into items whose selected flag is true when the same File is already in
     * selectedDirectories.
     */
    private fun List<File>.toFileItems() = map { file ->
        FileItem(file, selectedDirectories.map { it.file }.contains(file))
    }
}
