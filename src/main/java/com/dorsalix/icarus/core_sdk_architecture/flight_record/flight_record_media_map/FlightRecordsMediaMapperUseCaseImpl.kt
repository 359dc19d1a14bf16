/*
 * Rewrites photo-taken flight records so each one carries the media file name of its matching
 * metadata entry. The start time comes from the argument or the stored last take-off time, and the
 * end time is now. Records with actions are read for that span, and only PhotoTaken ones are kept,
 * sorted by time. Metadata is then fetched for the span of those photos, padded 5 seconds on each
 * side. Each record is paired with the first unused metadata entry whose library item id and file
 * index match, and the photo records are saved back. Any exception in the launched coroutine is
 * swallowed and reported as false.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_record_media_map

import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_database.use_case.FlightRecordFramesUseCase
import com.dorsalix.icarus.core_database.use_case.MediaMetadataUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.flight_record.Action
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

class FlightRecordsMediaMapperUseCaseImpl(
    private val recordsDB: FlightRecordFramesUseCase,
    private val metadataDB: MediaMetadataUseCase,
    private val dataStoreRepository: DataStoreRepository
) : FlightRecordsMediaMapperUseCase {

    companion object {
        private const val TAG = "RecordsMediaMapper"
    }

    /**
     * Returns true only when the save step is reached. A missing start time or any exception
     * before the save leaves result null or false, which becomes false.
     */
    override suspend fun mapFlightRecordsToMedia(from: Long?): Boolean {
        var result: Boolean?  = null
        supervisorScope {
            // The empty handler under supervisorScope keeps a thrown exception from leaving this
            // call. join waits for the coroutine, so result is set before it is read.
            launch(CoroutineExceptionHandler { _, _ -> }) {
                val lastTakeOff = from ?: dataStoreRepository.getLong("last_take_off_time")
                if (lastTakeOff == null) {
                    result = false
                    return@launch
                }
                val to = System.currentTimeMillis()

                // Get flight records with actions
                Timber.tag(TAG).d("Mapping flight records to media: from ${DateUtil.dateFormattedDebug(lastTakeOff)} to ${DateUtil.dateFormattedDebug(to)}")
                val flightRecords = recordsDB.getFlightRecordsEntitiesWithActions(lastTakeOff, to)
                val photoTakenRecords = flightRecords.filter { it.action is Action.PhotoTaken }.sortedBy { it.time }
                Timber.tag(TAG).d("Found ${photoTakenRecords.size} records with PhotoTaken action")

                // Get metadata within the broader time range
                val broaderTimeFrom = photoTakenRecords.minOf { it.time } - 5000L  // 5 seconds before the first record
                val broaderTimeTo = photoTakenRecords.maxOf { it.time } + 5000L    // 5 seconds after the last record
                Timber.tag(TAG).d("Fetching metadata from ${DateUtil.dateFormattedDebug(broaderTimeFrom)} to ${DateUtil.dateFormattedDebug(broaderTimeTo)}")
                val allMetadata = metadataDB.getMetadata(broaderTimeFrom, broaderTimeTo)
                Timber.tag(TAG).d("Found ${allMetadata.size} metadata records:$allMetadata")

                // Holds the ids of metadata already assigned, so two records with the same index
                // pair never take the same entry. Metadata with a null id is never added here and
                // can be matched again.
                val alreadyUsedMetadata = mutableSetOf<Long>()
                val updatedRecords = photoTakenRecords.map { record ->
                    val action = record.action
                    val metadata = if (action is Action.PhotoTaken && (action.photoIndex != null || action.libraryItemId != null)) {
                        allMetadata.firstOrNull {
                            val notUsed = it.id?.let { id -> !alreadyUsedMetadata.contains(id) } ?: true
                            // Both fields are compared as they are, so a null on the action side
                            // matches only a null on the metadata side. For example, libraryItemId
                            // 7 with photoIndex null matches only metadata with libraryItemId 7
                            // and fileIndex null.
                            val hasMetadata = it.libraryItemId == action.libraryItemId && it.fileIndex == action.photoIndex
                            notUsed && hasMetadata
                        }
                    } else null
                    val mediaFileName = metadata?.djiFileName
                    metadata?.id?.let { alreadyUsedMetadata.add(it) }
                    Timber.tag(TAG).d("Mapping record at ${DateUtil.dateFormattedDebug(record.time)} with media file name: $mediaFileName")
                    // A non-null name only arises from the PhotoTaken branch, so the cast holds.
                    // Records with no match keep their original action.
                    mediaFileName?.let { mediaFileNameStr ->
                        val photoTakenAction = action as Action.PhotoTaken
                        record.copy(action = photoTakenAction.copy(name = mediaFileNameStr))
                    } ?: record
                }
                Timber.tag(TAG).d("Mapped ${updatedRecords.size} records with media file names")

                // Save updated records
                recordsDB.saveFlightRecordsEntities(updatedRecords)
                result = true
            }.join()
        }

        return result ?: false
    }

}
