/*
 * Builds a blade-inspection target for a media file or folder by merging a matching mission
 * history record with the file's stored media metadata. Mission history for the whole session is
 * loaded once, over the span of the session files' modification times, and is matched to folders
 * by name suffix. Each folder name's outcome is memoized, misses included. Metadata is fetched in
 * pages per day bucket of a file's modification time and matched by equality. A failing database
 * call is absorbed, and the resulting empty or partial list is cached like a real one.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission.history

import com.dorsalix.icarus.core_common.lastModifiedSecure
import com.dorsalix.icarus.core_database.use_case.MediaMetadataUseCase
import com.dorsalix.icarus.core_database.use_case.MissionHistoryUseCase
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import com.dorsalix.icarus.core_models.local.mission.history.MissionHistory
import com.dorsalix.icarus.core_sdk_architecture.media.util.isMetadataEqual
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Resolves blade-inspection targets for individual files and folders.
 *
 * Resolution order:
 *   1. Mission history — the folder name ends with the mission's folder
 *      name suffix.
 *   2. Media metadata — falls back to a per-file metadata equality lookup.
 *
 * Caches per instance.
 */
class BladeInspectionResolver(
    private val missionHistoryDb: MissionHistoryUseCase,
    private val mediaDb: MediaMetadataUseCase,
    sessionFiles: List<File>,
) {

    private val historyMutex = Mutex()
    /**
     * Stores a HistoryHolder rather than the history itself so that a null match can be cached
     * too, since ConcurrentHashMap rejects null values.
     */
    private val historyByDirName = ConcurrentHashMap<String, HistoryHolder>()

    private val metadataMutex = Mutex()
    /**
     * A plain HashMap is enough because it is only read and written under metadataMutex.
     */
    private val metadataBuckets = HashMap<Long, List<AutoflyMediaMetadata>>()

    /**
     * Directories and non-positive times are skipped, and the range widens by one minute each
     * side. For example, times 1000000 to 2000000 give 940000 to 2060000. It is null when no file
     * qualifies, and sessionHistory then yields an empty list.
     */
    private val sessionTimeRange: Pair<Long, Long>? = sessionFiles
        .asSequence()
        .filter { !it.isDirectory }
        .mapNotNull { file -> file.lastModifiedSecure().takeIf { it > 0 } }
        .toList()
        .takeIf { it.isNotEmpty() }
        ?.let { it.min() - TIME_BUFFER_MS to it.max() + TIME_BUFFER_MS }

    /**
     * Guarded by historyMutex and set by the first sessionHistory call.
     */
    private var historyCache: List<MissionHistory>? = null

    /**
     * A folder is matched by its own name and a file by its parent folder's name. Only files get a
     * metadata lookup.
     */
    internal suspend fun resolve(file: File): BladeInspectionTarget? {
        val history = when {
            file.isDirectory -> historyForDirName(file.name)
            else -> historyForDirName(file.parentFile?.name)
        }
        val metadata = if (!file.isDirectory) metadataFor(file) else null

        val hasInspection = history?.isFlightPathBladeInspection() == true ||
            metadata?.isFlightPathBladeInspection() == true
        if (!hasInspection) return null

        // Each field prefers history over metadata, and a field missing from both makes the result
        // null. The serial alone is optional.
        val jobId = history?.jobId ?: metadata?.jobId ?: return null
        val jobName = history?.jobName ?: metadata?.jobName ?: return null
        val taskId = history?.taskId ?: metadata?.taskId ?: return null
        val taskName = history?.taskName ?: metadata?.taskName ?: return null
        val blade = history?.turbineInspectionConfig?.selectedBlade?.visibleName
            ?: metadata?.blade ?: return null
        val side = history?.turbineInspectionConfig?.selectedSide?.name
            ?: metadata?.bladeSide ?: return null
        val serial = history?.turbineBlade?.serial ?: metadata?.bladeSerial

        // The elvis operator falls back only on null, so a blank history value hides a non-blank
        // metadata value and rejects the whole target.
        if (jobId.isBlank() || jobName.isBlank() || taskId.isBlank() ||
            taskName.isBlank() || blade.isBlank() || side.isBlank()
        ) return null

        return BladeInspectionTarget(
            jobId = jobId,
            jobName = jobName,
            taskId = taskId,
            taskName = taskName,
            bladeName = blade,
            bladeSerial = serial,
            sideName = side,
        )
    }

    private suspend fun sessionHistory(): List<MissionHistory> = historyMutex.withLock {
        historyCache ?: run {
            val range = sessionTimeRange
            val loaded = if (range == null) emptyList()
            else {
                var result = emptyList<MissionHistory>()
                supervisorScope {
                    // Inside supervisorScope the handler absorbs a failing query, and result stays
                    // empty instead of the exception propagating.
                    launch(CoroutineExceptionHandler { _, _ -> }) {
                        result = missionHistoryDb.getHistory(range.first, range.second)
                    }.join()
                }
                result
            }
            historyCache = loaded
            loaded
        }
    }

    private suspend fun historyForDirName(dirName: String?): MissionHistory? {
        if (dirName.isNullOrBlank()) return null
        // Two concurrent misses may both compute the match, but they get the same answer because
        // sessionHistory is serialized and cached.
        historyByDirName[dirName]?.let { return it.history }

        // When several suffixes fit, the first one in list order wins.
        val match = sessionHistory().firstOrNull { dirName.endsWith(it.missionFolderNameSuffix) }
        historyByDirName[dirName] = HistoryHolder(match)
        return match
    }

    private suspend fun metadataFor(file: File): AutoflyMediaMetadata? {
        val mtime = file.lastModifiedSecure()
        if (mtime <= 0) return null
        // Integer division gives the day index, so mtime 90000000 lands in bucket 1.
        val bucket = mtime / DAY_MS
        val candidates = metadataForBucket(bucket)
        return candidates.firstOrNull { file isMetadataEqual it }
    }

    private suspend fun metadataForBucket(bucket: Long): List<AutoflyMediaMetadata> =
        metadataMutex.withLock {
            metadataBuckets[bucket] ?: run {
                // The query spans the day before through the day after the bucket, so bucket 1
                // covers 0 to 259200000.
                val startTime = (bucket - 1) * DAY_MS
                val endTime = (bucket + 2) * DAY_MS
                val loaded = getMetadataForTimeRange(startTime, endTime)
                metadataBuckets[bucket] = loaded
                loaded
            }
        }

    private suspend fun getMetadataForTimeRange(startTime: Long, endTime: Long): List<AutoflyMediaMetadata> {
        var page = 0
        val result = mutableListOf<AutoflyMediaMetadata>()
        while (true) {
            var pageResult = emptyList<AutoflyMediaMetadata>()
            supervisorScope {
                launch(CoroutineExceptionHandler { _, _ -> }) {
                    pageResult = mediaDb.getMetadataPage(startTime, endTime, page, METADATA_PAGE_SIZE)
                }.join()
            }
            result += pageResult
            // A short page ends paging. A failed page reads as empty, so paging also stops with
            // whatever was collected so far.
            if (pageResult.isEmpty() || pageResult.size < METADATA_PAGE_SIZE) break
            page++
        }
        return result
    }

    private class HistoryHolder(val history: MissionHistory?)

    companion object {
        private const val DAY_MS = 24 * 60 * 60 * 1000L
        private const val TIME_BUFFER_MS = 60_000L
        private const val METADATA_PAGE_SIZE = 1000
    }
}
