/*
 * Keeps the list of media sessions for the media screens and publishes it as ready-to-show models
 * through listModelsFlow. Files come from the SDK manager for drone media or from SD/phone folders
 * for the FILE type; a buckets manager groups them into sessions, and the sessions are marked with
 * their sync state. The resulting sessions sit in a copy-on-write snapshot guarded by
 * sessionsLock. Lifecycle observers start and stop coroutine collectors: the activity observer
 * watches connection and grouping settings, and the main fragment observer follows sync progress,
 * status and results to update single sessions or refresh the whole list. Delete paths remove
 * files from the drone or phone, then from metadata, caches and the snapshot before reposting the
 * list.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.jvm.internal.Ref
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.analytics.SentryLogger
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.isMediaMapped
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_database.use_case.MediaMetadataUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.MediaFileSyncStatus
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_models.local.SyncStatus
import com.dorsalix.icarus.core_models.local.SyncStatusPhase
import com.dorsalix.icarus.core_models.local.sync.MediaSyncThrowable
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMediaExifManager
import com.dorsalix.icarus.core_sdk_architecture.R
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflySession
import com.dorsalix.icarus.core_sdk_architecture.media.models.BucketsResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.ConfirmSyncModel
import com.dorsalix.icarus.core_sdk_architecture.media.models.FileItem
import com.dorsalix.icarus.core_sdk_architecture.media.models.MediaGroupingType
import com.dorsalix.icarus.core_sdk_architecture.media.models.SessionItemModel
import com.dorsalix.icarus.core_sdk_architecture.media.models.StartSyncError
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import com.dorsalix.icarus.core_sdk_architecture.media.models.listStatus
import com.dorsalix.icarus.core_sdk_architecture.media.models.message
import com.dorsalix.icarus.core_sdk_architecture.media.util.MediaUtils
import com.dorsalix.icarus.core_sdk_architecture.media.util.isMediaSynced
import com.dorsalix.icarus.core_sdk_architecture.media.util.toSessionModels
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * T is the drone-side file type shared by the repository, SDK, buckets, delete and snapshot
 * managers, and drone files are cast to it from AutoflyMedia.djiMediaFile. SD-card folders go
 * through the separate File-typed sdBucketsManager instead.
 */
