/*
 * Wraps the platform's media manager so the app can switch the camera into media mode, fetch its
 * file list page by page, and keep a running snapshot of the files seen so far. loadFilesSnapshot
 * is the entry point. It enables media mode if it is not already on, then pullNFiles asks the
 * camera for a page and waits for the list state to reach UP_TO_DATE. Each SDK callback is turned
 * into a suspending call through suspendCancellableCoroutine and wrapped by withSdkTimeout, so a
 * timeout comes back as false. The SDK callbacks write fileListState and _isInMediaMode, and the
 * suspending calls read them.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager.media

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncSDKManager
import dji.sdk.keyvalue.value.file.FileListRequestTimeOrderType
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.datacenter.MediaDataCenter
import dji.v5.manager.datacenter.media.MediaFile
import dji.v5.manager.datacenter.media.MediaFileListState
import dji.v5.manager.datacenter.media.PullMediaFileListParam
import dji.v5.manager.interfaces.IMediaManager
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlin.coroutines.resume
import timber.log.Timber

class SyncSDKManagerImpl(
    private val djiManager: AutoflyDJIManager,
) : BaseManager(), AutoflySyncSDKManager<MediaFile> {
    override var isSyncing = false
    override var isMediaPreviewMode: Boolean = false
    /**
     * Holds every page loaded since the last cleanup, kept unique by fileIndex; cleanup resets it
     * to empty.
     */
    override var filesSnapshot: List<MediaFile> = mutableListOf()

    /**
     * The state listener writes this from SDK callbacks. Each pull resets it to UNKNOWN so that
     * waitUpToDateState cannot match an UP_TO_DATE left over from an earlier pull.
     */
    private val fileListState = MutableStateFlow(MediaFileListState.UNKNOWN)
    private val _isInMediaMode = MutableStateFlow(false)
    override fun isInMediaModeFlow(): StateFlow<Boolean> = _isInMediaMode.asStateFlow()
    override val isInMediaMode: Boolean get() = _isInMediaMode.value
    private fun getMediaManager(): IMediaManager? = MediaDataCenter.getInstance()?.mediaManager

    private suspend fun initMediaManager(): Boolean {
        // Returns false without touching the SDK while the product is not initialized. cleanup
        // runs before the listener is attached, so a fresh media-mode session starts with an empty
        // snapshot.
        if (!djiManager.isProductInit()) return false
        cleanup()
        initStateListener()

        return setMediaMode()
    }

    override fun cleanup() {
        filesSnapshot = mutableListOf()
        fileListState.value = MediaFileListState.UNKNOWN
        removeStateListener()
    }


    override suspend fun loadFilesSnapshot(fileIndex: Int, count: Int): List<MediaFile>? {
        // If media mode is already on, only the listener is re-attached and the snapshot is kept,
        // so pages accumulate across calls. Otherwise the full init clears the snapshot first.
        val mediaManagerInit: Boolean = if (isInMediaMode) {
            initStateListener()
            true
        } else {
            initMediaManager()
        }

        val mediaCount = getMediaManager()?.mediaFileListData?.data?.size
        Timber.tag(TAG).i("loadFilesSnapshot mediaManagerInit: $mediaManagerInit; state: ${fileListState.value}; mediaCount: $mediaCount")
        // null means media mode could not be set up or the pull failed, which callers can tell
        // apart from an empty page.
        if (!mediaManagerInit) return null

        val pulled = pullNFiles(fileIndex, count)
        if (!pulled) {
            Timber.tag(TAG).w("loadFilesSnapshot: pull failed, reporting no snapshot")
            return null
        }
        // The page is whatever list the manager holds after the pull; if the manager is missing,
        // this gives an empty page.
        val page = getMediaManager()?.mediaFileListData?.data ?: emptyList()

        // Existing entries come first, so distinctBy keeps the earlier copy when a fileIndex
        // repeats. For example, a snapshot [5,4] plus a page [4,3] gives [5,4,3].
        filesSnapshot =
            (filesSnapshot + page)
                .distinctBy { it.fileIndex }
                .toMutableList()

        val pageSize = page.size
        val pageLastIndex = page.lastOrNull()?.fileIndex
        val fullList = filesSnapshot.size

        Timber.tag(TAG).i("loadFilesSnapshot: page: $pageSize; page last index: $pageLastIndex; fullList: $fullList; state: ${fileListState.value}")

        return page
    }

    private fun initStateListener() {
        // The remove call clears all state listeners on the manager, so running it first keeps
        // repeated calls from stacking a second listener.
        removeStateListener()

        getMediaManager()?.addMediaFileListStateListener { state ->
            Timber.tag(TAG).i("onFileListStateChange: ${state.name}")
            fileListState.value = state
        }
    }

    private fun removeStateListener() {
        getMediaManager()?.removeAllMediaFileListStateListener()
    }

    /**
     * The 45 s outer limit covers the 30 s pull plus the 10 s wait. The result is false only if
     * the pull fails or the outer limit expires; a missing UP_TO_DATE is only logged.
     */
    private suspend fun pullNFiles(
        fileIndex: Int = -1,
        count: Int = -1,
        orderType: FileListRequestTimeOrderType = FileListRequestTimeOrderType.NEW_FIRST,
    ): Boolean = withSdkTimeout("pullNFiles", PULL_FILES_TIMEOUT_MS) {
        fileListState.value = MediaFileListState.UNKNOWN
        val pulled = pullMediaList(fileIndex, count, orderType)
        Timber.tag(TAG).i("pullNFiles $fileIndex;$count;$pulled")
        if (!pulled) return@withSdkTimeout false

        val upToDate = waitUpToDateState()
        if (!upToDate) {
            Timber.tag(TAG).w("pullNFiles: pulled, but the list never reported UP_TO_DATE")
        }
        pulled
    }

    override suspend fun setMediaMode(): Boolean = withSdkTimeout("setMediaMode", MEDIA_MODE_TIMEOUT_MS) {
        suspendCancellableCoroutine { continuation ->
            val manager = getMediaManager()
            // With no manager, the coroutine resumes at once with false instead of waiting for the
            // timeout.
            if (manager == null) {
                _isInMediaMode.value = false
                if (continuation.isActive) continuation.resume(false)
                return@suspendCancellableCoroutine
            }
            manager.enable(object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    _isInMediaMode.value = true
                    if (continuation.isActive) continuation.resume(true)
                }
                override fun onFailure(error: IDJIError) {
                    _isInMediaMode.value = false
                    if (continuation.isActive) continuation.resume(false)
                }
            })
        }
    }

    override suspend fun resetMediaMode(): Boolean {
        // If media mode is already off, this returns true without any SDK call.
        if (!_isInMediaMode.value) return true
        // Stopping the pull and removing the listener are guarded, so an exception there cannot
        // block the disable call below.
        runCatching {
            getMediaManager()?.stopPullMediaFileListFromCamera()
            removeStateListener()
        }
        return withSdkTimeout("resetMediaMode", MEDIA_MODE_TIMEOUT_MS) {
            suspendCancellableCoroutine<Boolean> { continuation ->
                val manager = getMediaManager()
                if (manager == null) {
                    if (continuation.isActive) continuation.resume(false)
                    return@suspendCancellableCoroutine
                }
                manager.disable(object : CommonCallbacks.CompletionCallback {
                    override fun onSuccess() {
                        _isInMediaMode.value = false
                        if (continuation.isActive) continuation.resume(true)
                    }
                    // On failure _isInMediaMode stays true, which matches a manager that is still
                    // enabled.
                    override fun onFailure(error: IDJIError) {
                        if (continuation.isActive) continuation.resume(false)
                    }
                })
            }
        }
    }

    private suspend fun pullMediaList(
        fileIndex: Int = -1,
        count: Int = -1,
        orderType: FileListRequestTimeOrderType = FileListRequestTimeOrderType.NEW_FIRST,
    ): Boolean = withSdkTimeout("pullMediaList", PULL_MEDIA_LIST_TIMEOUT_MS) {
        suspendCancellableCoroutine<Boolean> { continuation ->
            val callback = object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    if (continuation.isActive) continuation.resume(true)
                }
                override fun onFailure(error: IDJIError) {
                    if (continuation.isActive) continuation.resume(false)
                }
            }
            val manager = getMediaManager()
            if (manager != null) {
                manager.pullMediaFileListFromCamera(
                    PullMediaFileListParam.Builder()
                        .mediaFileIndex(fileIndex)
                        .count(count)
                        .orderType(orderType)
                        .build(),
                    callback,
                )
            } else if (continuation.isActive) {
                continuation.resume(false)
            }
            // This runs when the 30 s timeout or the caller cancels the wait, and it stops the
            // pull still running on the camera.
            continuation.invokeOnCancellation {
                getMediaManager()?.stopPullMediaFileListFromCamera()
            }
        }
    }

    private suspend fun waitUpToDateState(): Boolean = withSdkTimeout("waitUpToDateState", UP_TO_DATE_TIMEOUT_MS) {
        // StateFlow.first also checks the current value, so it returns at once if the state is
        // already UP_TO_DATE; otherwise it suspends until the listener sets it.
        fileListState.first { it == MediaFileListState.UP_TO_DATE }
        true
    }

    /** Runs [block] within [timeoutMs]; returns false on timeout. */
    private suspend fun withSdkTimeout(
        name: String,
        timeoutMs: Long,
        block: suspend () -> Boolean,
    ): Boolean {
        // null appears only when the time runs out, while a false from the block passes through
        // unchanged. The calls nest, so an inner timeout returns false to its caller before the
        // outer one expires.
        val completed = withTimeoutOrNull(timeoutMs) { block() }
        if (completed == null) {
            Timber.tag(TAG).w("$name timed out after $timeoutMs ms; state: ${fileListState.value}")
            return false
        }
        return completed
    }

    companion object {
        private const val MEDIA_MODE_TIMEOUT_MS = 10_000L
        private const val PULL_MEDIA_LIST_TIMEOUT_MS = 30_000L
        private const val UP_TO_DATE_TIMEOUT_MS = 10_000L
        /**
         * This must stay at least PULL_MEDIA_LIST_TIMEOUT_MS plus UP_TO_DATE_TIMEOUT_MS, or the
         * outer limit would cut off the wait before it can finish.
         */
        private const val PULL_FILES_TIMEOUT_MS = 45_000L
        private const val TAG = "SyncSDKManagerImpl"
    }
}
