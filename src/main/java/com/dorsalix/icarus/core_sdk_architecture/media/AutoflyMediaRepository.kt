/*
 * Drives media sync from a drone's SDK media list to phone storage and then to upload, and
 * publishes progress and results through state and shared flows. syncWithSDK and syncSD each start
 * their work through launchSyncJob, which lets only one sync coroutine run at a time. syncWithSDK
 * collects the download flow, fetches remote user data, uploads internal files not yet synced and
 * hands the result to the delete manager; syncSD uploads sessions the caller supplies and skips
 * the download. Status changes go through the syncStatus setter, which updates syncStatusFlow, the
 * SDK manager and the events manager and opens a sync session id on the first switch into syncing.
 * Observers read the final SyncResult from onSyncResult and the signal to stop the hosting service
 * from stopSyncService.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_models.local.SyncStatus
import com.dorsalix.icarus.core_models.local.SyncStatusPhase
import com.dorsalix.icarus.core_models.local.sync.MediaSyncErrorCode
import com.dorsalix.icarus.core_models.local.sync.MediaSyncThrowable
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.R
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflySession
import com.dorsalix.icarus.core_sdk_architecture.media.models.BucketsResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.ConfirmSyncModel
import com.dorsalix.icarus.core_sdk_architecture.media.models.DownloadPrepStage
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncFilesResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import com.dorsalix.icarus.core_sdk_architecture.sync.UploadLogsDataUseCase
import com.dorsalix.icarus.feature_aws.IdentityRepository
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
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
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

/**
 * Orchestrates the sync pipeline (download -> bucket -> upload -> cleanup).
 */