open class AutoflyMediaManager<T> internal constructor(
    internal val context: Application,
    internal val mediaRepository: AutoflyMediaRepository<T>,
    private val djiManager: AutoflyDJIManager,
    private val bucketsManager: AutoflySyncBucketsManager<T>,
    private val deleteManager: AutoflyDeleteMediaManager<T>,
    private val sdkManager: AutoflySyncSDKManager<T>,
    internal val internalStorageManager: AutoflySyncInternalStorageManager,
    internal val dbManager: AutoflySyncDBManager,
    internal val sdBucketsManager: AutoflySyncBucketsManager<File>,
    internal val toastUtils: ToastUtils,
    internal val mediaExifManager: AutoflyMediaExifManager?,
    private val dataStoreRepository: DataStoreRepository,
    private val snapshotMapper: AutoflyMediaSnapshotMapper<T>,
    private val metadataDb: MediaMetadataUseCase,
    private val eventsManager: AutoflyEventsManager,
) : BaseManager() {

    /**
     * Each job is held so that it can be cancelled before it is relaunched, so one collector or
     * task of each kind runs at a time.
     */
    private var connectionJob: Job? = null
    private var syncStepJob: Job? = null
    private var syncResultJob: Job? = null
    private var syncStatusJob: Job? = null
    private var sessionsJob: Job? = null
    private var postListModelsJob: Job? = null
    private var metadataMapperJob: Job? = null
    private var groupTypeJob: Job? = null

    /**
     * Set when a first-page load is asked for during a drone sync. The sync-result collector reads
     * it and runs a full loadSessions once syncing has stopped. It is volatile because callers
     * write it and collectors on the default scope read it.
     */
    @Volatile
    private var needReloadSessionsAfterSync: Boolean = false

    /**
     * Ties the sync progress, status and result collectors to the main fragment's view: create
     * starts them and destroy cancels them.
     */
    val mainFragmentViewLifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onAutoflyFragmentCreate()
                Lifecycle.Event.ON_DESTROY -> onAutoflyFragmentDestroy()
                else -> {}
            }
        }
    }
    /**
     * On destroy, stops metadata mapping, resets the media mode and clears the session list,
     * unless a sync is still running.
     */
    val mediaFragmentLifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when(event) {
                Lifecycle.Event.ON_CREATE -> onMediaFragmentCreate()
                Lifecycle.Event.ON_DESTROY -> onMediaFragmentDestroy()
                else -> {}
            }
        }
    }
    /**
     * On view destroy, stops folder loading and paging for the session screen.
     */
    val mediaFragmentViewLifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when(event) {
                Lifecycle.Event.ON_CREATE -> onMediaFragmentViewCreate()
                Lifecycle.Event.ON_DESTROY -> onMediaFragmentViewDestroy()
                else -> {}
            }
        }
    }

    /**
     * Activity-scoped: starts the connection and grouping collectors, and on destroy stops the
     * sync and cancels the manager's scopes.
     */
    val activityLifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when(event) {
                Lifecycle.Event.ON_CREATE -> onActivityCreate()
                Lifecycle.Event.ON_DESTROY -> onActivityDestroy()
                else -> {}
            }
        }
    }

    /**
     * Holds either a single loading or error item or the grouped session models built by
     * postListModels.
     */
    internal val _listModelsFlow: MutableStateFlow<List<SessionItemModel>> = MutableStateFlow(emptyList())
    val listModelsFlow: StateFlow<List<SessionItemModel>> = _listModelsFlow.asStateFlow()

    // Sessions snapshot owned by the manager. Mutated only under [sessionsLock]; reads are lock-free
    // through the @Volatile field reference.
    private val sessionsLock = Any()
    @Volatile
    private var sessionsSnapshot: List<AutoflySession> = emptyList()
    /**
     * Updates build a new list and swap the reference, so a list read here is never changed in
     * place by updateSession or removeSession.
     */
    val localSessions: List<AutoflySession> get() = sessionsSnapshot

    // Replaces the snapshot with the result of [transform], under the lock.
    internal fun updateSessions(transform: (List<AutoflySession>) -> List<AutoflySession>) {
        // The transform runs while the lock is held, so it should be short. A nested update made
        // inside it would be overwritten when the outer assignment lands.
        synchronized(sessionsLock) {
            sessionsSnapshot = transform(sessionsSnapshot)
        }
    }

    // Applies [transform] to the matching session; returns null when [id] is null or absent.
    internal fun updateSession(id: Long?, transform: (AutoflySession) -> AutoflySession): AutoflySession? {
        // A null id returns before the lock is taken.
        id ?: return null
        return synchronized(sessionsLock) {
            val index = sessionsSnapshot.indexOfFirst { it.session == id }
            // This return leaves the synchronized block and releases the lock.
            if (index == -1) return null
            val updated = transform(sessionsSnapshot[index])
            // Copy-on-write, for example [A(1), B(2)] with id 2 gives index 1 and the new list [A,
            // B'], while readers of the old list still see B.
            sessionsSnapshot = sessionsSnapshot.toMutableList().apply { set(index, updated) }
            updated
        }
    }

    // Removes the matching session; true when one was removed.
    private fun removeSession(session: Long): Boolean = synchronized(sessionsLock) {
        // Only the first session with this id is removed.
        val index = sessionsSnapshot.indexOfFirst { it.session == session }
        if (index == -1) {
            false
        } else {
            sessionsSnapshot = sessionsSnapshot.toMutableList().apply { removeAt(index) }
            true
        }
    }

    /**
     * Replay 0 with one buffered slot and DROP_OLDEST, so tryEmit never fails and the newest
     * update replaces an unread one. Late subscribers get no past value.
     */
    internal val _updateSingleSession: MutableSharedFlow<AutoflySession?> =
        MutableSharedFlow(0, 1, BufferOverflow.DROP_OLDEST)
    val updateSingleSession: SharedFlow<AutoflySession?> = _updateSingleSession.asSharedFlow()

    var selectedSyncMode: SyncMode = SyncMode.ALL

    /**
     * The session id used as the key when progress steps update a single session.
     */
    val currentSessionSync: Long? get() = mediaRepository.currentSyncingSession

    /**
     * Posted 300 ms after the SDK media mode has been reset.
     */
    val modeResetEvent = SingleLiveEvent<Unit>()
    /**
     * Posted when the stored grouping index selects a different MediaGroupingType.
     */
    val groupTypeChangeEvent = SingleLiveEvent<Unit>()

    /**
     * These expose the repository's sync flows, state and session id as they are.
     */
    val syncResultFlow: SharedFlow<SyncResult?> = mediaRepository.onSyncResult
    val syncStatusFlow: StateFlow<SyncStatus> = mediaRepository.syncStatusFlow
    val syncStatus: SyncStatus get() = mediaRepository.syncStatus
    val syncSessionId: String? get() = mediaRepository.syncSessionId
    fun beginSyncSession(): String = mediaRepository.beginSyncSession()
    val stopSyncService: SharedFlow<Boolean> = mediaRepository.stopSyncService
    val folderNameChannelAccepted: Flow<Boolean> get() = mediaRepository.folderNameAcceptedFlow

    /**
     * Mirrors the preview-mode flag that initFlags sets, and decides whether sync results refresh
     * the list.
     */
    val isMediaScreenOpen: Boolean get() = sdkManager.isMediaPreviewMode
    val ifFileMediaType: Boolean get() = mediaType == AutoflyMediaType.FILE
    val mediaType: AutoflyMediaType get() = mediaRepository.mediaType

    var spanCount: Int = 6

    /**
     * The repository's type drives every FILE check here: FILE uses local folders and phone files,
     * and any other type uses drone files.
     */
    fun initType(type: AutoflyMediaType) {
        mediaRepository.mediaType = type
    }

    /**
     * Changed only by the grouping collector, and read when the list models are built.
     */
    var groupType: MediaGroupingType = MediaGroupingType.DAYS
        private set

    /**
     * True when the last page fetched was full. It enables loadMoreSessions and the load-more
     * item.
     */
    private var needLoadNextPage = false

    private fun onAutoflyFragmentCreate() {
        initAutoflyFragmentListeners()
    }

    private fun onAutoflyFragmentDestroy() {
        destroyAutoflyFragmentListeners()
    }

    /**
     * The fragment and its view both set preview mode on create, and whichever destroy runs first
     * clears it.
     */
    private fun onMediaFragmentCreate() {
        initFlags(true)
    }

    /**
     * The syncing state is read before anything is reset. During a sync the sessions and list are
     * kept so progress and the result still have a target, otherwise both are cleared.
     */
    private fun onMediaFragmentDestroy() {
        val wasSyncingOnExit = mediaRepository.syncStatus.isSyncing
        cancelMediaMetadataMapping()
        resetMode()
        initFlags(false)
        if (wasSyncingOnExit.not()) {
            updateSessions { emptyList() }
            _listModelsFlow.value = mutableListOf()
        }
    }

    private fun onMediaFragmentViewCreate() {
        initFlags(true)
    }

    /**
     * Stops paging and any folder load, then emits null on updateSingleSession.
     */
    private fun onMediaFragmentViewDestroy() {
        needLoadNextPage = false
        sessionsJob?.cancelCoroutine()
        sessionsJob = null
        initFlags(false)
        _updateSingleSession.tryEmit(null)
    }

    /**
     * A disconnect is passed to the repository only while syncing in the DOWNLOAD phase.
     * Disconnects in other phases, or while idle, are ignored here.
     */
    private fun onActivityCreate() {
        connectionJob?.cancelCoroutine()
        connectionJob = djiManager.isProductConnectedFlow
            .onEach { isConnected ->
                if (isConnected.not() && mediaRepository.syncStatus.isSyncing && mediaRepository.syncStatus.syncStatusPhase == SyncStatusPhase.DOWNLOAD) {
                    mediaRepository.onProductDisconnected()
                }
            }
            .catch { throwable -> Timber.tag(TAG).e(throwable) }
            .launchIn(defaultCoroutineScope)
        groupTypeJob?.cancelCoroutine()
        // The stored int is an ordinal into MediaGroupingType.entries. A null value or the current
        // ordinal is ignored. An out-of-range index throws before the assignment, and runCatching
        // absorbs it, so groupType stays unchanged and no event is posted.
        groupTypeJob = dataStoreRepository.getIntFlow("media_session_group")
            .throttleLatest(1_000)
            .onEach { groupByIndex ->
                if (groupByIndex != null && groupType.ordinal != groupByIndex) {
                    runCatching {
                        groupType = MediaGroupingType.entries[groupByIndex]
                        groupTypeChangeEvent.postValue(Unit)
                    }
                }
            }
            .catch { throwable -> Timber.tag(TAG).e(throwable) }
            .launchIn(defaultCoroutineScope)
    }

    private fun onActivityDestroy() {
        connectionJob?.cancelCoroutine()
        connectionJob = null
        groupTypeJob?.cancelCoroutine()
        groupTypeJob = null
        // Stops any running sync before the scopes that host the collectors are cancelled.
        cancelSyncAll()
        cancelScopes()
    }

    private fun cancelSyncAll() {
        mediaRepository.stopSync(false)
    }

    private fun initAutoflyFragmentListeners() {
        // Cancelling first means a repeated create does not leave duplicate collectors.
        destroyAutoflyFragmentListeners()
        syncStepJob = mediaRepository.syncStepFlow
            .onEach { step ->
                if (mediaRepository.syncStatus.isSyncing.not()) return@onEach
                // A download step sets downloadProgress. An upload step clears downloadProgress
                // and sets uploadProgress. Any other step yields no transform and so emits
                // nothing.
                val update: ((AutoflySession) -> AutoflySession)? = when (step) {
                    is SyncStep.DownloadingFile -> { existingSession -> existingSession.copy(downloadProgress = step.progress) }
                    is SyncStep.UploadingFile -> { existingSession -> existingSession.copy(downloadProgress = null, uploadProgress = step.progress) }
                    else -> null
                }
                // Applied only to the session whose id is currentSessionSync. When that id is null
                // or not in the snapshot, nothing is emitted.
                val updated = update?.let { transform -> updateSession(currentSessionSync, transform) } ?: return@onEach
                _updateSingleSession.tryEmit(updated)
            }
            .catch { throwable -> Timber.tag(TAG).e(throwable) }
            .launchIn(defaultCoroutineScope)

        // Local state outlives each emission, so the list is reposted only when isSyncing flips.
        // For example, going from false to true hides the load-more item, because needShowLoadMore
        // needs a stopped sync.
        var isSyncingState = mediaRepository.syncStatus.isSyncing
        syncStatusJob = mediaRepository.syncStatusFlow
            .onEach { syncStatus ->
                if (isSyncingState != syncStatus.isSyncing) {
                    isSyncingState = syncStatus.isSyncing
                    postListModels()
                }
            }
            .catch { throwable -> Timber.tag(TAG).e(throwable) }
            .launchIn(defaultCoroutineScope)
        syncResultJob = mediaRepository.onSyncResult.onEach { syncResult ->
            if (syncResult != null) {
                // The event reads syncSessionId before endSyncSession is called. The download
                // count is reported only in DOWNLOAD mode, and the deleted count, equal to the
                // uploaded count, only when synced files were deleted.
                eventsManager.provideEvent(
                    AutoflyEvent.SyncFinished(
                        mediaRepository.syncSessionId,
                        if (syncResult.syncMode == SyncMode.DOWNLOAD) syncResult.downloadResult?.syncedFiles?.size else null,
                        syncResult.uploadResult?.syncedFiles?.size,
                        syncResult.uploadResult?.notSyncedFiles?.size,
                        if (syncResult.isSyncedFilesDeleted) syncResult.uploadResult?.syncedFiles?.size else null,
                        syncResult.isSyncSuccess,
                        syncResult.throwable?.code?.codeNumber,
                        syncResult.throwable?.errorMessage
                    )
                )
                mediaRepository.endSyncSession()
                // Failed syncs are also logged to Sentry with their counts and error details.
                if (syncResult.isSyncSuccess == false) {
                    val syncedFiles = syncResult.uploadResult?.syncedFiles?.size
                    val notSyncedFiles = syncResult.uploadResult?.notSyncedFiles?.size
                    val errorCode = syncResult.throwable?.code
                    val errorMessage = syncResult.throwable?.errorMessage
                    SentryLogger.logEvent("Sync failed: synced $syncedFiles success; $notSyncedFiles failed; error code: $errorCode; error message: $errorMessage")
                }
            }
            // Only while the media screen is open: a pending reload wins once syncing has stopped,
            // a non-null result refreshes file statuses, and a null result clears progress when
            // idle and reposts the list.
            if (isMediaScreenOpen) {
                if (needReloadSessionsAfterSync && mediaRepository.syncStatus.isSyncing.not()) {
                    needReloadSessionsAfterSync = false
                    loadSessions()
                } else if (syncResult != null) {
                    refreshSessionsAfterSync(syncResult)
                } else {
                    if (mediaRepository.syncStatus.isSyncing.not()) {
                        updateSessions { sessionsList ->
                            sessionsList.map { it.withoutSyncProgress() }
                        }
                    }
                    postListModels()
                }
            }
        }.catch { throwable -> Timber.tag(TAG).e(throwable) }
            .launchIn(defaultCoroutineScope)
    }

    private fun destroyAutoflyFragmentListeners() {
        syncStepJob?.cancelCoroutine()
        syncStepJob = null
        syncStatusJob?.cancelCoroutine()
        syncStatusJob = null
        syncResultJob?.cancelCoroutine()
        syncResultJob = null
    }

    /**
     * Picks the source by priority: selected dirs, then loaded sessions, then current dirs, and
     * null when all are empty. For example, selected dirs with syncedCount 2 and null and
     * childrenCount 5 and 3 give 2 synced out of 8.
     */
    fun getConfirmSyncModel(currentDirs: List<FileItem>?, selectedDirs: List<FileItem>?): ConfirmSyncModel? {
        return when {
            selectedDirs.isNullOrEmpty().not() -> {
                // The elvis only narrows the type, because the branch condition already excludes
                // null.
                selectedDirs ?: return null
                ConfirmSyncModel(
                    selectedDirs.listStatus(),
                    selectedDirs.sumOf { it.syncedCount ?: 0 },
                    selectedDirs.sumOf { it.childrenCount ?: 0 },
                    ""
                )
            }
            localSessions.isNotEmpty() -> {
                ConfirmSyncModel(
                    localSessions.listStatus(),
                    localSessions.sumOf { it.files.count { media -> media.isSynced } },
                    localSessions.sumOf { it.files.size },
                    ""
                )
            }
            currentDirs.isNullOrEmpty().not() -> {
                currentDirs ?: return null
                ConfirmSyncModel(
                    currentDirs.listStatus(),
                    currentDirs.sumOf { it.syncedCount ?: 0 },
                    currentDirs.sumOf { it.childrenCount ?: 0 },
                    ""
                )
            }
            else -> null
        }
    }

    /**
     * The confirm model is stored on the repository even when an error is returned. Calling with
     * the default stores null, as prepareToStartMediaService does.
     */
    fun canStartSync(isMediaServiceRunning: Boolean, confirmSyncModel: ConfirmSyncModel? = null): StartSyncError? {
        mediaRepository.confirmSyncModel = confirmSyncModel
        return if (isMediaServiceRunning || mediaRepository.syncStatus.isSyncing) {
            StartSyncError.AlreadySyncing
        } else {
            // A disconnected drone blocks only drone media, because the FILE type syncs local
            // folders.
            if (mediaRepository.isProductConnected.not() && ifFileMediaType.not()) StartSyncError.DroneDisconnected else null
        }
    }

    /**
     * Fills repository.filesToSync and returns null when the service may start, or shows a toast
     * and returns the error. A session picked through onSessionSyncClick wins and is consumed.
     * Otherwise the FILE type with dirs is bucketed from those folders, and anything else uses all
     * loaded sessions.
     */
    suspend fun prepareToStartMediaService(isMediaServiceRunning: Boolean, selectedDirectories: List<File>): StartSyncError? {
        val canStart = canStartSync(isMediaServiceRunning)
        if (canStart != null) {
            toastUtils.showToast(canStart.message(context))
            return canStart
        }
        if (mediaRepository.selectedToSyncSession != null) {
            val sessionToSync = mediaRepository.selectedToSyncSession
            // Only a copy of the picked session is handed over, and the selection is cleared right
            // after.
            mediaRepository.filesToSync = listOfNotNull(sessionToSync?.copy())
            mediaRepository.selectedToSyncSession = null
            return null
        } else {
            if (ifFileMediaType && selectedDirectories.isNotEmpty()) {
                //sets files to sync based on sessions in folder
                val result = prepareDirsToSync(selectedDirectories)
                if (result != null) {
                    val errorMessage = result.errorMessage ?: context.getString(R.string.error_happened)
                    toastUtils.showToast(errorMessage)
                    return StartSyncError.ErrorHappened(errorMessage)
                }
                // all() is true on an empty list, so folders that yield no files also report
                // EverythingSynced.
                if (mediaRepository.filesToSync.all { it.isSynced }) {
                    toastUtils.showToast(context.getString(R.string.everything_is_synced))
                    return StartSyncError.EverythingSynced
                }
            } else {
                mediaRepository.filesToSync = localSessions
            }
        }
        return null
    }

    fun loadMoreSessions() {
        if (ifFileMediaType.not() && needLoadNextPage) {
            // The next page starts at the smallest file index loaded so far. For example, sessions
            // with indices [40, 41] and [12, 30] give 12.
            val fileIndex = localSessions.minOfOrNull { session -> session.files.mapNotNull { file -> file.fileIndex }.min() }
            if (fileIndex != null) {
                loadSessions(withExifMapping = true, fileIndex = fileIndex)
            }
        }
    }

    /**
     * @param fileIndex -1 loads the first page, shows the loading item and replaces the list;
     * any other value loads the next page starting from that file index.
     * @param count    number of files to load; -1 disables loading of a next page.
     */
    fun loadSessions(withExifMapping: Boolean = true, fileIndex: Int = -1, count: Int = 1000) {
        // Loads are put off during a drone sync. A first-page request marks a reload and shows the
        // loading item only if no sessions exist, and next-page requests are dropped.
        if (ifFileMediaType.not() && mediaRepository.syncStatus.isSyncing) {
            if (fileIndex == -1) {
                needReloadSessionsAfterSync = true
                val item = MediaUtils.getLoadingItem()
                // A null argument reposts the current sessions.
                postListModels(if (localSessions.isNotEmpty()) null else item)
            }
            return
        }

        needReloadSessionsAfterSync = false

        if (fileIndex == -1) {
            postListModels(MediaUtils.getLoadingItem())
        }
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
            if (fileIndex == -1) {
                postListModels(MediaUtils.errorItem(context))
            }
        }
        ioCoroutineScope.launch(exceptionHandler) {
            val fetchedFiles = sdkManager.loadFilesSnapshot(fileIndex, count)

            // For example, count 1000 with 1000 files returned allows another page, while 640
            // files or count -1 does not.
            needLoadNextPage = count != -1 && fetchedFiles != null && fetchedFiles.size == count

            // Later pages rebuild the buckets from sdkManager.filesSnapshot instead of only the
            // page just fetched.
            val sourceList = if (fileIndex == -1) fetchedFiles else sdkManager.filesSnapshot

            when (val bucketsResult = bucketsManager.getFilesBucketsSuspend(sourceList, sortedDescending = true)) {
                is BucketsResult.Success -> {
                    val buckets = bucketsResult.sessions

                    val newList = mapSessionsWithSynced(buckets)

                    // The new sessions replace the snapshot wholesale.
                    updateSessions { newList }

                    postListModels()
                }
                is BucketsResult.Error -> {
                    // A failed first page shows the error item, while a failed later page only
                    // shows a toast and keeps the current list.
                    if (fileIndex == -1) {
                        postListModels(MediaUtils.errorItem(context))
                    } else {
                        toastUtils.showToast(R.string.error_happened)
                    }
                }
            }
            // Metadata mapping runs only after a first drone page, and only for the files just
            // fetched.
            if (fileIndex == -1 && withExifMapping && ifFileMediaType.not()) {
                startMediaMetadataMapping(fetchedFiles)
            }
        }
    }

    fun onSessionSyncClick(session: AutoflySession) {
        mediaRepository.selectedToSyncSession = session
    }

    fun resetMode() {
        // The mode is kept while a sync or metadata mapping is running, because both need the
        // current SDK media mode.
        if (mediaRepository.syncStatus.isSyncing) {
            Timber.tag(TAG).d("resetMode: sync in progress, keeping media mode")
            return
        }
        if (mediaExifManager != null && mediaExifManager.isUpdatingFilesMetadata) {
            Timber.tag(TAG).d("resetMode: metadata mapping in progress, keeping media mode")
            return
        }

        val exceptionHandler = CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }
        defaultCoroutineScope.launch(exceptionHandler) {
            sdkManager.resetMediaMode()
            delay(300)
            modeResetEvent.postValue(Unit)
        }
    }


    fun resetSyncResult() {
        mediaRepository.resetSyncResult()
    }

    private fun initFlags(isFromSessionScreen: Boolean) {
        sdkManager.isMediaPreviewMode = isFromSessionScreen
    }

    /**
     * Runs on Default with sdKeepStructure set. Success stores the sessions (null becomes empty)
     * and returns null, while an error clears filesToSync and returns the error.
     */
    private suspend fun prepareDirsToSync(dirs: List<File>? = null): MediaSyncThrowable? {
        return withContext(Dispatchers.Default) {
            when (val result = sdBucketsManager.getFilesBucketsSuspend(dirs, sdKeepStructure = true)) {
                is BucketsResult.Success -> {
                    val files = result.sessions
                    mediaRepository.filesToSync = files ?: emptyList()
                    null
                }
                is BucketsResult.Error -> {
                    mediaRepository.filesToSync = emptyList()
                    result.error
                }
            }
        }
    }

    /**
     * Only one folder load runs at a time. A failure shows the error item.
     */
    fun updateSDSessionsBaseOnCurrentFolder(folder: File?) {
        sessionsJob?.cancelCoroutine()
        sessionsJob = null
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
            postListModels(MediaUtils.errorItem(context))
        }
        sessionsJob = defaultCoroutineScope.launch(exceptionHandler) {
            updateSdSessionsFromFolder(folder)
        }
    }

    fun deleteSession(session: Long) {
        // The session is flagged isDeleting at once so the list shows it, before the drone delete
        // finishes.
        if (updateSession(session) { it.copy(isDeleting = true) } != null) {
            postListModels()
        }
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
            onSessionDeleted(session, context.getString(R.string.something_went_wrong))
        }
        ioCoroutineScope.launch(exceptionHandler) {
            // An id not found in the current buckets passes an empty list to the drone delete.
            val sessionToDelete = bucketsManager.currentSessionBuckets
                ?.firstOrNull { s -> s.session == session }

            val isSuccess = deleteManager.deleteFilesFromDrone(
                sessionToDelete?.files?.mapNotNull { media -> media.djiMediaFile as? T } ?: emptyList()
            )

            // On success, metadata and the session are removed and the phone copies are deleted.
            // On failure, onSessionDeleted clears the flag and sets the error text.
            if (isSuccess) {
                deleteMetadataForFiles(sessionToDelete?.files ?: emptyList())
                onSessionDeleted(session)
                mediaRepository.deleteSessionFromPhone(session)
            } else {
                onSessionDeleted(session, context.getString(R.string.something_went_wrong))
            }
        }
    }

    /**
     * Refuses an empty list or any call during a sync, answering false on the caller's thread.
     * Otherwise onResult is called on Main.
     */
    fun deleteMediaFiles(files: List<AutoflyMedia>, onResult: (Boolean) -> Unit) {
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
            defaultCoroutineScope.launch(Dispatchers.Main) { onResult(false) }
        }
        if (files.isNotEmpty() && mediaRepository.syncStatus.isSyncing.not())
            ioCoroutineScope.launch(exceptionHandler) {
                val isSuccess = if (ifFileMediaType) {
                    val localFiles = files.mapNotNull { it.file }
                    // Every item must have a matching file, or nothing is deleted. For example,
                    // with 3 items and one lacking a file, sizes 2 and 3 differ and the result is
                    // false. FILE success means no local file still exists afterwards.
                    if (localFiles.size == files.size) {
                        deleteManager.deleteSyncedFilesFromPhone(localFiles)
                        localFiles.none { it.exists() }
                    } else false
                } else {
                    val droneFiles = files.mapNotNull { it.djiMediaFile as? T }
                    if (droneFiles.size == files.size) {
                        deleteManager.deleteFilesFromDrone(droneFiles)
                    } else false
                }
                if (isSuccess) {
                    // After a drone delete, the phone copies and internal copies with the same
                    // names are removed too.
                    if (ifFileMediaType.not()) {
                        deleteManager.deleteSyncedFilesFromPhone(files.mapNotNull { it.file })
                        deleteManager.deleteInternalCopiesByNames(files.map { it.name }.toSet())
                    }
                    deleteMetadataForFiles(files)
                    dropDeletedFilesFromCaches(files)
                    removeFilesFromSessions(files.map { it.name }.toSet())
                    postListModels()
                }
                withContext(Dispatchers.Main) {
                    onResult(isSuccess)
                }
            } else {
            onResult(false)
        }
    }

    /**
     * For example, a session with [a, b] and deleted {a} keeps [b], deleted {a, b} drops the
     * session, and untouched sessions stay the same instance.
     */
    private fun removeFilesFromSessions(deletedNames: Set<String>) {
        updateSessions { sessions ->
            sessions.mapNotNull { existingSession ->
                val remaining = existingSession.files.filter { it.name !in deletedNames }
                when {
                    remaining.size == existingSession.files.size -> existingSession
                    remaining.isEmpty() -> null
                    else -> existingSession.copy(files = remaining)
                }
            }
        }
    }

    private fun dropDeletedFilesFromCaches(mediaFiles: List<AutoflyMedia>) {
        val deletedNames = mediaFiles.map { it.name }.toSet()
        if (ifFileMediaType) {
            sdBucketsManager.removeFilesByNames(deletedNames)
        } else {
            bucketsManager.removeFilesByNames(deletedNames)
            val deletedBaseNames = mediaFiles.map { it.fileNameWithoutExtension }.toSet()
            // Snapshot entries are matched by name without extension, so any entry sharing a
            // deleted file's base name is dropped. A failure leaves the snapshot as it was.
            runCatching {
                val snapshot = sdkManager.filesSnapshot
                sdkManager.filesSnapshot =
                    snapshot.filterNot { deletedBaseNames.contains(with(deleteManager) { it.fileNameWithoutExtension() }) }.toMutableList()
            }
        }
    }

    /**
     * A null session or null file list does nothing. The list is reposted only if the session was
     * still in the snapshot.
     */
    fun deleteSDSession(session: AutoflySession?) {
        session ?: return
        session.files?.let { files ->
            deleteManager.deleteSyncedFilesFromPhone(files.mapNotNull { it.file })

            if (removeSession(session.session)) {
                postListModels()
            }
        }
    }

    /**
     * Delegates to the top-level function of the same name, which returns its output through the
     * Ref. If it throws, the input list is returned unchanged. If it finishes but leaves the Ref
     * null, an empty list is returned.
     */
    internal suspend fun mapSessionsWithSynced(sessions: List<AutoflySession>?): List<AutoflySession> {
        var list = sessions ?: emptyList()
        supervisorScope {
            runCatching {
                val result = Ref.ObjectRef<List<AutoflySession>?>()
                com.dorsalix.icarus.core_sdk_architecture.media.mapSessionsWithSynced(this@AutoflyMediaManager, list, result)
                list = result.element.orEmpty()
            }
        }
        return list
    }

    private fun refreshSessionsAfterSync(syncResult: SyncResult) {
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
            postListModels()
        }
        ioCoroutineScope.launch(exceptionHandler) {
            val syncingId = currentSessionSync
            // After a successful drone sync that deleted the synced files, the synced session is
            // removed. Without a syncing id, the whole list is reloaded without metadata mapping.
            if (ifFileMediaType.not() && syncResult.isSyncSuccess && syncResult.isSyncedFilesDeleted) {
                if (syncingId != null) onSessionDeleted(syncingId) else loadSessions(withExifMapping = false)
                return@launch
            }
            val sessions = if (ifFileMediaType) {
                localSessions
            } else {
                mapSessionsWithSynced(localSessions)
            }
            val upList = syncResult.uploadResult?.syncedFiles ?: emptyList()
            val downList = syncResult.downloadResult?.syncedFiles ?: emptyList()
            val allIsNotSynced = upList.isEmpty() && downList.isEmpty()
            // Statuses never drop back: SYNCED wins, then DOWNLOADED, then NEW. For example, a NEW
            // file found in the download list becomes DOWNLOADED, and an existing SYNCED file
            // stays SYNCED.
            val newList = sessions.map { updatingSession ->
                updatingSession.withoutSyncProgress().copy(
                    files = updatingSession.files.map { mData ->
                        mData.copy(
                            syncStatus = if (mData.syncStatus == MediaFileSyncStatus.SYNCED || upList.isMediaSynced(mData)) {
                                MediaFileSyncStatus.SYNCED
                            } else {
                                if (mData.syncStatus == MediaFileSyncStatus.DOWNLOADED || downList.isMediaSynced(mData)) {
                                    MediaFileSyncStatus.DOWNLOADED
                                } else {
                                    MediaFileSyncStatus.NEW
                                }
                            }
                        )
                    },
                    error = if (syncingId == null || updatingSession.session != syncingId || syncResult.isSyncSuccess || allIsNotSynced.not()) null else
                        syncResult.throwable?.errorMessage ?: context.getString(R.string.error_happened)
                )
            }
            // The merge walks the current snapshot, so sessions removed during the refresh stay
            // removed. Sessions absent from newList only lose their progress.
            val newListMap = newList.associateBy { it.session }
            updateSessions { sessionsList ->
                sessionsList.map { session ->
                    newListMap[session.session] ?: session.withoutSyncProgress()
                }
            }
            postListModels()
        }
    }

    // Clears both progress values and the fifth copy flag of the session.
    internal fun AutoflySession.withoutSyncProgress() = copy(session, files, null, null, false)

    /**
     * Without an error, the session is removed and the list reposted, and a null id does nothing.
     * With an error, the deleting flag is cleared and the error shown on the session if it is
     * still present.
     */
    internal fun onSessionDeleted(sessionDeleted: Long? = null, error: String? = null) {
        if (error == null) {
            if (sessionDeleted != null) {
                removeSession(sessionDeleted)
                postListModels()
            }
        } else {
            if (updateSession(sessionDeleted) { it.copy(isDeleting = false, error = error) } != null) {
                postListModels()
            }
        }
    }

    /**
     * An explicit item replaces the list at once. Otherwise any pending build is cancelled and a
     * new one is launched, so the latest call wins. Load-more shows only when another page exists
     * and no sync runs, and a build failure shows the error item.
     */
    internal fun postListModels(syncedListModel: SessionItemModel? = null) {
        postListModelsJob?.cancelCoroutine()
        postListModelsJob = null
        if (syncedListModel != null) {
            _listModelsFlow.value = mutableListOf(syncedListModel)
        } else {
            val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
                Timber.tag(TAG).e(throwable)
                _listModelsFlow.value = mutableListOf(MediaUtils.errorItem(context))
            }
            postListModelsJob = defaultCoroutineScope.launch(exceptionHandler) {
                _listModelsFlow.value =
                    localSessions.toSessionModels(
                        groupType,
                        mediaType,
                        needShowLoadMore = needLoadNextPage && mediaRepository.syncStatus.isSyncing.not()
                    ).toMutableList()
            }
        }
    }

    /**
     * Skipped when the media is already marked as mapped, when the snapshot is null, or when the
     * mapper returns null. isUpdatingFilesMetadata is set back to false after the update or on
     * error.
     */
    private fun startMediaMetadataMapping(snapshot: List<T>?) {
        cancelMediaMetadataMapping()
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
            mediaExifManager?.isUpdatingFilesMetadata = false
        }
        metadataMapperJob = ioCoroutineScope.launch(exceptionHandler) {
            val isCompleted = dataStoreRepository.isMediaMapped()
            if (isCompleted || snapshot == null) return@launch
            val mappedList = snapshotMapper.snapshotToExifMapper(snapshot) ?: return@launch
            mediaExifManager?.updateMediaMetadataInstances(mappedList, false)
            mediaExifManager?.isUpdatingFilesMetadata = false
        }
    }

    /**
     * The flag is reset only when a job was still active, so cancelling a finished job leaves it
     * as it is.
     */
    private fun cancelMediaMetadataMapping() {
        val wasActive = metadataMapperJob?.isActive == true
        metadataMapperJob?.cancelCoroutine()
        metadataMapperJob = null
        if (wasActive) {
            mediaExifManager?.isUpdatingFilesMetadata = false
        }
    }

    /**
     * Fire-and-forget deletion of metadata rows by file name. An empty list launches nothing.
     */
    private fun deleteMetadataForFiles(mediaFiles: List<AutoflyMedia>) {
        if (mediaFiles.isEmpty()) return
        ioCoroutineScope.launch(defExpHandler) {
            val deletedCount = metadataDb.deleteMetadataByNames(mediaFiles.map { it.name })
            Timber.tag(TAG).d("Deleted metadata for files: $deletedCount")
        }
    }

    companion object {
        internal const val TAG = "AutoflyMediaManager"
    }
}
