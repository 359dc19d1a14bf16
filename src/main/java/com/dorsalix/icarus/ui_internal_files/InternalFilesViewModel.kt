/*
 * Drives the internal-files screen. It lists the app's external files folder, lets the user step
 * into directories and back, and shares or copies a chosen entry, zipping a directory into the
 * cache folder first. Two StateFlows hold the shown listing and the current directory (null at the
 * root), and one-shot results go out as UiEvent values on a SharedFlow. Navigation, share and copy
 * each keep their own Job, which is handed to cancelCoroutine before a new one of that kind starts
 * and again in onCleared. The extension functions at the end turn a directory's contents into
 * sorted FileModel rows.
 */
package com.dorsalix.icarus.ui_internal_files

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.ZipManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.helpers.FileHelper
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

class InternalFilesViewModel(private val context: Application) : BaseViewModel() {

    companion object {
        private const val TAG = "InternalFilesVM"
    }

    /**
     * Each field holds the last job launched of its kind so the next click or onCleared can cancel
     * it; it stays null until the first launch.
     */
    private var updatingFilesJob: Job? = null
    private var shareJob: Job? = null
    private var copyJob: Job? = null

    // Share and copy both write to the same cache zip, so their zipping runs one at a time
    private val zipMutex = Mutex()

    /**
     * The directory shown below the root; null means the root folder itself is listed, and
     * onBackClicked does nothing in that state.
     */
    private val _parentFile = MutableStateFlow<File?>(null)
    val parentFile: StateFlow<File?> = _parentFile.asStateFlow()

    /**
     * Null until the first listing is set, so "not loaded yet" differs from an empty folder.
     */
    private val _files = MutableStateFlow<List<FileModel>?>(null)
    internal val files: StateFlow<List<FileModel>?> = _files.asStateFlow()

    /**
     * With no replay, tryEmit never suspends: the one extra slot lets one event wait for a slow
     * collector, and an event emitted while that slot is full or while nobody collects is dropped.
     */
    private val _uiEvent = MutableSharedFlow<UiEvent>(
        extraBufferCapacity = 1
    )
    internal val uiEvent: SharedFlow<UiEvent> = _uiEvent.asSharedFlow()

    // Whether a directory is being zipped for sharing or copying
    private val _zippingInProgress = MutableStateFlow(false)
    internal val zippingInProgress: StateFlow<Boolean> = _zippingInProgress.asStateFlow()

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, so every caller has to
     * handle null.
     */
    private fun getInternalAppFilesFolder(): File? = context.getExternalFilesDir(null)

    init {
        val handler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e("Error initializing InternalFilesViewModel: ${throwable.message}")
            _uiEvent.tryEmit(UiEvent.Error("Initialization error: ${throwable.message}"))
        }

        // The first listing runs on the IO dispatcher; an exception escaping it goes to the
        // handler and turns into an Error event.
        viewModelScope.launch(handler) {
            withContext(Dispatchers.IO) {
                val appFolder = getInternalAppFilesFolder()

                if (appFolder != null) {
                    _files.value = appFolder.toFileModels()
                } else {
                    Timber.tag(TAG).e("Internal app files directory is not accessible.")
                    _uiEvent.tryEmit(UiEvent.Error("Internal storage is not accessible."))
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        updatingFilesJob.cancelCoroutine()
        shareJob.cancelCoroutine()
        copyJob.cancelCoroutine()
        cancelScopes()
    }

    fun onBackClicked() {
        updatingFilesJob.cancelCoroutine()

        val handler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e("Error navigating up from current directory: ${throwable.message}")
            _uiEvent.tryEmit(UiEvent.Error("Error navigating up: ${throwable.message}"))
        }

        updatingFilesJob = ioCoroutineScope.launch(handler) {
            // A null parentFile means the root is already shown, so there is nowhere to go back
            // to.
            val parent = _parentFile.value ?: return@launch

            // Example: with root R and parentFile R/a/b, back lists R/a and stores R/a; pressing
            // back again lists R and stores null.
            if (getInternalAppFilesFolder()?.absolutePath == parent.absolutePath) {
                _parentFile.value = null
                _files.value = getInternalAppFilesFolder()?.toFileModels()
            } else {
                // If the directory has no parent, the job ends without changing any state.
                val newParent = parent.parentFile ?: return@launch
                // Storing null instead of the root File keeps "null means root" true for the next
                // back press.
                _parentFile.value =
                    if (newParent == getInternalAppFilesFolder()) null else newParent
                _files.value = newParent.toFileModels()
            }
        }
    }

    internal fun onFileClicked(file: FileModel) {
        updatingFilesJob.cancelCoroutine()

        val handler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG)
                .e("Error navigating forward from current directory: ${throwable.message}")
            _uiEvent.tryEmit(UiEvent.Error("Error navigating forward: ${throwable.message}"))
        }