abstract class AutoflyMediaRepository<T>(
    private val djiManager: AutoflyDJIManager,
    internal val sdkMediaManager: AutoflySyncSDKManager<T>,
    private val bucketsManager: AutoflySyncBucketsManager<T>,
    internal val internalStorageManager: AutoflySyncInternalStorageManager,
    internal val deleteManager: AutoflyDeleteMediaManager<T>,
    private val downloadManager: AutoflyDownloadMediaManager<T>,
    private val uploadManager: AutoflyUploadMediaManager,
    internal val dbManager: AutoflySyncDBManager,
    private val toastUtils: ToastUtils,
    private val identityRepository: IdentityRepository,
    private val eventsManager: AutoflyEventsManager,
    internal val uploadDataUseCase: UploadLogsDataUseCase,
) : BaseManager() {

    companion object {
        internal const val TAG = "AutoflyMediaRepository"
    }

    // region State flows

    private val _syncStatusFlow = MutableStateFlow(
        SyncStatus(
            isSyncing = false,
            syncStatusPhase = SyncStatusPhase.DOWNLOAD
        )
    )
    /**
     * Read-only view of the status; its value is written only by the syncStatus setter, so the
     * flow and the property always hold the same status.
     */
    val syncStatusFlow: StateFlow<SyncStatus> = _syncStatusFlow.asStateFlow()

    /**
     * Starts as not syncing in the DOWNLOAD phase, the same as the flow's initial value, so both
     * agree before any sync runs.
     */
    var syncStatus: SyncStatus = SyncStatus(
        isSyncing = false,
        syncStatusPhase = SyncStatusPhase.DOWNLOAD
    )
        /**
         * Every assignment runs these side effects, even when the new value equals the old one.
         * For example, the first write with isSyncing true after idle opens a session and fires
         * SyncStarted, but a later write that keeps isSyncing true fires nothing.
         */
        internal set(value) {
            val wasSyncing = field.isSyncing
            field = value
            if (!wasSyncing && value.isSyncing) {
                // A session id is created only when none exists, so an id opened by an earlier
                // sync carries over until endSyncSession clears it, and SyncStarted reports that
                // same id.
                if (syncSessionId == null) beginSyncSession()
                eventsManager.provideEvent(AutoflyEvent.SyncStarted(syncSessionId))
            }
            _syncStatusFlow.value = value
            // Keeps the SDK manager's own syncing flag equal to the status after each write.
            sdkMediaManager.isSyncing = value.isSyncing
        }

    /**
     * Holds the latest step; it is updated only through the syncStep setter below.
     */
    private val _syncStepFlow = MutableStateFlow<SyncStep>(SyncStep.NotStarted)
    val syncStepFlow: StateFlow<SyncStep> = _syncStepFlow.asStateFlow()

    var mediaType: AutoflyMediaType = AutoflyMediaType.DJI_V4
    /**
     * Internal setter; each write is published to syncStepFlow.
     */
    internal var syncStep: SyncStep = SyncStep.NotStarted
        set(value) {
            field = value
            _syncStepFlow.value = value
        }

    /**
     * The single extra buffer slot lets tryEmit succeed without suspending while a collector lags
     * by one value. With no replay, a result emitted while nobody is collecting is not kept. A
     * null value, sent by resetSyncResult, means there is no result.
     */
    internal val _onSyncResult = MutableSharedFlow<SyncResult?>(extraBufferCapacity = 1)
    val onSyncResult = _onSyncResult.asSharedFlow()

    /**
     * Emits true when a sync path finishes or is stopped, and stopSync emits false about 500 ms
     * after its true.
     */
    internal val _stopSyncService = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    val stopSyncService = _stopSyncService.asSharedFlow()

    // endregion

    // region Sync job lifecycle

    private var syncJob: Job? = null
    private var syncMode: SyncMode = SyncMode.ALL // Mode the in-flight job was started with.
    /**
     * Guards both syncJob and syncMode; launchSyncJob, the completion hook and stopSync all read
     * or write them under this lock.
     */
    private val syncJobLock = Any()

    // Launches a new sync unless one is already running. The check and the launch happen under
    // one lock so two requests cannot both pass the gate and start parallel syncs.
    // Returns false when ignored.
    private fun launchSyncJob(
        mode: SyncMode,
        handler: kotlinx.coroutines.CoroutineExceptionHandler,
        block: suspend CoroutineScope.() -> Unit
    ): Boolean {
        synchronized(syncJobLock) {
            // An active job turns the request into a no-op, while a finished or cancelled job no
            // longer blocks a new launch.
            if (syncJob?.isActive == true) return false
            // Recorded before the launch so that stopSync reads the mode of the job that is
            // actually running.
            syncMode = mode
            // Uses ioCoroutineScope inherited from BaseManager; the handler receives uncaught
            // failures from the block, but not cancellations.
            val job = ioCoroutineScope.launch(handler, block = block)
            syncJob = job
            job.invokeOnCompletion {
                // Clear the slot and recover a stuck `isSyncing` however the job ends.
                // Guarded by identity so a newly launched job is never nulled out.
                synchronized(syncJobLock) {
                    if (syncJob === job) {
                        syncJob = null
                        // Cancellations never reach the CoroutineExceptionHandler, so a cancelled
                        // job that did not come through stopSync would otherwise leave isSyncing
                        // true. This write sets it back to false.
                        if (syncStatus.isSyncing) {
                            Timber.tag(TAG).w("sync job completed without reporting a final status")
                            // Keeps the phase the job last reported, so observers can still tell
                            // whether the stop happened during download or upload.
                            syncStatus = SyncStatus(
                                isSyncing = false,
                                session = currentSyncingSession,
                                syncStatusPhase = syncStatus.syncStatusPhase
                            )
                        }
                    }
                }
            }
            return true
        }
    }

    // endregion

    // region Sync

    fun syncWithSDK(
        resetModeOnFinish: Boolean,
        mode: SyncMode
    ) {
        // One result object per request; the download, upload and delete steps fill it, and it is
        // emitted when the path ends.
        val syncResult = SyncResult(
            syncMode = mode
        )

        // Turns any uncaught non-cancellation failure into ERROR_UNEXPECTED, preferring the
        // cause's message. It then marks the status idle and emits the result, but sends no
        // stopSyncService signal.
        val handler = CoroutineExceptionHandler { _, exception ->
            Timber.tag(TAG).e(exception, "syncWithSDK background exception")
            syncResult.throwable = MediaSyncThrowable(
                code = MediaSyncErrorCode.ERROR_UNEXPECTED,
                errorMessage = (exception.cause?.message ?: exception.message).orEmpty()
            )
            syncStatus = SyncStatus(
                isSyncing = false,
                session = currentSyncingSession,
                syncStatusPhase = SyncStatusPhase.UPLOAD
            )
            _onSyncResult.tryEmit(syncResult)
        }

        val launched = launchSyncJob(mode, handler) {
            // One selected session is tracked by its id; with zero or several sessions in
            // filesToSync the value is null, which the download treats as all sessions.
            currentSyncingSession = if (filesToSync.size == 1) filesToSync.first().session else null

            // This first write switches isSyncing on, so the setter opens the session id and fires
            // SyncStarted before any download work starts.
            syncStatus = SyncStatus(
                isSyncing = true,
                session = currentSyncingSession,
                syncStatusPhase = SyncStatusPhase.DOWNLOAD
            )

            // Every exit of this run reads the flag through
            // resetCameraControllerModeIfNeedSuspend; syncSD never sets it.
            needToResetCameraModeOnSyncFinish = resetModeOnFinish

            // The catch here only logs, so an exception that reaches it leaves downloadResult
            // unchanged. The buffer drops the oldest steps when collection lags, so intermediate
            // progress can be skipped while the newest steps are kept.
            download(currentSyncingSession)
                .catch { exception ->
                    Timber.tag(TAG).e(exception, "syncWithSDK download flow exception")
                }
                .buffer(capacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)
                .collect { step ->
                    when (step) {
                        is SyncStep.PreparingDownload -> {
                            Timber.tag(TAG).d("syncWithSDK download prepping stage step: $step")
                            // Preparation stages go out through syncStepFlow so the UI can show
                            // which stage is running.
                            syncStep = step
                        }
                        is SyncStep.DownloadingFile -> {
                            syncStep = step
                        }
                        is SyncStep.FilesDownloaded -> {
                            Timber.tag(TAG).d(
                                "syncWithSDK download 100% success step: $step"
                            )
                            syncStep = step
                            // Re-asserts syncing in the DOWNLOAD phase. isSyncing is already true,
                            // so the setter fires no second SyncStarted.
                            syncStatus = SyncStatus(
                                isSyncing = true,
                                session = currentSyncingSession,
                                syncStatusPhase = SyncStatusPhase.DOWNLOAD
                            )
                            // Stored for the branch below, which decides between continuing,
                            // stopping after download, or failing.
                            syncResult.downloadResult = step.result
                        }
                        else -> {}
                    }
                }

            // Continue unless the download reported an error and synced no files
            if (syncResult.downloadResult?.errorResult == null ||
                syncResult.downloadResult?.syncedFiles?.isEmpty() != true
            ) {
                // Download-only mode ends here
                if (mode == SyncMode.DOWNLOAD) {
                    // DOWNLOAD mode stops here. The camera mode is reset and the result and stop
                    // signal are emitted, then the status goes idle, which leaves the completion
                    // hook nothing to recover.
                    resetCameraControllerModeIfNeedSuspend()
                    _onSyncResult.tryEmit(syncResult)
                    _stopSyncService.tryEmit(true)
                    syncStatus = SyncStatus(
                        isSyncing = false,
                        session = currentSyncingSession,
                        syncStatusPhase = SyncStatusPhase.DOWNLOAD
                    )
                    return@launchSyncJob
                }

                // Uploading files only here
                syncStatus = SyncStatus(
                    isSyncing = true,
                    session = currentSyncingSession,
                    syncStatusPhase = SyncStatusPhase.UPLOAD
                )
                // Passing null applies no session filter, so not-yet-synced internal files from
                // every bucket become upload candidates.
                val listForUpload = filterInternalFilesToUpload(null)

                // Fetch remote data before uploading; abort the upload if it fails.
                val fetchSuccessful = fetchRemoteData()
                // If the remote data cannot be fetched, the upload does not start. The sync ends
                // with ERROR_FETCHING_REMOTE_DATA_BEFORE_UPLOAD and the stop signal.
                if (!fetchSuccessful) {
                    resetCameraControllerModeIfNeedSuspend()
                    syncResult.throwable = MediaSyncThrowable(
                        code = MediaSyncErrorCode.ERROR_FETCHING_REMOTE_DATA_BEFORE_UPLOAD,
                        errorMessage = "Can't fetch user data before starting upload. Check internet connection and try restarting the app."
                    )
                    syncStatus = SyncStatus(
                        isSyncing = false,
                        session = currentSyncingSession,
                        syncStatusPhase = SyncStatusPhase.UPLOAD
                    )
                    _onSyncResult.tryEmit(syncResult)
                    _stopSyncService.tryEmit(true)
                    return@launchSyncJob
                }

                // Checking if there are any not synced files left to upload
                if (listForUpload.isEmpty()) {
                    // If no new files after sync - means all info synced before
                    syncResult.uploadResult = SyncFilesResult()
                    // An empty candidate list counts as success: the upload result is an empty
                    // SyncFilesResult and no upload or delete runs.
                    resetCameraControllerModeIfNeedSuspend()
                    syncStatus = SyncStatus(
                        isSyncing = false,
                        session = currentSyncingSession,
                        syncStatusPhase = SyncStatusPhase.UPLOAD
                    )
                    _onSyncResult.tryEmit(syncResult)
                    _stopSyncService.tryEmit(true)
                    return@launchSyncJob
                }

                // The camera mode is reset before the upload starts, and the reset runs again at
                // the end of the sync.
                resetCameraControllerModeIfNeedSuspend()
                // syncFolderName is resolved here, giving the user's accepted non-blank name or
                // the dated default. Because catch follows buffer, upload failures are caught,
                // recorded as ERROR_UPLOADING_FILES_SYNCED_NOT_SUCCESS and logged, and the sync
                // still continues to deletion and the final status.
                uploadManager.uploadFolders(listForUpload, syncFolderName)
                    .buffer(capacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)
                    .catch { exception ->
                        Timber.tag(TAG).e(exception, "syncWithSDK upload flow exception")
                        syncResult.throwable = MediaSyncThrowable(
                            code = MediaSyncErrorCode.ERROR_UPLOADING_FILES_SYNCED_NOT_SUCCESS,
                            errorMessage = "Error at uploading files, please try again."
                        )
                    }
                    .collect { step ->
                        when (step) {
                            is SyncStep.UploadingFile -> {
                                syncStep = step
                            }
                            is SyncStep.Finished -> {
                                Timber.tag(TAG).d("syncWithSDK upload 100% finish step: $step")
                                syncStep = step
                                // The upload result from the Finished step feeds the delete
                                // decision and the error check that follow.
                                syncResult.uploadResult = step.syncResult
                            }
                            else -> {
                                // Step types other than UploadingFile and Finished are logged and
                                // ignored.
                                Timber.tag(TAG)
                                    .e("syncWithSDK upload flow goes wrong step: $step")
                            }
                        }
                    }
            } else {
                resetCameraControllerModeIfNeedSuspend()
                // This branch runs only when downloadResult has an errorResult and its syncedFiles
                // list is empty; with an error but a null syncedFiles list the sync still goes on
                // to upload. The download's own error becomes the sync error.
                syncResult.throwable = syncResult.downloadResult?.errorResult
                syncStatus = SyncStatus(
                    isSyncing = false,
                    session = currentSyncingSession,
                    syncStatusPhase = SyncStatusPhase.DOWNLOAD
                )
                _onSyncResult.tryEmit(syncResult)
                _stopSyncService.tryEmit(true)
                return@launchSyncJob
            }

            // The delete manager decides from the filled result whether to delete; this path
            // passes true and syncSD passes false.
            syncResult.isSyncedFilesDeleted = deleteManager.deleteSyncedFilesIfNeed(
                syncResult,
                true
            )

            if ((syncResult.uploadResult == null || syncResult.uploadResult?.syncSuccess == false) &&
                syncResult.uploadResult?.syncedFiles?.isEmpty() == true
            ) {
                syncResult.throwable = MediaSyncThrowable(
                    code = MediaSyncErrorCode.ERROR_UPLOADING_FILES_SYNCED_NOT_SUCCESS,
                    errorMessage = "Error at uploading files, please try again."
                )
            }

            // Final status for a sync that reached the upload stage: idle, in the UPLOAD phase.
            syncStatus = SyncStatus(
                isSyncing = false,
                session = currentSyncingSession,
                syncStatusPhase = SyncStatusPhase.UPLOAD
            )

            // The result is emitted before the camera reset, so observers receive it even while
            // the reset is still running.
            _onSyncResult.tryEmit(syncResult)
            resetCameraControllerModeIfNeedSuspend()
            _stopSyncService.tryEmit(true)
        }
        if (!launched) {
            Timber.tag(TAG).w("syncWithSDK: sync already running, ignoring the request")
        }
    }

    /**
     * Uploads sessions the caller already holds and skips the download. It always runs in UPLOAD
     * mode, so stopSync will not call the SDK manager's cleanup for it.
     */
    fun syncSD(sessions: List<AutoflySession>) {
        val syncResult = SyncResult(
            syncMode = SyncMode.UPLOAD
        )

        // Same failure handling as syncWithSDK: ERROR_UNEXPECTED, idle status and an emitted
        // result, but no stop signal.
        val handler = CoroutineExceptionHandler { _, exception ->
            Timber.tag(TAG).e(exception, "syncSD background exception")
            syncResult.throwable = MediaSyncThrowable(
                code = MediaSyncErrorCode.ERROR_UNEXPECTED,
                errorMessage = (exception.cause?.message ?: exception.message).orEmpty()
            )
            syncStatus = SyncStatus(
                isSyncing = false,
                session = currentSyncingSession,
                syncStatusPhase = SyncStatusPhase.UPLOAD
            )
            _onSyncResult.tryEmit(syncResult)
        }

        val launched = launchSyncJob(SyncMode.UPLOAD, handler) {
            // Same rule as syncWithSDK: exactly one session is tracked by its id, and otherwise
            // the value is null.
            currentSyncingSession = if (sessions.size == 1) sessions.first().session else null

            // Starts directly in the UPLOAD phase, since this path has no download.
            syncStatus = SyncStatus(
                isSyncing = true,
                session = currentSyncingSession,
                syncStatusPhase = SyncStatusPhase.UPLOAD
            )

            // All files of all given sessions go into one upload call; an empty sessions list
            // gives an empty file list.
            val files = sessions.flatMap { it.files }
            Timber.tag(TAG).i("syncSD: start, files to upload: ${files.size}")

            // As in syncWithSDK, a failed fetch ends the sync with
            // ERROR_FETCHING_REMOTE_DATA_BEFORE_UPLOAD before anything is uploaded.
            val fetchSuccessful = fetchRemoteData()
            if (!fetchSuccessful) {
                syncResult.throwable = MediaSyncThrowable(
                    code = MediaSyncErrorCode.ERROR_FETCHING_REMOTE_DATA_BEFORE_UPLOAD,
                    errorMessage = "Can't fetch user data before starting upload. Check internet connection and try restarting the app."
                )
                syncStatus = SyncStatus(
                    isSyncing = false,
                    session = currentSyncingSession,
                    syncStatusPhase = SyncStatusPhase.UPLOAD
                )
                _onSyncResult.tryEmit(syncResult)
                _stopSyncService.tryEmit(true)
                return@launchSyncJob
            }

            // Upload failures are caught after the buffer and recorded, and the sync still goes on
            // to the delete step.
            uploadManager.uploadFolders(files, syncFolderName)
                .buffer(capacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)
                .catch { exception ->
                    Timber.tag(TAG).e(exception, "syncSD upload flow exception")
                    syncResult.throwable = MediaSyncThrowable(
                        code = MediaSyncErrorCode.ERROR_UPLOADING_FILES_SYNCED_NOT_SUCCESS,
                        errorMessage = "Error at uploading files, please try again."
                    )
                }
                .collect { step ->
                    when (step) {
                        is SyncStep.UploadingFile -> {
                            syncStep = step
                        }
                        is SyncStep.Finished -> {
                            Timber.tag(TAG).d("syncSD upload 100% finish step: $step")
                            syncStep = step
                            syncResult.uploadResult = step.syncResult
                        }
                        else -> {
                            Timber.tag(TAG).e("syncSD upload flow goes wrong step: $step")
                        }
                    }
                }

            // Passes false where syncWithSDK passes true; the delete manager reads the flag
            // together with the result.
            syncResult.isSyncedFilesDeleted = deleteManager.deleteSyncedFilesIfNeed(
                syncResult,
                false
            )

            if ((syncResult.uploadResult == null || syncResult.uploadResult?.syncSuccess == false) &&
                syncResult.uploadResult?.syncedFiles?.isEmpty() == true
            ) {
                // Prefers the upload result's own error and uses the generic upload error only
                // when none is set.
                syncResult.throwable = syncResult.uploadResult?.errorResult ?: MediaSyncThrowable(
                    code = MediaSyncErrorCode.ERROR_UPLOADING_FILES_SYNCED_NOT_SUCCESS,
                    errorMessage = "Error at uploading files, please try again."
                )
            }

            syncStatus = SyncStatus(
                isSyncing = false,
                session = currentSyncingSession,
                syncStatusPhase = SyncStatusPhase.UPLOAD
            )

            _onSyncResult.tryEmit(syncResult)
            // Unlike syncWithSDK, no camera-mode reset happens on any exit of this path.
            _stopSyncService.tryEmit(true)
        }
        if (!launched) {
            Timber.tag(TAG).w("syncSD: sync already running, ignoring the request")
        }
    }

    // endregion

    // region Lifecycle helpers

    /** Drops the current sync selection. */
    fun clearSyncSelection() {
        selectedToSyncSession = null
        confirmSyncModel = null
    }

    // endregion

    // region Helpers for specific brand

    val isProductConnected: Boolean
        get() = djiManager.isProductInit()

    /**
     * When this is true, download skips sdkMediaManager.cleanup so that an open preview is not
     * disturbed.
     */
    val isMediaPreviewMode: Boolean
        get() = sdkMediaManager.isMediaPreviewMode

    /**
     * Defaults to true and is overwritten by every syncWithSDK call. syncSD leaves it as the last
     * syncWithSDK call set it.
     */
    private var needToResetCameraModeOnSyncFinish = true

    /**
     * Only the sync jobs set it. null means several or all sessions, or no sync yet.
     */
    var currentSyncingSession: Long? = null
        private set

    /**
     * Written by callers; syncWithSDK reads only its size and the first session's id.
     */
    var filesToSync: List<AutoflySession> = emptyList()

    /**
     * Cleared together with confirmSyncModel by clearSyncSelection.
     */
    var selectedToSyncSession: AutoflySession? = null

    var confirmSyncModel: ConfirmSyncModel? = null

    // Folder naming for upload
    private var userSyncFolderName: String? = null
    /**
     * Emits true each time folderNameAccepted stores a name; with no subscriber the signal is not
     * kept.
     */
    private val folderNameChannelAccepted = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    val folderNameAcceptedFlow = folderNameChannelAccepted.asSharedFlow()

    /**
     * Built from the current time on each read in day.month.year form, so two reads on either side
     * of midnight give different names.
     */
    val defaultSyncFolderName: String
        get() = "Autofly Sync ${DateUtil.dateFormattedPatterned(System.currentTimeMillis(), "dd.MM.yyyy")}"

    /**
     * A user name that is null or blank, such as "   ", falls back to the dated default.
     */
    private val syncFolderName: String
        get() = userFolderNameOrNull ?: defaultSyncFolderName

    private val userFolderNameOrNull: String?
        get() = userSyncFolderName?.takeIf { it.isNotBlank() }

    /**
     * Stores the name as given, blank included; the fallback is applied only when syncFolderName
     * is read.
     */
    fun folderNameAccepted(name: String) {
        userSyncFolderName = name
        folderNameChannelAccepted.tryEmit(true)
    }

    // endregion

    // region Helpers for operations with files on device and SDK

    fun deleteSessionFromPhone(session: Long, callback: ((Throwable?) -> Unit)? = null) {
        deleteManager.deleteSessionFromPhone(session, callback)
    }

    /**
     * Does nothing when no sync is running. Otherwise it marks the status idle, cancels the job
     * and runs the cleanup asynchronously.
     */
    fun stopSync(
        withToast: Boolean = true,
        isProductDisconnectedEvent: Boolean = false
    ) {
        val needToShowStoppedMedia = syncStatus.isSyncing
        // Read under the lock because launchSyncJob writes it. An UPLOAD job, such as one started
        // by syncSD, skips the SDK cleanup below.
        val needToResetCameraMode = synchronized(syncJobLock) {
            syncMode != SyncMode.UPLOAD
        }

        // The disconnect message appears only when all three hold: the stop came from a
        // disconnect, a sync was running, and it was in the DOWNLOAD phase. Any other stop shows
        // the generic message.
        val toastMessage = if (isProductDisconnectedEvent && needToShowStoppedMedia &&
            syncStatus.syncStatusPhase == SyncStatusPhase.DOWNLOAD
        ) {
            R.string.sync_canceled_product_disconnected
        } else {
            R.string.sync_canceled
        }

        if (needToShowStoppedMedia) {
            // Status is updated before the cancel so a sync started afterwards is not killed by it.
            syncStatus = SyncStatus(
                isSyncing = false,
                session = null,
                syncStatusPhase = syncStatus.syncStatusPhase
            )
            // Nulling the slot right after the cancel lets a new sync launch while the old job is
            // still unwinding. The old job's completion hook then finds a different slot and does
            // nothing.
            synchronized(syncJobLock) {
                syncJob.cancelCoroutine()
                syncJob = null
            }
            // The cleanup runs on defaultCoroutineScope so that the caller does not wait for the
            // camera reset or the SDK cleanup.
            defaultCoroutineScope.launch(
                CoroutineExceptionHandler { _, exception ->
                    Timber.tag(TAG).w(exception, "stopSync background exception")
                }
            ) {
                // Emits null so that observers drop any result left from the cancelled run.
                resetSyncResult()
                resetCameraControllerModeIfNeedSuspend()
                if (needToResetCameraMode) {
                    sdkMediaManager.cleanup()
                }
                if (withToast) {
                    toastUtils.showToast(toastMessage)
                }
                // true signals the service to stop; the false that follows resets the signal for
                // the next sync.
                _stopSyncService.tryEmit(true)
                // Reset the stop signal after a short delay.
                delay(500)
                _stopSyncService.tryEmit(false)
            }
        }
    }

    fun onProductDisconnected() {
        // Flags the stop as a disconnect so that the disconnect message can be shown during
        // download.
        stopSync(withToast = true, isProductDisconnectedEvent = true)
    }

    fun resetSyncResult() {
        _onSyncResult.tryEmit(null)
    }

    /**
     * Returns true only when getActualUploadData returns a non-null value; a null value or a
     * thrown failure gives false. Cancellation is rethrown so that runCatching does not turn a
     * stopSync cancel into a normal false.
     */
    private suspend fun fetchRemoteData(): Boolean {
        return supervisorScope {
            Timber.tag(TAG).i("fetchRemoteData start")
            runCatching {
                uploadDataUseCase.getActualUploadData() != null
            }.fold(
                onSuccess = { success ->
                    Timber.tag(TAG).i("fetchRemoteData result success=$success")
                    success
                },
                onFailure = { throwable ->
                    if (throwable is CancellationException) {
                        Timber.tag(TAG).i("fetchRemoteData cancelled")
                        throw throwable
                    }
                    Timber.tag(TAG).w(throwable, "fetchRemoteData failed")
                    false
                }
            )
        }
    }

    private suspend fun resetCameraControllerModeIfNeedSuspend() {
        // Copied into a local so that the check uses one value of the flag.
        val needToResetCameraModeOnSyncFinish = this.needToResetCameraModeOnSyncFinish
        if (!needToResetCameraModeOnSyncFinish) return

        // Reset failures are logged and ignored so they never end a sync path, while cancellation
        // is still rethrown.
        supervisorScope {
            runCatching {
                sdkMediaManager.resetMediaMode()
            }.onFailure { exception ->
                if (exception is CancellationException) throw exception
                Timber.tag(TAG).w(exception, "resetCameraControllerModeIfNeedSuspend runCatching")
            }
        }
    }

    /**
     * Fire-and-forget version for callers outside a coroutine; failures are only logged.
     */
    fun resetCameraControllerModeIfNeed() {
        ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, exception ->
                Timber.tag(TAG).w(exception, "resetCameraControllerModeIfNeed background exception")
            }
        ) {
            resetCameraControllerModeIfNeedSuspend()
        }
    }

    private suspend fun deleteAllFilesFromPhone(): Throwable? {
        return deleteManager.deleteAllFilesFromPhoneSuspend()
    }

    /**
     * A null or empty list returns empty without calling the buckets manager. A bucket error, or a
     * success with null sessions, also gives an empty list.
     */
    private suspend fun getDownloadFileBuckets(files: List<T>?): List<AutoflySession> {
        if (files.isNullOrEmpty()) {
            return emptyList()
        }
        return when (val bucketsResult = bucketsManager.getFilesBucketsSuspend(
            filesSnapshot = files
        )) {
            is BucketsResult.Success -> {
                bucketsResult.sessions.orEmpty()
            }
            is BucketsResult.Error -> emptyList()
        }
    }

    private suspend fun deleteAllFiles() {
        // A single attempt, no delay between attempts.
        for (attempt in 0 until 1) {
            supervisorScope {
                val handler = CoroutineExceptionHandler { _, exception ->
                    Timber.tag(TAG).w(exception, "deleteAllFiles background exception")
                }
                try {
                    deleteManager.deleteFilesFromDrone(sdkMediaManager.filesSnapshot)
                    return@supervisorScope
                } catch (exception: CancellationException) {
                    throw exception
                } catch (exception: Exception) {
                    Timber.tag(TAG).w(exception, "deleteAllFiles delete attempt=$attempt")
                    deleteManager.deleteFilesFromDrone(sdkMediaManager.loadFilesSnapshot(fileIndex = -1, count = AutoflySyncSDKManager.PULL_FULL_SIZE) ?: emptyList())
                }
            }
        }
    }

    private suspend fun filterInternalFilesToUpload(
        selectedToSyncSession: Long? = null
    ): List<AutoflyMedia> {
        var currentFiles: List<T>? = sdkMediaManager.filesSnapshot

        // A missing or empty snapshot, or one whose size reaches PULL_PAGE_SIZE, is replaced by a
        // fresh load with the PULL_FULL_SIZE count.
        if (currentFiles.isNullOrEmpty() || currentFiles.size >= AutoflySyncSDKManager.PULL_PAGE_SIZE) {
            currentFiles = sdkMediaManager.loadFilesSnapshot(fileIndex = -1, count = AutoflySyncSDKManager.PULL_FULL_SIZE)
        }

        val files = getDownloadFileBuckets(currentFiles)
        val listToUpload = if (selectedToSyncSession != null) {
            // A session id not found among the buckets gives null, which reaches the DB filter as
            // an empty list.
            files.firstOrNull { it.session == selectedToSyncSession }?.files
        } else {
            files.flatMap { it.files }
        }

        // If we have some existing file in Internal DB but not uploaded - upload it
        val internalFiles = dbManager.filterNotSyncedFiles(listToUpload ?: emptyList())

        // Mapping internal files to upload with File by path(complex objects should be checked)
        return internalStorageManager.mapFilesToUploadWithInternal(internalFiles)
    }

    // Falls back to the given files (or an empty list) when the lookup fails.
    private suspend fun filterOnlyNewFiles(files: List<AutoflyMedia>?): List<AutoflyMedia> {
        // Files are matched by name without extension against the synced DB records and the files
        // already downloaded to internal storage; both are skipped. A null input yields an empty
        // list.
        return supervisorScope {
            try {
                // The result starts as an empty list, so if the body sets nothing an empty list is
                // returned.
                val result = Ref.ObjectRef<List<AutoflyMedia>>().apply { element = emptyList() }
                FilterOnlyNewFilesSafeLaunchBody(result, this@AutoflyMediaRepository, files).execute()
                result.element
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                Timber.tag(TAG).w(exception, "filterOnlyNewFiles failed")
                files ?: emptyList()
            }
        }
    }

    // endregion

    protected suspend fun download(
        selectedToSyncSession: Long? = null
    ): Flow<SyncStep> {
        // Emits the preparation stages READING_MEDIA_LIST, SORTING_SESSIONS and
        // FILTERING_NEW_FILES in order, then per-file progress. Each return path of the body ends
        // by emitting a FilesDownloaded step, and the trailing catch turns an upstream failure
        // into one that carries an error.
        return flow {
            emit(
                SyncStep.PreparingDownload(DownloadPrepStage.READING_MEDIA_LIST)
            )

            // Start from a clean playback/cache state unless media preview is open.
            if (!isMediaPreviewMode) {
                // Resets the SDK's playback and cache state before reading, unless the media
                // preview is open.
                sdkMediaManager.cleanup()
            }

            var currentFiles: List<T>? = sdkMediaManager.filesSnapshot
            // Same reload rule as in filterInternalFilesToUpload.
            if (currentFiles.isNullOrEmpty() || currentFiles.size >= AutoflySyncSDKManager.PULL_PAGE_SIZE) {
                currentFiles = sdkMediaManager.loadFilesSnapshot(fileIndex = -1, count = AutoflySyncSDKManager.PULL_FULL_SIZE)
            }

            // null means the list could not be read and is reported as
            // ERROR_PULLING_SDK_FILE_SNAPSHOT, while an empty list is a successful download of
            // nothing.
            if (currentFiles == null) {
                val syncFilesResult = SyncFilesResult()
                syncFilesResult.errorResult = MediaSyncThrowable(
                    code = MediaSyncErrorCode.ERROR_PULLING_SDK_FILE_SNAPSHOT,
                    errorMessage = "Couldn't read media files from the drone. Please try again."
                )
                emit(
                    SyncStep.FilesDownloaded(
                        result = syncFilesResult
                    )
                )
                return@flow
            }

            if (currentFiles.isEmpty()) {
                emit(
                    SyncStep.FilesDownloaded(
                        result = SyncFilesResult()
                    )
                )
                return@flow
            }

            emit(
                SyncStep.PreparingDownload(DownloadPrepStage.SORTING_SESSIONS)
            )

            val buckets = getDownloadFileBuckets(currentFiles)
            val allFiles = if (selectedToSyncSession != null) {
                // A session id not found among the buckets gives null, which filterOnlyNewFiles
                // treats as no files.
                buckets.firstOrNull { it.session == selectedToSyncSession }?.files
            } else {
                buckets.flatMap { it.files }
            }

            emit(
                SyncStep.PreparingDownload(DownloadPrepStage.FILTERING_NEW_FILES)
            )

            // Collecting files to download only new one (not existing in phone/aws synced and non-synced)
            val filesToDownload = filterOnlyNewFiles(allFiles)

            // If nothing is new, the step reports success with an empty result and the download
            // manager is never called.
            if (filesToDownload.isEmpty()) {
                emit(
                    SyncStep.FilesDownloaded(
                        result = SyncFilesResult()
                    )
                )
                return@flow
            }

            // Stays an empty result if the download manager never emits a Finished step; if it
            // emits more than one, the last one wins.
            var downloadFinished = DownloadFilesStep.Finished(SyncFilesResult())
            downloadManager.downloadMedia(
                mediaList = filesToDownload
            )
            .buffer(capacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)
            .collect { step ->
                when (step) {
                    is DownloadFilesStep.Finished -> {
                        Timber.tag(TAG).d("download currentFiles 100% finish step: $step")
                        downloadFinished = step
                    }

                    is DownloadFilesStep.InProgress -> {
                        // Each progress update is passed on as a DownloadingFile step for the same
                        // file.
                        emit(
                            SyncStep.DownloadingFile(
                                file = step.file,
                                progress = step.progress
                            )
                        )
                    }

                    else -> {
                        Timber.tag(TAG)
                            .e("download currentFiles flow goes wrong step: $step")
                    }
                }
            }

            emit(
                SyncStep.FilesDownloaded(
                    result = downloadFinished.result
                )
            )
        }.catch { exception ->
            Timber.tag(TAG).e(exception, "download flow exception")
            // Uses the exception's message when it has one, and otherwise the generic read-failure
            // text.
            val syncFilesResult = SyncFilesResult()
            syncFilesResult.errorResult = MediaSyncThrowable(
                code = MediaSyncErrorCode.ERROR_PULLING_SDK_FILE_SNAPSHOT,
                errorMessage = exception.message ?: "Couldn't read media files from the drone. Please try again."
            )
            emit(
                SyncStep.FilesDownloaded(
                    result = syncFilesResult
                )
            )
        }
    }

    // region Session / Upload

    var syncSessionId: String? = null
        private set

    /**
     * Creates a fresh random id on each call and stores it both here and in uploadManager, so both
     * hold the same session.
     */
    fun beginSyncSession(): String {
        val id = java.util.UUID.randomUUID().toString()
        syncSessionId = id
        uploadManager.syncSessionId = id
        return id
    }

    /**
     * Clears both copies, so the next switch into syncing opens a new session.
     */
    fun endSyncSession() {
        syncSessionId = null
        uploadManager.syncSessionId = null
    }

    // endregion
}
