package com.dorsalix.icarus.core_database.use_case

import android.util.Log
import com.dorsalix.icarus.core_database.MediaMetadataDao
import com.dorsalix.icarus.core_database.models.toEntity
import com.dorsalix.icarus.core_database.models.toModel
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata

/**
 * Wraps MediaMetadataDao and converts between entities and AutoflyMediaMetadata, so callers never
 * handle entities directly.
 */
class MediaMetadataUseCase(
    private val mediaMetadataDao: MediaMetadataDao
) {
    suspend fun getMetadataCount() = mediaMetadataDao.getMetadataCount()

    suspend fun getMetadata(startTime: Long, endTime: Long): List<AutoflyMediaMetadata> {
        return mediaMetadataDao.getMetadata(startTime, endTime)
            .map { it.toModel() }
    }

    suspend fun getMetadataPage(
        startTime: Long,
        endTime: Long,
        page: Int,
        pageSize: Int
    ): List<AutoflyMediaMetadata> {
        // Page is zero-based and the DAO takes limit before offset: page 2 with pageSize 50 asks
        // for 50 rows starting at offset 100.
        return mediaMetadataDao.getMetadataPage(startTime, endTime, pageSize, page * pageSize)
            .map { it.toModel() }
    }

    suspend fun getMetadataCountInRange(startTime: Long, endTime: Long): Int {
        return mediaMetadataDao.getMetadataCountInRange(startTime, endTime)
    }

    /**
     * Strategies run in a fixed order and the first one that finds anything wins, so later, looser
     * matches are never mixed in.
     */
    suspend fun getMetadataByAvailableData(
        fileName: String? = null,
        potentialPrefix: String? = null,
        fileIndex: Int? = null,
        createdAt: Long? = null
    ): List<AutoflyMediaMetadata> {
        // Return early if no search criteria provided
        if (fileName == null && potentialPrefix == null && fileIndex == null && createdAt == null) {
            return emptyList()
        }

        // First try exact name match if available
        val exactMatch = if (!fileName.isNullOrEmpty()) {
            mediaMetadataDao.getByExactFileName(fileName)?.toModel()
        } else {
            null
        }

        // If we found an exact match by name, return it
        if (exactMatch != null) {
            Log.d("MediaMetadataUseCase", "getMetadataByAvailableData: found by exact name: $fileName")

            return listOf(exactMatch)
        }

        // Try index + timestamp match if available
        val indexMatch = if (fileIndex != null && createdAt != null) {
            mediaMetadataDao.getByIndexAndTime(fileIndex, createdAt)?.toModel()
        } else {
            null
        }

        // If we found a match by index and time, return it
        if (indexMatch != null) {
            Log.d("MediaMetadataUseCase", "getMetadataByAvailableData: found by index and time: index=$fileIndex, createdAt=$createdAt")

            return listOf(indexMatch)
        }

        // Try prefix + timestamp matching if available
        val prefixMatches = if (!potentialPrefix.isNullOrEmpty() && createdAt != null) {
            val entities =
                mediaMetadataDao.getByPrefixAndTime(potentialPrefix, createdAt)
            // An empty result becomes null so the search falls through to the time-only match
            // instead of returning nothing.
            if (entities.isNotEmpty()) {
                entities.map { it.toModel() }
            } else {
                null
            }
        } else {
            null
        }

        // If we found matches by prefix and time, return them
        if (prefixMatches != null) {
            Log.d("MediaMetadataUseCase", "getMetadataByAvailableData: found by prefix and time: prefix=$potentialPrefix , createdAt=$createdAt")

            return prefixMatches
        }

        // Last resort: use timestamp proximity match if we have a timestamp
        val timeMatches = if (createdAt != null) {
            val TIME_WINDOW_MS = 5000L  // 5 seconds
            // With createdAt 10_000 this queries 5_000 to 15_000, so several nearby files can come
            // back, sorted oldest first.
            val entities = mediaMetadataDao.getMetadata(
                createdAt - TIME_WINDOW_MS,
                createdAt + TIME_WINDOW_MS
            )
            if (entities.isNotEmpty()) {
                entities.sortedBy { it.createdAt }
                    .map { it.toModel() }
            } else {
                null
            }
        } else {
            null
        }

        // If we found matches by time proximity, return them
        if (timeMatches != null) {
            Log.d("MediaMetadataUseCase", "getMetadataByAvailableData: found by time only: createdAt=$createdAt")
        } else {
            // No matches found using any of our strategies
            Log.d("MediaMetadataUseCase", "getMetadataByAvailableData: no metadata found for fileName=$fileName, potentialPrefix=$potentialPrefix, fileIndex=$fileIndex, createdAt=$createdAt")
        }

        // Return the time matches or empty list if no matches found
        return timeMatches ?: emptyList()
    }

    suspend fun updateMetadataEntity(autoflyMediaMetadata: AutoflyMediaMetadata) {
        mediaMetadataDao.updateMetadata(autoflyMediaMetadata.toEntity())
    }

    suspend fun addMetadata(autoflyMediaMetadata: AutoflyMediaMetadata): Long {
        return mediaMetadataDao.addMetadata(autoflyMediaMetadata.toEntity())
    }

    /**
     * Unlike the single-item overload, no row ids are returned.
     */
    suspend fun addMetadata(autoflyMediaMetadata: List<AutoflyMediaMetadata>) {
        mediaMetadataDao.addMetadata(autoflyMediaMetadata.map { it.toEntity() })
    }

    suspend fun deleteMetadata(autoflyMediaMetadata: AutoflyMediaMetadata) {
        // Metadata without an id is ignored and nothing is deleted.
        autoflyMediaMetadata.id?.let {
            mediaMetadataDao.deleteMetadataById(it)
        }
    }

    suspend fun deleteMetadataByNames(fileNames: List<String>): Int {
        // An empty list returns 0 without querying the DAO.
        return if (fileNames.isEmpty()) {
            0
        } else {
            mediaMetadataDao.deleteMetadataByNames(fileNames)
        }
    }

}
