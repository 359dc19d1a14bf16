/*
 * Wraps an optional megaphone contract: upload, recording, playback and setting calls are
 * forwarded to it, and a failure Result is returned when no contract exists. It also keeps a list
 * of recently used audio files for the UI. The app lifecycle observer drives the background work:
 * on create it starts or stops the contract's listening as the product connects or disconnects,
 * and it re-marks the playing file whenever the playing flag changes; on destroy it stops all of
 * this. Recent file names are stored through data store helpers and published on recentFilesFlow,
 * and rename, delete and replay resolve names inside the records folder. Uploads first stop any
 * current playback and can auto-play once they succeed.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

import android.app.Application
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneAudioFile
import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePlayMode
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneState
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneWorkMode
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * The contract may be null, and every operation that needs it checks for that and returns a
 * "Contract is not initialized" failure rather than throwing.
 */
class AutoflyMegaphoneManager(
    internal val context: Application,
    internal val contract: AutoflyMegaphoneContract?,
    private val djiManager: AutoflyDJIManager,
    internal val dataStoreRepository: DataStoreRepository
) : BaseManager() {

    /**
     * Holds the connection collector, so a repeated ON_CREATE cancels the earlier one before
     * starting another.
     */
    private var listeningJob: Job? = null

    /**
     * Only ON_CREATE and ON_DESTROY have an effect; other lifecycle events are ignored.
     */
    val appLifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_CREATE -> onAppCreate()
            Lifecycle.Event.ON_DESTROY -> onAppDestroy()
            else -> {}
        }
    }

    private fun onAppCreate() {
        // Cancelling first keeps two collectors from calling start and stop listening against each
        // other.
        listeningJob.cancelCoroutine()
        listeningJob = null
        listeningJob = djiManager
            .isProductConnectedFlow
            .onEach { isConnected ->
                if (isConnected) contract?.startListening() else contract?.stopListening()
            }
            .catch { e -> Timber.tag(TAG).e(e, "onAppCreate: connection flow failure") }
            .launchIn(defaultCoroutineScope)

        // Only changes of isPlaying pass through, so other state updates don't rewrite the list;
        // with no contract, stateFlow is null and nothing is collected.
        stateFlow?.distinctUntilChangedBy { it?.isPlaying }
            ?.onEach { megaphoneState ->
                Timber.tag(TAG).d("state: $megaphoneState")
                val path = megaphoneState?.pushedFilePath
                // The file name is the text after the last separator, so "/a/b/intro.mp3" gives
                // "intro.mp3". A null path gives null, which matches no entry, so every file is
                // marked not playing.
                runCatching { path?.substringAfterLast(File.separator) }.getOrNull().let { fileName ->
                    _recentFilesFlow.update { files ->
                        files.map {
                            // An entry is marked playing only while the state says playing and its
                            // name matches the pushed file's name.
                            it.copy(
                                isPlaying = megaphoneState != null && megaphoneState.isPlaying && it.fileName == fileName
                            )
                        }
                    }
                }
            }
            ?.catch { e -> Timber.tag(TAG).e(e, "onAppCreate: state flow failure") }
            ?.launchIn(defaultCoroutineScope)
    }

    /**
     * The connection collector is cancelled before stopListening, so a late connection event can't
     * restart listening afterwards.
     */
    private fun onAppDestroy() {
        listeningJob.cancelCoroutine()
        listeningJob = null
        contract?.stopListening()
        cancelScopes()
    }

    val isContractAvailable: Boolean
        get() = contract != null

    val state: MegaphoneState?
        get() = contract?.state

    val stateFlow: Flow<MegaphoneState?>?
        get() = contract?.stateFlow

    /**
     * Starts empty and holds whatever the latest updateRecentFiles call emitted.
     */
    internal val _recentFilesFlow = MutableStateFlow<List<MegaphoneAudioFile>>(emptyList())
    val recentFilesFlow = _recentFilesFlow.asStateFlow()

    /**
     * There is no replay and one extra buffer slot, so tryEmit never suspends. A message sent
     * while no one collects is dropped, and so is one sent while a slow collector still has the
     * slot full.
     */
    private val _errorFlow = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 1)
    val errorFlow = _errorFlow.asSharedFlow()

    fun onViewOpened() {
        Timber.tag(TAG).d("onViewOpened: initializing contract")
        // Runs off the caller's thread. The list is refreshed first and then the contract is asked
        // to refresh its state; errors go to defExpHandler.
        defaultCoroutineScope.launch(defExpHandler) {
            updateRecentFiles()
            contract?.updateState()
        }
    }

    fun onViewClosed() {
        Timber.tag(TAG).d("onViewClosed: clearing contract")
    }

    suspend fun startFileUpload(fileUri: Uri): Result<Unit> {
        // The stop call uses getOrThrow, so a failed stop throws out of this function instead of
        // coming back as a failure Result. With no contract, state is null and nothing is stopped.
        stopCurrentPlaybackIfNeeded()
        if (contract == null) {
            updateRecentFiles()
            return Result.failure(Throwable("Contract is not initialized"))
        }

        val result = contract.startFileUpload(fileUri)
        result.onSuccess {
            Timber.tag(TAG).d("startFileUpload: success for $fileUri")
            val fileName = FileHelper.getFileName(fileUri, context)
            // Falls back to a time-stamped name such as "Imported audio 14:03:27" when no name can
            // be read from the URI.
            saveAndUpdateRecentUsedFile(fileName ?: generateDefaultImportFileName())
            // autoPlay is read from the state after the upload. After a 200 ms pause, playback
            // starts inside supervisorScope and runCatching, so a play failure is only logged and
            // the upload still counts as successful.
            if (state?.autoPlay == true) {
                delay(200L)
                supervisorScope {
                    runCatching { startPlay() }
                        .onFailure { e -> Timber.tag(TAG).e(e, "startFileUpload: autoplay failure") }
                }
            }
            // The save job is launched without being joined, so this refresh can run before the
            // name is stored; that job refreshes the list again itself.
            updateRecentFiles()
        }.onFailure { e ->
            Timber.tag(TAG).e("startFileUpload: failure for $fileUri, ${e.message}")
        }
        // Maps the success value to Unit and passes a failure through unchanged.
        return result.map { }
    }

    suspend fun startRecentFileUpload(fileName: String): Result<Unit> {
        Timber.tag(TAG).d("startRecentFileUpload: $fileName")
        stopCurrentPlaybackIfNeeded()
        // A name like "rec1.m4a" resolves to externalCacheDir/SpeakerRecords/rec1.m4a. If
        // externalCacheDir is null, the folder becomes the relative path "SpeakerRecords".
        val recordsFolder = File(context.externalCacheDir, MEGAPHONE_RECORDS_FOLDER)

        val file = File(recordsFolder, fileName)

        if (contract == null) {
            updateRecentFiles()
            return Result.failure(Exception("Contract is not initialized"))
        }

        // Passes an absolute path string, not a Uri. The result is returned as it is and failures
        // are not logged here.
        val result = contract.startFileUpload(file.absolutePath)
        result.onSuccess {
            Timber.tag(TAG).d("startRecentFileUpload: success for")
            saveAndUpdateRecentUsedFile(file.name)
            if (state?.autoPlay == true) {
                Timber.tag(TAG).d("startRecentFileUpload: autoPlay is enabled, starting play")
                delay(200L)
                supervisorScope {
                    runCatching { startPlay() }
                        .onFailure { e -> Timber.tag(TAG).e(e, "startRecentFileUpload: autoplay failure") }
                }
            }
            updateRecentFiles()
        }
        return result
    }

    suspend fun startRecording(): Result<Unit> {
        contract ?: return contractUnavailable()

        return contract.startRealTimeRecord()
    }

    suspend fun stopRecording(): Result<Unit> {
        // The list is refreshed whatever the outcome, even when there is no contract.
        val result = contract?.stopRealTimeRecord() ?: contractUnavailable()
        updateRecentFiles()
        return result
    }

    suspend fun stopPlayback(): Result<Unit> {
        // Playback is stopped before stopFileUpload; a failed stop throws here too.
        stopCurrentPlaybackIfNeeded()
        contract ?: return contractUnavailable()

        return contract.stopFileUpload()
    }

    suspend fun startPlay(): Result<Unit> = contract?.startPlay() ?: contractUnavailable()

    suspend fun stopPlay(): Result<Unit> = contract?.stopPlay() ?: contractUnavailable()

    suspend fun setVolume(volume: Int): Result<Unit> =
        contract?.setVolume(volume) ?: contractUnavailable()

    suspend fun setPlayMode(playMode: MegaphonePlayMode): Result<Unit> =
        contract?.setPlayMode(playMode) ?: contractUnavailable()

    suspend fun setWorkMode(workMode: MegaphoneWorkMode): Result<Unit> =
        contract?.setWorkMode(workMode) ?: contractUnavailable()

    suspend fun setAutoPlay(autoPlay: Boolean): Result<Unit> =
        contract?.setAutoPlay(autoPlay) ?: contractUnavailable()

    suspend fun pushTTS(text: String): Result<Unit> = contract?.pushTTS(text) ?: contractUnavailable()

    private fun contractUnavailable() = Result.failure<Unit>(Throwable("Contract is not initialized"))

    /**
     * Does nothing when no contract exists or nothing is playing; otherwise a failed stop is
     * rethrown to the caller.
     */
    private suspend fun stopCurrentPlaybackIfNeeded() {
        if (state?.isPlaying == true) {
            contract?.stopPlay()?.getOrThrow()
        }
    }

    /**
     * Checks in order for a missing source, an existing target and a failed renameTo. Each case
     * emits one error and stops, leaving the stored names untouched; only a successful rename
     * updates the store and the list.
     */
    fun renameRecentFile(oldName: String, newName: String) {
        Timber.tag(TAG).i("renameRecentFile: oldName=$oldName, newName=$newName")
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable, "renameRecentFile: failure")
        }) {
            val recordsFolder = File(context.externalCacheDir, MEGAPHONE_RECORDS_FOLDER)
            val oldFile = File(recordsFolder, oldName)
            val newFile = File(recordsFolder, newName)

            if (!oldFile.exists()) {
                _errorFlow.tryEmit("File not found: $oldName")
                return@launch
            }

            if (newFile.exists()) {
                _errorFlow.tryEmit("File already exists: $newName")
                return@launch
            }

            val renamed = oldFile.renameTo(newFile)
            if (!renamed) {
                _errorFlow.tryEmit("Failed to rename file")
                return@launch
            }
            replaceRecentUsedFileName(oldName, newName)
            updateRecentFiles()
        }
    }

    fun deleteRecentFile(fileName: String) {
        Timber.tag(TAG).i("deleteRecentFile: fileName=$fileName")
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable, "deleteRecentFile: failure")
        }) {
            val recordsFolder = File(context.externalCacheDir, MEGAPHONE_RECORDS_FOLDER)
            val fileToDelete = File(recordsFolder, fileName)

            // A file that is already gone still counts as deleted, so its stale entry is removed
            // from the store and the list.
            val deleted = fileToDelete.delete()
            if (deleted || !fileToDelete.exists()) {
                deleteRecentFileFromDataStore(fileName)
                updateRecentFiles()
            } else {
                _errorFlow.tryEmit("Failed to delete file: $fileName")
            }
        }
    }

    companion object {
        private const val TAG = "AutoflyMegaphoneManager"
        /**
         * Folder name under externalCacheDir that rename, delete and replay use.
         */
        const val MEGAPHONE_RECORDS_FOLDER = "SpeakerRecords"
        private const val RECENT_LIMIT = 3
    }

    /**
     * Fire-and-forget: the returned Job is not joined by callers, and failures are only logged.
     */
    private fun saveAndUpdateRecentUsedFile(fileName: String): Job =
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable, "saveAndUpdateRecentUsedFile: failure")
        }) {
            saveRecentUsedFile(fileName)
            updateRecentFiles()
        }


    internal suspend fun getRecentUsedFiles(): List<String> {
        var recentFiles = listOf<String>()
        supervisorScope {
            recentFiles =
                runCatching { getRecentUsedFilesAndJoin(this@AutoflyMegaphoneManager) }.getOrElse {
                    listOf()
                }
        }

        Timber.tag(TAG).i("getRecentFiles: $recentFiles")
        return recentFiles
    }

    private fun generateDefaultImportFileName() =
        "Imported audio ${SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())}"

    private suspend fun updateRecentFiles() {
        supervisorScope {
            // The elvis log runs only when this call fails, because a successful let returns Unit,
            // which is never null.
            runCatching { getRecentUsedFiles() }
                .onFailure { e -> Timber.tag(TAG).e(e, "updateRecentFiles: failure") }
                .getOrNull()
                ?.let { rawFiles ->
                    val recentFiles = rawFiles.map { name ->
                        val fileObj = File(name)
                        // lastModified and length read 0 for a file that doesn't exist; the
                        // playing flag follows the same name-matching rule as the state collector.
                        MegaphoneAudioFile(
                            fileName = fileObj.name,
                            isPlaying = state?.isPlaying == true && fileObj.name == state?.pushedFilePath?.substringAfterLast(
                                File.separator
                            ),
                            createdAt = fileObj.lastModified(),
                            fileSize = fileObj.length(),
                            durationMs = FileHelper.readDurationMs(fileObj)
                        )
                    }
                    Timber.tag(TAG).d("updateRecentFiles: $recentFiles")
                    // StateFlow compares by equality, so emitting a list equal to the current one
                    // does not notify collectors.
                    _recentFilesFlow.emit(recentFiles)
                }
                ?: Timber.tag(TAG).d("updateRecentFiles: No recent files found")
        }
    }

    private suspend fun deleteRecentFileFromDataStore(fileName: String) {
        supervisorScope {
            // The manager itself is passed here, not the supervisor scope, so the helper runs in
            // whatever scope it takes from the manager.
            deleteRecentFileFromDataStoreAndJoin(this@AutoflyMegaphoneManager, fileName).apply {
                Timber.tag(TAG).d("deleteRecentFileFromDataStore: $fileName")
            }
        }
    }


    private suspend fun saveRecentUsedFile(fileName: String) {
        supervisorScope {
            // Because this supervisor scope is passed in, any coroutine the helper starts in it
            // finishes before this function returns, and its failure does not cancel the caller.
            saveRecentUsedFileSafeLaunch(this, fileName).apply {
                Timber.tag(TAG).d("saveRecentUsedFile: $fileName")
            }
        }
    }

    private suspend fun replaceRecentUsedFileName(oldName: String, newName: String) {
        supervisorScope {
            // Same scope rule as saveRecentUsedFile, so the stored name is replaced before
            // updateRecentFiles runs in renameRecentFile.
            replaceRecentUsedFileNameSafeLaunch(this, oldName, newName).apply {
                Timber.tag(TAG).d("replaceRecentUsedFileName: oldName=$oldName, newName=$newName")
            }
        }
    }
}
