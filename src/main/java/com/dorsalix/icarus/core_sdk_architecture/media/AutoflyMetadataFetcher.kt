/*
 * Finds the server-side metadata entry for a local media file, first in an in-memory cache and
 * otherwise by fetching everything within one hour either side of the file's timestamp through the
 * API use case. Callers whose timestamp falls inside the window of a fetch that is still running
 * share that fetch's Deferred instead of starting a new request. fetchMutex guards the list of
 * running fetches, and each fetch removes itself from that list when it completes. Fetched items
 * are appended to the shared cache, and every lookup goes through findRemoteMatch, which tries the
 * file name, then the index, then the timestamp. release empties the cache and the range bounds.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import com.dorsalix.icarus.core_network.use_cases.ApiMediaMetadataUseCase
import kotlin.math.max
import kotlin.text.Regex
import kotlin.math.min
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList

class AutoflyMetadataFetcher(
    private val apiUseCase: ApiMediaMetadataUseCase
) : BaseManager() {

    companion object {
        /**
         * 60 * 60 * 1000 = 3,600,000 ms, so a file created at time t causes a fetch of the window
         * [t − 3,600,000, t + 3,600,000].
         */
        private const val REMOTE_METADATA_TIME_RANGE = 60 * 60 * 1000L
        private const val TAG = "MetadataFetcher"
    }

    /**
     * Copy-on-write, so callers can take a toList snapshot without a lock while a fetch coroutine
     * appends items.
     */
    private var remoteMetadata = CopyOnWriteArrayList<AutoflyMediaMetadata>()
    /**
     * Together with the next field, this holds the union of all fetched windows; 0 means unset and
     * is restored by release.
     */
    private var remoteMetadataFetchedTimeFrom: Long = 0L
    private var remoteMetadataFetchedTimeTo: Long = 0L
    private val fetchMutex = Mutex()
    /**
     * Running fetches keyed by their window; the list is read and changed only while fetchMutex is
     * held.
     */
    private val fetches = mutableListOf<Pair<Interval, Deferred<List<AutoflyMediaMetadata>>>>()
    private val rangeUpdateMutex = Mutex()

    suspend fun getRemoteMetadata(
        fileName: String?,
        fileIndex: Int?,
        createdAt: Long?,
        isUsed: (AutoflyMediaMetadata) -> Boolean = { false }
    ): AutoflyMediaMetadata? {
        // A cache hit returns at once, with no network call.
        val snapshot = remoteMetadata.toList()
        snapshot.findRemoteMatch(fileName, fileIndex, createdAt, isUsed)?.let {
            return it
        }

        // Without a timestamp no window can be built, so a cache miss ends here with null.
        createdAt ?: return null
        val from = createdAt - REMOTE_METADATA_TIME_RANGE
        val to = createdAt + REMOTE_METADATA_TIME_RANGE
        val fetchRange = Interval(from, to)

        // Reuse a running fetch whose range already covers this timestamp
        val jobFrom = fetchMutex.withLock {
            // For example, a fetch started for time t is reused by any later call whose createdAt
            // lies in [t − 1h, t + 1h], both ends included.
            val existingJob = fetches.firstOrNull { (range, _) ->
                range.contains(createdAt)
            }?.second

            if (existingJob != null) {
                return@withLock existingJob
            }

            // Any API failure is handled by the inner launch and its own handler inside
            // supervisorScope, so result stays null and the awaited Deferred completes with an
            // empty list.
            val job = ioCoroutineScope.async(CoroutineExceptionHandler { _, _ -> }) {
                supervisorScope {
                    var result: List<AutoflyMediaMetadata>? = null

                    launch(CoroutineExceptionHandler { _, _ -> }) {
                        // Items reach the shared cache before the Deferred completes, so every
                        // caller awaiting it finds them in its second search.
                        result = apiUseCase.getMetadata(from = from, to = to)?.items?.also {
                            remoteMetadata.addAll(it)
                        }
                    }.join()

                    result.orEmpty()
                }
            }
            // The job is registered before the lock is released, so any caller that takes the lock
            // afterwards can find and reuse it.
            fetches.add(Pair(fetchRange, job))
            // The completion handler cannot suspend, so it launches a coroutine to take fetchMutex
            // and drop this job, whether the fetch succeeded or was cancelled.
            job.invokeOnCompletion {
                defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                    fetchMutex.withLock {
                        fetches.removeAll { (_, deferred) ->
                            deferred == job
                        }
                    }
                }
            }
            job
        }.await()
        // The count is that of the shared fetch, which another caller may have started.
        Timber.tag(TAG).i("getRemoteMetadata: fetched ${jobFrom.size} items for: ${DateUtil.dateFormattedDebug(createdAt)}")

        // The read-modify-write of both bounds is serialized; with the bounds at 1000..5000, a new
        // window 500..3000 widens them to 500..5000.
        return rangeUpdateMutex.withLock {
            remoteMetadataFetchedTimeFrom =
                if (remoteMetadataFetchedTimeFrom != 0L)
                    min(remoteMetadataFetchedTimeFrom, from)
                else
                    from

            remoteMetadataFetchedTimeTo =
                if (remoteMetadataFetchedTimeTo != 0L)
                    max(remoteMetadataFetchedTimeTo, to)
                else
                    to

            val snapshot = remoteMetadata.toList()
            // The fresh snapshot now includes the items that were just fetched.
            snapshot.findRemoteMatch(fileName, fileIndex, createdAt, isUsed)
        }
    }

    /**
     * Clearing the list does not cancel running fetches; any that finish later still append their
     * items to the cache.
     */
    suspend fun release(){
        remoteMetadata.clear()
        remoteMetadataFetchedTimeFrom = 0L
        remoteMetadataFetchedTimeTo = 0L
        fetchMutex.withLock {
            fetches.clear()
        }
    }
}

