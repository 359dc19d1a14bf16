/*
 * Keeps a paged, in-memory list of flight log items in sync with the repository, WorkManager and
 * upload calls, and exposes it as read-only state flows for a screen. Two lifecycle observers
 * drive it: the app-level one starts and stops automatic background uploads of recent DJI logs,
 * and the screen-level one loads page 0 and watches tagged export work. Page loads, manual single
 * or bulk sync, auto-sync and work-state changes all write to one shared list. That list is
 * guarded by its own lock, and each write republishes a copy of it to flightLogsFlow. Each long
 * task is held in its own Job field, so starting a task of a kind first cancels the previous one.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyFlightLogItemDto
import com.dorsalix.icarus.core_models.local.AutoflyFlightLogType
import com.dorsalix.icarus.core_models.local.FlightLogSyncStatus
import com.dorsalix.icarus.core_sdk_architecture.R
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_summary.FlightLogsSummary
import com.dorsalix.icarus.core_sdk_architecture.flight_record.sync.AutoflyFlightLogSyncManager
import com.dorsalix.icarus.core_sdk_architecture.media.models.LoadFilesProgress
import com.dorsalix.icarus.feature_aws.IdentityRepository
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Central manager for dealing with flight logs.
 */
abstract class AutoflyFlightLogsManager(
    internal val context: Application,
    private val toastUtils: ToastUtils,
    private val dataStoreRepository: DataStoreRepository,
    internal val networkConnectivityManager: NetworkConnectivityManager,
    internal val repository: AutoflyFlightLogsRepository,
    private val aflSyncManager: AutoflyFlightLogSyncManager,
    private val identityRepository: IdentityRepository
) : BaseManager() {

    /**
     * Collects WorkManager state for tagged export work while the logs screen exists; it stays
     * null if that LiveData could not be created.
     */
    private var listeningJob: Job? = null
    private var autoSyncListeningJob: Job? = null
    private var autoSyncJob: Job? = null
    /**
     * Only one page load runs at a time; loadFlightLogsPage cancels this job before replacing it.
     */
    private var loadLogsJob: Job? = null
    private var syncJob: Job? = null
    /**
     * Zero-based index of the last page merged into the list; loadNextPage requests currentPage +
     * 1.
     */
    private var currentPage: Int = 0

    val appLifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                // Auto-sync is tied to the whole app's lifetime, so network or sign-in changes
                // while the logs screen is closed still trigger uploads.
                Lifecycle.Event.ON_CREATE -> startAutoSyncListening()

                Lifecycle.Event.ON_DESTROY -> stopAutoSyncListening()

                else -> {
                    // No-op
                }
            }
        }
    }

    val logsScreenLifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    startListeningWorks()
                    // The first page is loaded only after work listening is set up, so statuses in
                    // that page are corrected as soon as work info arrives.
                    refresh()
                }

                Lifecycle.Event.ON_DESTROY -> {
                    stopListeningWorks()
                    // Cancels any in-flight page load so its coroutine does not write into the
                    // list after the screen is gone.
                    cancelLoadingLogs()
                }

                else -> {
                    // No-op
                }
            }
        }
    }

    /**
     * Set only for refresh loads (page 0); loads of later pages use _isLoadingMoreFlow instead, so
     * the UI can show different indicators.
     */
    internal val isLoadingLogs = MutableStateFlow(false)

    private val _isLoadingMoreFlow = MutableStateFlow(false)
    val isLoadingMoreFlow: StateFlow<Boolean> = _isLoadingMoreFlow.asStateFlow()

    fun loadNextPage() {
        // All three guards must pass. A running refresh, a running next-page load or an exhausted
        // list each turn this call into a no-op, with no toast.
        if (!isLoadingLogs.value && !isLoadingMore && hasMorePages) {
            loadFlightLogsPage(currentPage + 1, isRefresh = false)
        }
    }

    private val _hasMorePagesFlow = MutableStateFlow(true)
    val hasMorePagesFlow: StateFlow<Boolean> = _hasMorePagesFlow.asStateFlow()

    fun refresh() {
        if (!isLoadingLogs.value && !isLoadingMore) {
            // State is reset before loading so hasMorePages cannot block the reload and stale
            // items are not shown alongside page 0.
            currentPage = 0
            _hasMorePagesFlow.value = true
            synchronized(_allLoadedLogs) { _allLoadedLogs.clear() }
            loadFlightLogsPage(pageToLoad = 0, isRefresh = true)
        } else {
            // Unlike loadNextPage, a refresh that is refused while loading tells the user instead
            // of failing silently.
            toastUtils.showToast(R.string.logs_is_loading_please_wait)
        }
    }

    /**
     * Mutable source of truth for every loaded item. Every access goes through
     * synchronized(_allLoadedLogs) except the emptiness check in onSyncAllClicked.
     */
    private val _allLoadedLogs = mutableListOf<AutoflyFlightLogItemDto>()
    /**
     * Null until the first page is merged, which lets collectors tell "not loaded yet" apart from
     * an empty result.
     */
    private val _flightLogsFlow = MutableStateFlow<List<AutoflyFlightLogItemDto>?>(null)
    val flightLogsFlow: StateFlow<List<AutoflyFlightLogItemDto>?> = _flightLogsFlow.asStateFlow()

    private val _isUploadingLogsFlow = MutableStateFlow(false)
    val isUploadingLogsFlow: StateFlow<Boolean> = _isUploadingLogsFlow.asStateFlow()

    private val _uploadProgressFlow = MutableStateFlow<LoadFilesProgress?>(null)
    val uploadProgressFlow: StateFlow<LoadFilesProgress?> = _uploadProgressFlow.asStateFlow()

    /**
     * With one buffer slot, tryEmit can succeed without a waiting collector; an emission that
     * finds the slot full is dropped.
     */
    private val _errorFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val errorFlow: SharedFlow<String> = _errorFlow.asSharedFlow()

    val isUploadingLogs: Boolean get() = _isUploadingLogsFlow.value

    /** Auto-sync state */
    private var isAutoSyncing = false

    private fun startListeningWorks() {
        stopListeningWorks()
        // The LiveData is turned into a flow. Each emission, true or false, triggers a full status
        // re-check of PENDING and NOT_SYNCED items. Any failure in a check is swallowed so the
        // listener keeps running.
        listeningJob = pendingUploadWorkRequestsAvailable?.asFlow()
            ?.onEach {
                runCatching { onWorkerInfoChange() }
            }
            ?.catch {
                // No-op
            }
            ?.launchIn(ioCoroutineScope)
    }

    private fun stopListeningWorks() {
        listeningJob.cancelCoroutine()
        listeningJob = null
    }

    private fun startAutoSyncListening() {
        stopAutoSyncListening()
        // Merging loses which source emitted, so the handler ignores the emitted value and
        // re-reads both current states. Auto-sync runs only while network and sign-in are both
        // true.
        autoSyncListeningJob = merge(
            networkConnectivityManager.isNetworkAvailableFlow,
            identityRepository.isSignedInFlow()
        )
            .onEach {
                if (networkConnectivityManager.isNetworkAvailable() && identityRepository.isSignedIn()) {
                    autoSyncLogs()
                } else {
                    cancelAutoSync()
                }
            }
            .catch { /* No-op */ }
            .launchIn(defaultCoroutineScope)
    }

    private fun stopAutoSyncListening() {
        autoSyncListeningJob.cancelCoroutine()
        autoSyncListeningJob = null
        // Stops any upload in progress too, not just the listener, and clears the flag so a later
        // ON_CREATE can start again.
        autoSyncJob.cancelCoroutine()
        autoSyncJob = null
        isAutoSyncing = false
    }

    private fun autoSyncLogs() {
        // Skips the request while an auto-sync is already running or while a manual upload holds
        // the upload flag, so two upload loops never run together.
        if (isAutoSyncing || isUploadingLogs) return
        isAutoSyncing = true
        // The handler clears the flag on an unexpected failure. Cancellation does not reach a
        // CoroutineExceptionHandler, which is why cancelAutoSync and stopAutoSyncListening reset
        // the flag themselves.
        autoSyncJob = ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, _ -> isAutoSyncing = false }
        ) {
            // Missing device id falls back to an empty string rather than skipping the upload.
            val deviceId = dataStoreRepository.cachedDeviceId().orEmpty()

            // Sync DJI flight logs from the last 7 days
            val recentDjiLogs = repository.getDjiLogsForAutoSync(AUTO_SYNC_WINDOW_MS)
            Timber.tag(TAG).d("autoSyncLogs: ${recentDjiLogs.size} DJI log(s) to check")
            // Each log is uploaded with force = false, and a failure for one log is logged and
            // skipped so the remaining logs still get their turn.
            for (log in recentDjiLogs) {
                try {
                    uploadLog(
                        logPath = log.absolutePath,
                        deviceId = deviceId,
                        force = false
                    )
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so stopping auto-sync actually ends the loop
                    // instead of being logged as one failed log.
                    throw e
                } catch (e: Throwable) {
                    Timber.tag(TAG).w(e, "autoSyncLogs: failed for ${log.name}")
                }
            }

            Timber.tag(TAG).d("autoSyncLogs: completed")
            isAutoSyncing = false
        }
    }

    private fun cancelAutoSync() {
        autoSyncJob.cancelCoroutine()
        autoSyncJob = null
        isAutoSyncing = false
    }


    /**
     * Loads page [pageToLoad] via [AutoflyFlightLogsRepository.loadPage] and appends its items
     * to the loaded logs. On [isRefresh] the loaded logs are cleared first.
     */
    private fun loadFlightLogsPage(
        pageToLoad: Int,
        isRefresh: Boolean = false
    ) {
        // Any earlier load is cancelled first, so a refresh started during a next-page load
        // replaces it.
        cancelLoadingLogs()

        loadLogsJob = ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, _ ->
                isLoadingLogs.value = false
                _isLoadingMoreFlow.value = false
            }
        ) {
            if (isRefresh) {
                // The flag that matches the kind of load is raised inside the coroutine, just
                // before the repository call.
                isLoadingLogs.value = true
            } else {
                _isLoadingMoreFlow.value = true
            }

            val result = repository.loadPage(pageToLoad, ioCoroutineScope)

            // Being offline does not abort the load. The error is emitted and whatever the
            // repository returned, for example local files only, is still merged.
            if (!networkConnectivityManager.isNetworkAvailable()) {
                _errorFlow.tryEmit(
                    context.getString(R.string.status_unckown_no_internet)
                )
            }

            // Clearing, appending and publishing happen under one lock, so a status update from
            // another coroutine cannot slip in between them.
            synchronized(_allLoadedLogs) {
                if (isRefresh) {
                    _allLoadedLogs.clear()
                }
                _allLoadedLogs += result?.items.orEmpty()
                // A copy is published so collectors never see the list change under them after
                // later writes.
                _flightLogsFlow.update { _allLoadedLogs.toList() }
            }

            currentPage = pageToLoad
            // A null result ends paging. For example, a result with hasMoreLocalFiles = false
            // stops loadNextPage from requesting page currentPage + 1.
            _hasMorePagesFlow.value = result?.hasMoreLocalFiles ?: false

            // Both flags are cleared whatever kind of load ran. The exception handler above does
            // the same on failure.
            isLoadingLogs.value = false
            _isLoadingMoreFlow.value = false
        }
    }

    suspend fun loadSummary(): FlightLogsSummary = repository.getSummary()

    fun onDestroy() {
        cancelLoadingLogs()
        cancelUploadingLogs()
    }

    fun cancelLoadingLogs() {
        // Does nothing when no load is active. Flags are cleared here because cancellation skips
        // the exception handler.
        if (loadLogsJob?.isActive == true) {
            repository.cancelLoading()
            loadLogsJob.cancelCoroutine()
            loadLogsJob = null
            isLoadingLogs.value = false
            _isLoadingMoreFlow.value = false
        }
    }

    private fun cancelUploadingLogs() {
        if (syncJob?.isActive == true) {
            syncJob.cancelCoroutine()
            syncJob = null
            // The toast and state reset run only when the upload flag is still set, so a job that
            // is being cancelled after finishing its work does not announce a cancel.
            if (isUploadingLogs) {
                _isUploadingLogsFlow.update { false }
                _uploadProgressFlow.update { null }
                toastUtils.showToast("Sync canceled")
            }
        }
    }

    fun onSyncLogClick(log: AutoflyFlightLogItemDto) {
        // Guards are checked in order: loading, then uploading, then network. Each failed guard
        // shows its own toast and returns before any state changes.
        if (isLoadingLogs.value || isLoadingMore) {
            toastUtils.showToast(R.string.logs_is_loading_please_wait)
            return
        }

        if (isUploadingLogs) {
            toastUtils.showToast(R.string.logs_is_uploading_please_wait)
            return
        }

        if (!networkConnectivityManager.isNetworkAvailable()) {
            toastUtils.showToast(R.string.no_network_error)
            return
        }

        // Pause auto-sync while manual upload is in progress
        cancelAutoSync()

        _isUploadingLogsFlow.value = true
        // Reflect immediately that this item is syncing
        updateLogItemStatus(log.flightLog.absolutePath, FlightLogSyncStatus.PENDING)

        // On an unexpected failure the handler resets the upload state and marks the item
        // NOT_SYNCED, so it does not stay PENDING.
        syncJob = ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, _ ->
                _isUploadingLogsFlow.update { false }
                _uploadProgressFlow.update { null }

                updateLogItemStatus(
                    logPath = log.flightLog.absolutePath,
                    newStatus = FlightLogSyncStatus.NOT_SYNCED
                )
            }
        ) {
            // force = true re-uploads the log even if it was already marked synced.
            val result = uploadLogsSuspend(listOf(log), force = true)
            // With a one-item list, a non-empty synced list and allSynced agree, so the status and
            // the toast match.
            val newStatus = if (result.synced.isNotEmpty()) {
                FlightLogSyncStatus.SYNCED
            } else {
                FlightLogSyncStatus.NOT_SYNCED
            }
            updateLogItemStatus(log.flightLog.absolutePath, newStatus)
            if (result.allSynced) {
                toastUtils.showToast("Flight log ${log.flightLog.name} synced.")
            } else {
                toastUtils.showToast("Error happened while uploading log ${log.flightLog.name}. Please try again.")
            }
            _isUploadingLogsFlow.update { false }
        }
    }

    fun onSyncAllClicked() {
        if (isLoadingLogs.value || isLoadingMore) {
            toastUtils.showToast(R.string.logs_is_loading_please_wait)
            return
        }

        if (isUploadingLogs) {
            toastUtils.showToast(R.string.logs_is_uploading_please_wait)
            return
        }

        if (!networkConnectivityManager.isNetworkAvailable()) {
            toastUtils.showToast(R.string.no_network_error)
            return
        }

        // Pause auto-sync while manual upload is in progress
        cancelAutoSync()

        // Auto-sync is cancelled and the upload flag is set before any loading starts, so a second
        // tap is refused while the full list is being fetched.
        _isUploadingLogsFlow.value = true

        syncJob = ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, _ ->
                _isUploadingLogsFlow.update { false }
                _uploadProgressFlow.update { null }
            }
        ) {
            // Ensure allLoadedLogs is up-to-date
            if (_allLoadedLogs.isEmpty() || hasMorePages) {
                // Clear current logs before loading new ones
                synchronized(_allLoadedLogs) { _allLoadedLogs.clear() }

                val allLogs = repository.loadAll(
                    loadRemote = true,
                    ioScope = ioCoroutineScope
                )
                synchronized(_allLoadedLogs) { _allLoadedLogs.addAll(allLogs) }
                _hasMorePagesFlow.value = false
            }

            // AUTOFLY logs are left out here, so the aflSyncManager branch of syncSingleLog is
            // reached only from onSyncLogClick.
            val unsyncedLogs = synchronized(_allLoadedLogs) { _allLoadedLogs.toList() }.filter {
                (it.syncStatus == FlightLogSyncStatus.NOT_SYNCED ||
                        it.syncStatus == FlightLogSyncStatus.PENDING)
                        && it.logType != AutoflyFlightLogType.AUTOFLY
            }

            // When nothing needs syncing the flag is cleared and the method returns early, since
            // the normal path that clears it is never reached.
            if (unsyncedLogs.isEmpty()) {
                toastUtils.showToast(R.string.all_logs_synced)
                _isUploadingLogsFlow.update { false }
                return@launch
            }

            // Reflect that they are being synced
            unsyncedLogs.forEach {
                updateLogItemStatus(it.flightLog.absolutePath, FlightLogSyncStatus.PENDING)
            }

            // force = false is passed, yet syncSingleLog still forces every item whose status is
            // not SYNCED, which is all of the filtered items.
            val result = uploadLogsSuspend(unsyncedLogs, force = false)
            result.synced.forEach {
                updateLogItemStatus(it.flightLog.absolutePath, FlightLogSyncStatus.SYNCED)
            }
            result.notSynced.forEach {
                updateLogItemStatus(it.flightLog.absolutePath, FlightLogSyncStatus.NOT_SYNCED)
            }
            if (result.allSynced) {
                toastUtils.showToast(R.string.all_logs_synced)
            } else {
                // For example, with 5 unsynced logs of which 3 upload, the toast reads "Synced 3
                // of 5".
                toastUtils.showToast("Synced ${result.synced.size} of ${unsyncedLogs.size}. Please try again for the remaining logs.")
            }

            _isUploadingLogsFlow.update { false }
        }
    }


    private suspend fun uploadLogsSuspend(
        list: List<AutoflyFlightLogItemDto>,
        force: Boolean = false
    ): FlightLogsSyncResult {
        // Progress starts at 0 of n, then the loop reports a one-based index. A 3-item list emits
        // 0/3, 1/3, 2/3, 3/3 and finally null.
        _uploadProgressFlow.update { LoadFilesProgress(currentIndex = 0, totalFilesCount = list.size) }
        // One device id is read per batch and reused for every item.
        val deviceId = dataStoreRepository.cachedDeviceId().orEmpty()
        var index = 0
        val succeeded = mutableListOf<AutoflyFlightLogItemDto>()
        val failed = mutableListOf<AutoflyFlightLogItemDto>()

        // The loop also stops as soon as the calling job is cancelled or no longer active. Items not
        // reached are still reported as not synced below, so callers never count them as synced.
        while (index < list.size && currentCoroutineContext().isActive) {
            _uploadProgressFlow.update { LoadFilesProgress(currentIndex = index + 1, totalFilesCount = list.size) }
            val item = list[index]

            // Any non-cancellation error counts as a failed item, and the loop moves on to the
            // next one.
            val synced = try {
                syncSingleLog(item, force, deviceId)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                false
            }

            if (synced) {
                Timber.tag(TAG).d("uploadLogs: synced ${item.flightLog.name}")
                succeeded.add(item)
                // Successes are marked SYNCED as they happen, so the list updates during a long
                // batch instead of only at the end.
                updateLogItemStatus(
                    logPath = item.flightLog.absolutePath,
                    newStatus = FlightLogSyncStatus.SYNCED
                )
            } else {
                failed.add(item)
            }

            index++
        }

        // Remaining items that were never processed (sync was canceled)
        if (index < list.size) {
            // For example, if a 5-item batch is cancelled after index 2, items 2, 3 and 4 are
            // added to notSynced.
            failed.addAll(list.subList(index, list.size))
        }

        // Progress is cleared on every normal exit so the progress indicator disappears.
        _uploadProgressFlow.update { null }
        return FlightLogsSyncResult(synced = succeeded, notSynced = failed)
    }

    /**
     * Syncs a single log item.
     *
     * @return `true` if the log was successfully synced.
     */
    private suspend fun syncSingleLog(
        item: AutoflyFlightLogItemDto,
        force: Boolean,
        deviceId: String
    ): Boolean {
        // AUTOFLY items go through aflSyncManager using their summary; an item without a summary
        // counts as not synced without any upload attempt.
        return if (item.logType == AutoflyFlightLogType.AUTOFLY) {
            val aflSummary = item.aflSummary ?: return false
            aflSyncManager.syncFlightLog(aflSummary)
        } else {
            // The upload is forced when the caller asks for it or the item is not yet SYNCED. For
            // example, a NOT_SYNCED item with force = false is still uploaded with force = true.
            uploadLog(
                logPath = item.flightLog.absolutePath,
                flightInfoId = item.flightInfo?.entityId,
                force = force || item.syncStatus != FlightLogSyncStatus.SYNCED,
                deviceId = deviceId
            )
            // uploadLog returns nothing, so finishing without an exception counts as success.
            true
        }
    }

    companion object {
        /**
         * Used both as the tag watched by pendingUploadWorkRequestsAvailable and as the prefix of
         * each log's unique work name, "LogsExportWorker - <absolute path>".
         */
        private const val WORKER_TAG = "LogsExportWorker"
        private const val TAG = "AutoflyFlightLogsManager"
        /**
         * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, the age limit passed to getDjiLogsForAutoSync.
         */
        private val AUTO_SYNC_WINDOW_MS = TimeUnit.DAYS.toMillis(7)
    }

    private fun updateLogItemStatus(logPath: String, newStatus: FlightLogSyncStatus) {
        synchronized(_allLoadedLogs) {
            // Items are matched by absolute path. Only the first match is updated, and an unknown
            // path is ignored, for example a log dropped by a refresh.
            val index = _allLoadedLogs.indexOfFirst { it.flightLog.absolutePath == logPath }
            if (index != -1) {
                // Writes a replacement item into the list rather than changing the existing one,
                // so previously published snapshots are not affected.
                val updatedLog = _allLoadedLogs[index].copy(
                    syncStatus = newStatus
                )
                _allLoadedLogs[index] = updatedLog
                _flightLogsFlow.update { _allLoadedLogs.toList() }
            }
        }
    }

    /**
     * Implemented by subclasses. Callers treat a normal return as success and any thrown error,
     * except cancellation, as failure.
     */
    abstract suspend fun uploadLog(
        logPath: String,
        deviceId: String,
        flightInfoId: Long? = null,
        force: Boolean
    )

    private fun onWorkerInfoChange() {
        var hasChanged = false
        // Work is looked up on a snapshot, outside the lock, so the blocking WorkManager queries
        // never hold the list lock.
        val snapshot = synchronized(_allLoadedLogs) { _allLoadedLogs.toList() }
        val updatedLogs = snapshot.map { log ->
            if (
                log.syncStatus != FlightLogSyncStatus.PENDING &&
                log.syncStatus != FlightLogSyncStatus.NOT_SYNCED
            ) return@map log

            runCatching {
                // Looks up the unique work for this log and blocks on the result with get(); the
                // last WorkInfo returned is used.
                val workInfo = WorkManager.getInstance(context)
                    .getWorkInfosForUniqueWork("$WORKER_TAG - ${log.flightLog.absolutePath}")
                    .get()!!
                    .lastOrNull()

                // ENQUEUED or RUNNING maps to PENDING, SUCCEEDED to SYNCED, FAILED or CANCELLED to
                // NOT_SYNCED. A null result means nothing changes, which avoids rewriting an item
                // that already has that status.
                val newSyncStatus: FlightLogSyncStatus? = if (workInfo != null) {
                    when (workInfo.state) {
                        WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING -> {
                            // Sync work is running for this log
                            if (log.syncStatus != FlightLogSyncStatus.PENDING) {
                                FlightLogSyncStatus.PENDING
                            } else {
                                null
                            }
                        }

                        WorkInfo.State.SUCCEEDED -> {
                            // Uploading completed and it's successful
                            FlightLogSyncStatus.SYNCED
                        }

                        WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> {
                            // Uploading failed or cancelled
                            if (log.syncStatus != FlightLogSyncStatus.NOT_SYNCED) {
                                FlightLogSyncStatus.NOT_SYNCED
                            } else {
                                null
                            }
                        }

                        else -> null
                    }
                } else {
                    // Work info is not existing for this log
                    if (log.syncStatus == FlightLogSyncStatus.PENDING) {
                        // So no working for this, instead of showing that this log is syncing it should show not synced
                        FlightLogSyncStatus.NOT_SYNCED
                    } else {
                        // An item that is NOT_SYNCED and has no work stays as it is.
                        null
                    }
                }

                newSyncStatus?.let {
                    hasChanged = true
                    // Only changed items become new objects, which lets the reference check below
                    // tell them apart from unchanged ones.
                    log.copy(syncStatus = it)
                } ?: log
            }.getOrDefault(log)
        }

        // Only logs whose status changed are written back and re-emitted, matched by path.
        if (hasChanged) {
            // Changes are written back one by one through updateLogItemStatus rather than by
            // replacing the list, so items added or reloaded after the snapshot are kept.
            updatedLogs.forEachIndexed { i, updated ->
                if (updated !== snapshot[i]) {
                    updateLogItemStatus(updated.flightLog.absolutePath, updated.syncStatus)
                }
            }
        }
    }

    val isLoadingMore: Boolean get() = _isLoadingMoreFlow.value
    val hasMorePages: Boolean get() = _hasMorePagesFlow.value


    /**
     * Each read builds a new LiveData. It is true while any work with WORKER_TAG is ENQUEUED or
     * RUNNING. It is null when WorkManager cannot be reached, for example when it has not been
     * initialized, and in that case startListeningWorks starts no listener.
     */
    val pendingUploadWorkRequestsAvailable: LiveData<Boolean>?
        get() = try {
            WorkManager
                .getInstance(context)
                .getWorkInfosByTagLiveData(WORKER_TAG)
                .map { infos ->
                    infos.any {
                        it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING
                    }

                }
        } catch (ignored: Throwable) {
            null
        }
}
