/*
 * Groups a list of files of any type T into sessions of media ordered by creation time, with
 * subclasses supplying how to convert, date and filter a file. getFilesBucketsSuspend first reads
 * the stored grouping type, then returns an error, an empty result, one session holding every
 * file, or sessions built by walking the files in time order. Each file either joins the last
 * session or starts a new one. Every result is also stored in currentSessionBuckets, which
 * removeFilesByNames later prunes; pruning does nothing while no buckets exist.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.sync.MediaSyncErrorCode
import com.dorsalix.icarus.core_models.local.sync.MediaSyncThrowable
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflySession
import com.dorsalix.icarus.core_sdk_architecture.media.models.BucketsResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.MediaGroupingType
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlin.math.abs

abstract class AutoflySyncBucketsManager<T>(
    internal val dataStoreRepository: DataStoreRepository
) : BaseManager() {

    // Buckets built by the last call to getFilesBucketsSuspend; kept up to date when files are removed by name.
    var currentSessionBuckets: List<AutoflySession>? = null
        protected set

    // Removes the files with the given names from the current buckets, dropping sessions left without files.
    fun removeFilesByNames(names: Set<String>) {
        currentSessionBuckets?.let {
            val list = it.mapNotNull {
                val filesFiltered = it.files.filter { !names.contains(it.name) }
                // A session with none of its files removed is kept as the same instance; only a
                // changed session is copied.
                if (filesFiltered.size == it.files.size) it
                else if (filesFiltered.isEmpty()) null
                else it.copy(files = filesFiltered)
            }
            currentSessionBuckets = list
        }
    }

    /**
     * Builds media tagged with the given session key; it is also called with key 0 only to read
     * the first file's type.
     */
    abstract fun toAutoflyMedia(file: T, session: Long): AutoflyMedia

    /**
     * The creation time drives sorting, the grouping checks and the session keys.
     */
    abstract fun fileCreatedAt(file: T): Long

    abstract fun fileAllowed(file: T): Boolean

    /**
     * get selected group method from local storage.
     */
    private suspend fun getGroupingType(): MediaGroupingType {
        var type: MediaGroupingType? = null
        supervisorScope {
            // Inside supervisorScope this handler catches a failed read or an out-of-range index,
            // leaving type null so DAYS is used.
            launch(CoroutineExceptionHandler { ctx, throwable ->
                type = null
            }) {
                val value = dataStoreRepository.getInt("media_session_group")
                // A missing stored value falls back to entry index 1.
                type = MediaGroupingType.entries[value ?: 1]
            }
        }
        return type ?: MediaGroupingType.DAYS
    }

    /**
     * Groups the files into sessions using the stored grouping type.
     */
    suspend fun getFilesBucketsSuspend(
        filesSnapshot: List<T>?,
        sdKeepStructure: Boolean = false,
        sortedDescending: Boolean? = false,
    ): BucketsResult {
        val groupingSessionType = getGroupingType()
        if (filesSnapshot == null) {
            currentSessionBuckets = null
            return BucketsResult.Error(
                MediaSyncThrowable(
                    MediaSyncErrorCode.ERROR_CREATING_BUCKETS,
                    "Error retrieving files snapshot. Please try again."
                )
            )
        }
        if (filesSnapshot.isEmpty()) {
            currentSessionBuckets = emptyList()
            return BucketsResult.Success(emptyList())
        }
        // Only the first file's type is checked; the single session keeps every file unsorted and
        // unfiltered, keyed by the first file's creation time.
        if (toAutoflyMedia(filesSnapshot.first(), 0).type == AutoflyMediaType.FILE && sdKeepStructure) {
            val session = @Suppress("UNCHECKED_CAST") AutoflySession(
                fileCreatedAt(filesSnapshot.first()),
                filesSnapshot.map { toAutoflyMedia(it, fileCreatedAt(filesSnapshot.first())) },
                )
            currentSessionBuckets = listOf(session)
            return BucketsResult.Success(listOf(session))
        }
        // Sort by creation time, then keep only the allowed files.
        val sorted = filesSnapshot.sortedBy { fileCreatedAt(it) }.filter { fileAllowed(it) }
        var buckets = mutableListOf<AutoflySession>()
        sorted.forEach {
            val session = buckets.lastOrNull()
            val lastFile = session?.files?.lastOrNull()
            val includeInEarlierSession = when (groupingSessionType) {
                MediaGroupingType.TIME -> {
                    // The gap is measured from the previous file, not the session start, so times
                    // 0, 3000000 and 6000000 share one session although the first and last are
                    // 6000000 apart.
                    lastFile?.let { media ->
                        abs(fileCreatedAt(it) - media.createdAt) <= 3600000L
                    } ?: false
                }
                MediaGroupingType.DAYS -> lastFile?.let { media -> DateUtil.isDatesSameDay(fileCreatedAt(it), media.createdAt) } ?: false
            }
            // A new session is keyed by its first file's own creation time.
            if (!includeInEarlierSession) buckets.add(AutoflySession(
                fileCreatedAt(it),
                listOf(toAutoflyMedia(it, fileCreatedAt(it))),
                )
            ) else {
                val session = buckets.last()
                val files = session.files.toMutableList()
                // A joining file is tagged with the session's key rather than its own time.
                files.add(toAutoflyMedia(it, session.session))
                buckets[buckets.lastIndex] = session.copy(files = files.toList())
            }
        }
        // The buckets are stored before the optional descending sort, so currentSessionBuckets
        // stays oldest first; a null sortedDescending acts like false.
        currentSessionBuckets = buckets
        sortedDescending?.let { if (it) buckets = buckets.sortedByDescending { it.session }.map { it.copy() }.toMutableList() }
        return BucketsResult.Success(buckets)
    }
}