/**
 * Captures the digits that follow "DJI_", fourteen digits and an underscore.
 */
private val DJI_SEQUENCE_REGEX = Regex("DJI_\\d{14}_(\\d+)")

/**
 * The digits are returned as text, keeping leading zeros such as "0005", or null when the name has
 * no match.
 */
fun String.djiSequenceNumber(): String? =
    DJI_SEQUENCE_REGEX.find(this)?.groupValues?.get(1)

/**
 * Both ends are inclusive.
 */
private fun Interval.contains(time: Long): Boolean = time in from..to

/**
 * Finds the remote metadata entry matching a local media file, skipping
 * entries for which [isUsed] returns true.
 *
 * An exact DJI file name match is tried first, then the file index, then the
 * `createdAt` timestamp. A timestamp match also requires the same DJI sequence
 * suffix when both the local and the remote names carry one.
 */
fun List<AutoflyMediaMetadata>.findRemoteMatch(
    fileName: String?,
    fileIndex: Int?,
    createdAt: Long?,
    isUsed: (AutoflyMediaMetadata) -> Boolean = { false }
): AutoflyMediaMetadata? {
    // Used entries are removed once, so none of the three stages can return them.
    val available = filterNot(isUsed)
    if (fileName != null) {
        available.firstOrNull { it.djiFileName == fileName }?.let { return it }
    }
    if (fileIndex != null) {
        available.firstOrNull { it.fileIndex == fileIndex }?.let { return it }
    }
    if (createdAt != null) {
        val localSequence = fileName?.djiSequenceNumber()
        available.firstOrNull { remote ->
            val remoteSequence = remote.djiFileName?.djiSequenceNumber()
            // The timestamp must match to the millisecond; the sequence check only rejects an
            // entry when both names have a sequence and the sequences differ, for example 0005
            // against 0006.
            remote.createdAt == createdAt && (
                localSequence == null ||
                    remoteSequence == null ||
                    localSequence == remoteSequence
                )
        }?.let { return it }
    }
    // Reached when nothing matches or when all three keys are null.
    return null
}

/** A closed time range in epoch millis, from..to. */
internal data class Interval(val from: Long, val to: Long)
