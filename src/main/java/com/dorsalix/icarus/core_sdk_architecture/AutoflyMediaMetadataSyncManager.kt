/*
 * Uploads local media metadata records that the remote service lacks, for the signed-in user's
 * active team, and remembers how far it got. A lifecycle observer starts two triggers on create:
 * network availability, and app events for finished metadata mapping or a fetched session. Each
 * sync reads the saved resume time, counts local records from then to now, splits that window into
 * one to three time slices and pages each slice from the database in parallel jobs. Each page is
 * compared with the remote records in the same createdAt span, and only unmatched records are
 * uploaded. The earliest time any job confirmed is then stored per user and team as JSON in the
 * data store.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.safeLaunch
import com.dorsalix.icarus.core_common.safeLaunchOrNull
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_common.extensions.mainFieldsString
import com.dorsalix.icarus.core_database.use_case.MediaMetadataUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import com.dorsalix.icarus.core_models.local.FetchingStatus
import com.dorsalix.icarus.core_models.local.MetadataSyncState
import com.dorsalix.icarus.core_models.rest.ListPageResponse
import com.dorsalix.icarus.core_network.use_cases.ApiMediaMetadataUseCase
import com.dorsalix.icarus.feature_aws.IdentityRepository
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

class AutoflyMediaMetadataSyncManager(
    internal val networkManager: NetworkConnectivityManager,
    private val eventsManager: AutoflyEventsManager,
    internal val dbUseCase: MediaMetadataUseCase,
    internal val apiUseCase: ApiMediaMetadataUseCase,
    private val identityRepository: IdentityRepository,
    internal val dataStoreRepository: DataStoreRepository,
) : BaseManager() {

    /**
     * Set and checked under syncLock so two triggers cannot both start a sync. It is cleared
     * without the lock on both the success and error paths, so a failed run never blocks later
     * triggers.
     */
    @Volatile
    internal var isSyncInProgress = false

    /**
     * Nothing is collected until this single observer is added to a lifecycle; ON_CREATE starts
     * the triggers and ON_DESTROY hands teardown to cancelScopes.
     */
    val lifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onCreate()
                Lifecycle.Event.ON_DESTROY -> onDestroy()
                else -> {}
            }
        }
    }

    internal val syncLock = Mutex()

    // Default sync start: 30 days before now
    internal val defaultTimeFrom: Long get() = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000

    /**
     * Both collectors run in defaultCoroutineScope, and each logs errors from its upstream flow
     * through catch.
     */
    private fun onCreate() {
        networkManager.isNetworkAvailableFlow
            .onEach {
                // Only a true emission syncs, and only while signed in.
                if (it && identityRepository.isSignedIn()) syncMediaMetadata()
            }.catch { e -> Timber.tag(TAG).e(e) }
            .launchIn(defaultCoroutineScope)

        eventsManager.eventFlow
            .onEach { event ->
                val isEventValid = event is AutoflyEvent.MetadataMappingCompleted ||
                        (event is AutoflyEvent.FetchingStatusChange
                                && event.endpoint.isFetched
                                && (event.endpoint is FetchingStatus.Session))
                // Event triggers also check current network and sign-in state, because these
                // events can arrive while offline or signed out.
                if (isEventValid
                    && networkManager.isNetworkAvailable()
                    && identityRepository.isSignedIn()
                ) syncMediaMetadata()
            }.catch { e -> Timber.tag(TAG).e(e) }
            .launchIn(defaultCoroutineScope)
    }

    private fun onDestroy() {
        cancelScopes()
    }

    private suspend fun syncMediaMetadata() = safeLaunch {
        try {
            syncLock.withLock {
                if (isSyncInProgress) {
                    Timber.tag(TAG).d("syncMediaMetadata: Sync already in progress, skipping")
                    return@safeLaunch
                }

                isSyncInProgress = true
            }

            // With no saved state for this user and team, or no cached user, the window starts 30
            // days back.
            val lastSyncedTime = userSyncState()?.lastSyncedItemCreatedAt ?: defaultTimeFrom
            val now = System.currentTimeMillis()
            // This count picks the number of parallel jobs and lets an empty window return early.
            val itemsInRange = dbUseCase.getMetadataCountInRange(lastSyncedTime, now)

            Timber.tag(TAG).d(
                "syncMediaMetadata: Starting sync - " +
                        "Last synced: ${DateUtil.dateFormattedDebug(lastSyncedTime)}, " +
                        "Current time: ${DateUtil.dateFormattedDebug(now)}, " +
                        "Items in range: $itemsInRange"
            )

            // When offline, nothing is saved, so the next trigger resumes from the same
            // lastSyncedTime.
            if (networkManager.isNetworkAvailable()) {
                syncMediaMetadataInPages(lastSyncedTime, now, itemsInRange)
            }

            isSyncInProgress = false
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "syncMediaMetadata: Error during sync")
            isSyncInProgress = false
            // The error is rethrown after logging and clearing the flag.
            throw e
        }
    }

    internal suspend fun syncMediaMetadataInPages(
        startTime: Long,
        endTime: Long,
        itemsInRange: Int
    ) {
        if (itemsInRange == 0) {
            Timber.tag(TAG).d(
                "No media metadata to sync. Start Time: ${DateUtil.dateFormattedDebug(startTime)}, End Time: ${
                    DateUtil.dateFormattedDebug(
                        endTime
                    )
                }"
            )
            // An empty window saves endTime as the resume point.
            saveLastSyncedTime(endTime)
            return
        }

        val totalDuration = endTime - startTime
        val maxConcurrency = calculateConcurrencyLevel(itemsInRange, totalDuration)
        val semaphore = Semaphore(maxConcurrency)
        // Integer division can leave a remainder. Example: a 10 ms window with 3 jobs gives slices
        // of 3 ms: [0,3], [3,6] and [6,10].
        val timeSliceDuration = totalDuration / maxConcurrency

        val timeRanges = (0 until maxConcurrency).map { jobIndex ->
            val sliceStart = startTime + (jobIndex * timeSliceDuration)
            val sliceEnd =
                if (jobIndex == maxConcurrency - 1) endTime else startTime + ((jobIndex + 1) * timeSliceDuration)
            TimeRange(sliceStart, sliceEnd, jobIndex)
        }

        // Jobs append here concurrently, so every append goes through resultsLock.
        val allResults = mutableListOf<TimeRangeSyncResult>()
        val resultsLock = Mutex()
        safeLaunch {
            coroutineScope {
                timeRanges.map { timeRange ->
                    launch {
                        // The permits equal the number of ranges, so each job gets one at once.
                        // Releasing in finally returns the permit even if syncTimeRange throws.
                        semaphore.acquire()
                        try {
                            val result = syncTimeRange(timeRange)

                            resultsLock.withLock {
                                allResults.add(result)
                            }
                        } finally {
                            semaphore.release()
                        }
                    }
                }.joinAll()
            }

            // If no job produced a result, nothing is saved. Example: job 0 fails and reports its
            // own fromTime T0, while job 1 reaches T1 > T0. The minimum saves T0, so the next run
            // checks from T0 again, and records already uploaded are then dropped by the remote
            // comparison.
            Timber.tag(TAG).d("syncMediaMetadataInPages: $maxConcurrency jobs finished")
            // Resume from the earliest point reached by any job
            allResults.minOfOrNull { it.lastSyncedTime }?.let { saveLastSyncedTime(it) }
        }
    }

    /**
     * Syncs all pages within a specific time range.
     * This method handles pagination for a single time range.
     *
     * @param timeRange The time range to sync (contains fromTime, toTime, and jobIndex)
     * @return TimeRangeSyncResult containing sync summary
     */
    internal suspend fun syncTimeRange(
        timeRange: TimeRange,
    ): TimeRangeSyncResult {
        Timber.tag(TAG).d("syncTimeRange: Job ${timeRange.jobIndex} starting")

        var currentOffset = 0
        var totalItemsProcessed = 0
        // Starts at the slice start, so a job whose pages yield no confirmed time reports
        // fromTime, the most cautious resume point.
        var lastSyncedTimeInRange = timeRange.fromTime

        // Total count for this time range bounds the paging loop
        val totalCount = safeLaunchOrNull {
            dbUseCase.getMetadataCountInRange(
                startTime = timeRange.fromTime,
                endTime = timeRange.toTime,
            )
        } ?: 0

        Timber.tag(TAG)
            .d("syncTimeRange: Job ${timeRange.jobIndex} found $totalCount total items")

        // A slice with no local records counts as fully synced up to its end.
        if (totalCount == 0) return TimeRangeSyncResult(
            jobIndex = timeRange.jobIndex,
            timeRange = timeRange,
            success = true,
            lastSyncedTime = timeRange.toTime,
            totalItemsProcessed = 0
        )

        var batch: List<AutoflyMediaMetadata>
        while (true) {
            // Paging stops on network loss, once the counted total has been read, or on an empty
            // batch, below.
            if (!networkManager.isNetworkAvailable() || totalItemsProcessed >= totalCount) break

            batch =
                safeLaunchOrNull {
                    // currentOffset is passed as a page index and grows by one per loop, with
                    // PAGE_SIZE (200) records per page.
                    dbUseCase.getMetadataPage(
                        startTime = timeRange.fromTime,
                        endTime = timeRange.toTime,
                        page = currentOffset,
                        pageSize = PAGE_SIZE
                    )
                } ?: emptyList()

            if (batch.isEmpty()) break

            val syncResult = syncSinglePage(
                mediaMetadataList = batch,
                jobIndex = timeRange.jobIndex,
                pageIndex = currentOffset
            )

            // Counts every local record read, including ones already present remotely.
            totalItemsProcessed += batch.size

            // On failure, the job reports the last time confirmed before this page, so the saved
            // minimum cannot move past unsent records.
            if (!syncResult.success) return TimeRangeSyncResult(
                jobIndex = timeRange.jobIndex,
                timeRange = timeRange,
                success = false,
                lastSyncedTime = lastSyncedTimeInRange,
                totalItemsProcessed = totalItemsProcessed
            )

            val lastSyncedTime = syncResult.lastSyncedTime
            // A page that confirms no time leaves the slice's time where it was.
            if (lastSyncedTime != null) {
                lastSyncedTimeInRange = maxOf(lastSyncedTimeInRange, lastSyncedTime)
            }

            currentOffset++

            delay(50)
        }

        return TimeRangeSyncResult(
            jobIndex = timeRange.jobIndex,
            timeRange = timeRange,
            success = true,
            lastSyncedTime = lastSyncedTimeInRange,
            totalItemsProcessed = totalItemsProcessed
        )
    }

    /**
     * Confirms one page against the remote list and uploads what is missing. The returned
     * lastSyncedTime is non-null only when the page's newest time can be trusted.
     */
    private suspend fun syncSinglePage(
        mediaMetadataList: List<AutoflyMediaMetadata>,
        jobIndex: Int,
        pageIndex: Int
    ): SyncPageResult {
        if (mediaMetadataList.isEmpty()) return SyncPageResult(
            pageIndex = pageIndex,
            success = true,
            lastSyncedTime = null
        )

        // A null createdAt counts as 0, which pulls fromTime down to 0 and widens the remote query
        // back to epoch.
        val fromTime = mediaMetadataList.minOf { it.createdAt ?: 0 }
        val toTime = mediaMetadataList.maxOf { it.createdAt ?: 0 }

        // A page whose records all lack createdAt cannot be matched by time, so it is reported as
        // a failure.
        if ((fromTime == 0L && toTime == 0L) || fromTime > toTime)
            return SyncPageResult(
                pageIndex = pageIndex,
                success = false,
                lastSyncedTime = null
            )

        val list = arrayListOf<AutoflyMediaMetadata>()
        var nextToken: String? = null
        var response: ListPageResponse<AutoflyMediaMetadata>?

        do {
            // Follows nextToken until it is null and collects every remote page. A null response
            // also ends the loop, keeping whatever pages were already gathered.
            response = safeLaunchOrNull { apiUseCase.getMetadata(nextToken = nextToken, from = fromTime, to = toTime) }
            response?.items?.apply { list.addAll(this) }
            nextToken = response?.nextToken

            Timber.tag(TAG)
                .d("syncSinglePage: Job $jobIndex, Page $pageIndex - fetched remote metadata, nextToken: $nextToken; remote size: ${list.size}")
        } while (nextToken != null)

        val remoteMetadata = list

        Timber.tag(TAG)
            .d("syncSinglePage: Job $jobIndex, Page $pageIndex - remote size ${remoteMetadata.size}")

        // Compare to find what's missing remotely
        val toSync = if (remoteMetadata.isEmpty()) {
            // Remote is empty, sync all local records
            mediaMetadataList
        } else {
            // A local record counts as present only when the id, createdAt and djiFileName of some
            // remote record all match it. Each local record is checked against the whole remote
            // list.
            mediaMetadataList.filter { localItem ->
                remoteMetadata.none { remoteItem ->
                    remoteItem.id == localItem.id &&
                            remoteItem.createdAt == localItem.createdAt &&
                            remoteItem.djiFileName == localItem.djiFileName
                }
            }
        }

        Timber.tag(TAG)
            .d("syncSinglePage: Job $jobIndex, Page $pageIndex - toSync:\n${toSync.joinToString("\n") { it.mainFieldsString() }}")

        // When nothing is missing, the page's newest createdAt becomes the confirmed time; this is
        // null if that record has no createdAt.
        if (toSync.isEmpty()) return SyncPageResult(
            pageIndex = pageIndex,
            success = true,
            lastSyncedTime = mediaMetadataList.maxByOrNull { it.createdAt ?: 0 }?.createdAt
        )

        // The upload counts as successful only if syncMetadata returns; a null result from
        // safeLaunchOrNull maps to false.
        val success = safeLaunchOrNull { apiUseCase.syncMetadata(toSync); true } ?: false
        Timber.tag(TAG)
            .d("syncSinglePage: Job $jobIndex, Page $pageIndex - synced ${toSync.size} items, result: $success")

        // A time is confirmed only if every uploaded record has both djiFileName and createdAt.
        // Otherwise the page succeeds but does not advance its slice's time.
        val time = if (
            success &&
            toSync.all { it.djiFileName != null && it.createdAt != null }
        ) toSync.maxByOrNull { it.createdAt ?: 0L }?.createdAt
        else null

        return SyncPageResult(
            pageIndex = pageIndex,
            success = success,
            lastSyncedTime = time
        )
    }

    /**
     * Reads the JSON list of all users' and teams' states stored under SYNC_STATES_KEY. It is null
     * when nothing is stored.
     */
    internal suspend fun syncStates(): List<MetadataSyncState>? = safeLaunchOrNull {
        dataStoreRepository.getString(SYNC_STATES_KEY)?.let {
            gson.fromJson<List<MetadataSyncState>>(it, SyncStatesTypeToken().type)
        }
    }

    // The state saved for the cached user's active team; null without a user, user id or team.
    internal suspend fun userSyncState(): MetadataSyncState? = safeLaunchOrNull {
        val user = dataStoreRepository.cachedUser()
        val userId = user?.id ?: return@safeLaunchOrNull null
        val teamId = user.activeTeamAndCompany?.teamId ?: return@safeLaunchOrNull null
        syncStates()?.firstOrNull { it.userId == userId && it.teamId == teamId }
    }

    /**
     * Saves nothing when there is no cached user, user id or active team.
     */
    internal suspend fun saveLastSyncedTime(time: Long) = safeLaunch {
        Timber.tag(TAG).d("saveLastSyncedTime: ${DateUtil.dateFormattedDebug(time)}")
        val user = dataStoreRepository.cachedUser() ?: return@safeLaunch
        updateSyncState(
            MetadataSyncState(
                time,
                user.id ?: return@safeLaunch,
                user.activeTeamAndCompany?.teamId ?: return@safeLaunch
            )
        )
    }

    // Replaces the state of the same user and team, keeping the other pairs' states.
    internal suspend fun updateSyncState(syncState: MetadataSyncState) = safeLaunch {
        // A missing or unreadable list starts empty, so the first save creates it.
        val current = syncStates()?.toMutableList() ?: mutableListOf()
        current.removeAll(UpdatedStatesFilter(syncState))
        current.add(syncState)
        dataStoreRepository.setString(SYNC_STATES_KEY, gson.toJson(current))
    }

    /**
     * Any window longer than 24 hours always gets 3 jobs. Example: 5 records over 30 days use 3
     * jobs, 150 records over 10 hours use 1, and 300 records over 12 hours use 2.
     */
    private fun calculateConcurrencyLevel(totalItems: Int, timeRange: Long): Int {
        return when {
            // Small datasets within short time ranges - single job
            totalItems < PAGE_SIZE && timeRange <= MIN_TIME_RANGE_FOR_MAX_CONCURRENCY -> 1

            // Medium datasets - limited parallelism
            totalItems < PAGE_SIZE * 2 && timeRange <= MIN_TIME_RANGE_FOR_MAX_CONCURRENCY -> 2

            // Larger datasets or longer time ranges
            else -> 3
        }
    }

    companion object {
        /**
         * 86,400,000 ms. Windows up to this length may use fewer than 3 jobs.
         */
        private const val MIN_TIME_RANGE_FOR_MAX_CONCURRENCY = 24 * 60 * 60 * 1000L  // 24 hours
        /**
         * Size of each local database page, and the item threshold for choosing the concurrency
         * level.
         */
        private const val PAGE_SIZE = 200
        private const val TAG = "MetadataSyncManager"
        /**
         * Data store key holding the JSON list of MetadataSyncState entries.
         */
        private const val SYNC_STATES_KEY = "metadata_sync_states"
    }
}