        updatingFilesJob = ioCoroutineScope.launch(handler) {
            // Clicks on plain files are ignored here; only a directory replaces the listing.
            if (!file.isDirectory) return@launch
            val actualFile = File(file.filePath)
            // The opened directory becomes parentFile, so a later back press starts from it.
            _parentFile.value = actualFile
            _files.value = actualFile.toFileModels()
        }
    }

    internal fun onShareFileClicked(file: FileModel) {
        shareJob.cancelCoroutine()

        val handler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable, "Error sharing file ${file.fileName}")
            // Resetting the flag here keeps the progress state from staying true after an
            // exception escapes the job.
            _zippingInProgress.update { false }
            _uiEvent.tryEmit(UiEvent.Error("Error sharing file: ${throwable.message}"))
        }

        shareJob = ioCoroutineScope.launch(handler) {
            // From here on, file is the java.io.File, shadowing the FileModel parameter.
            val file = File(file.filePath)

            val filePathToShare = if (file.isDirectory) {
                val outputZipFileName = "${file.name}.zip"
                // A directory named logs is zipped to logs.zip in the cache folder, so sharing two
                // directories with the same name reuses one path.
                val outputZipFile = File(context.cacheDir, outputZipFileName)

                // runCatching inside withLock turns a zip failure into a value, so the lock is
                // released and the flag is cleared below.
                val zipResult = zipMutex.withLock {
                    runCatching {
                        // Zip the directory
                        _zippingInProgress.update { true }
                        ZipManager.zipFiles(file, outputZipFile)
                    }
                }

                zipResult.onFailure { exception ->
                    Timber.tag(TAG)
                        .e("Zipping directory ${file.name} for sharing failed: ${exception.message}")
                }

                _zippingInProgress.update { false }

                // Only a non-null zip result yields a path; otherwise null leads to the error
                // event below.
                if (zipResult.getOrNull() != null) outputZipFile.absolutePath else null
            } else {
                file.absolutePath
            }

            if (filePathToShare != null) {
                _uiEvent.tryEmit(UiEvent.ShareFile(filePathToShare))
            } else {
                _uiEvent.tryEmit(UiEvent.Error("Failed to prepare ZIP file for sharing."))
            }
        }
    }

    internal fun onCopyFileClicked(file: FileModel) {
        copyJob.cancelCoroutine()

        val handler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable, "Error copying file ${file.fileName}")
            _zippingInProgress.update { false }
            _uiEvent.tryEmit(UiEvent.Error("Error happened on copying file: ${throwable.message}"))
        }

        copyJob = ioCoroutineScope.launch(handler) {
            val file = File(file.filePath)
            // Every branch assigns the val exactly once, which the compiler checks.
            val success: Boolean

            if (file.isDirectory) {
                // Zip the directory
                val outputZipFileName = "${file.name}.zip"
                val outputZipFile = File(context.cacheDir, outputZipFileName)

                // The save also runs while the lock is held, so a concurrent share cannot rewrite
                // the cache zip before it is copied out.
                success = zipMutex.withLock {
                    val zipResult = runCatching {
                        _zippingInProgress.update { true }
                        ZipManager.zipFiles(file, outputZipFile)
                    }

                    zipResult.onFailure { exception ->
                        Timber.tag(TAG)
                            .e("Zipping directory ${file.name} for copying failed: ${exception.message}")
                    }

                    _zippingInProgress.update { false }

                    // Because && short-circuits, nothing is saved when zipping failed, and success
                    // becomes false.
                    zipResult.isSuccess &&
                            FileHelper.saveToPublicExternal(
                                file = outputZipFile,
                                context = context,
                                displayName = outputZipFile.name
                            )
                }
            } else {
                // A plain file is copied as it is, under its own name, without zipping.
                success =
                    FileHelper.saveToPublicExternal(
                        file = file,
                        context = context,
                        displayName = file.name
                    )
            }

            Timber.tag(TAG).d(
                "Copying file ${file.name} to public external storage was ${if (success) "successful" else "unsuccessful"}"
            )
            _uiEvent.tryEmit(UiEvent.CopyResult(success))
        }
    }
}

/**
 * java.io.File leaves length() unspecified for directories; FileListItem hides the size for them.
 * A null formatted size becomes an empty string.
 */
fun File.toFileModel(): FileModel {
    val creationDate = DateUtil.dateFormattedPatterned(lastModified(), "dd.MM.yyy HH:mm:ss")
    return FileModel(
        absolutePath,
        name,
        isDirectory,
        creationDate,
        FileHelper.fileSizeFormatted(length()) ?: ""
    )
}

/**
 * Called by the File.toFileModels below after sorting. For example, folder c (modified at 2),
 * folder b (at 5) and file a (at 1) come out as c, b, a. When listFiles returns null, the result
 * is an empty list.
 */
private fun List<File>.toFileModels(): List<FileModel> = map { it.toFileModel() }

// Directories first, then by last modification time, oldest first.
private fun File.toFileModels(): List<FileModel> = listFiles()?.asList()
    ?.sortedWith(compareByDescending<File> { it.isDirectory }
        .thenBy { it.lastModified() })?.toFileModels() ?: emptyList()
