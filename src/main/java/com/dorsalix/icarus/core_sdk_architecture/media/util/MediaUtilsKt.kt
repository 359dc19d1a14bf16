/*
 * Flattens media sessions into the row list a session screen shows, and matches local files or
 * media against upload records and metadata. Sync checks drop the extension from the local name
 * and compare it with UploadedFileEntity.filename. Metadata checks all end in
 * isFilesNameAndDateEqual, which needs equal names and two present times that are identical or a
 * zero day difference apart. displayHeader turns a header row into title text.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.util

import android.content.Context
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.lastModifiedSecure
import com.dorsalix.icarus.core_database.models.UploadedFileEntity
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflySession
import com.dorsalix.icarus.core_sdk_architecture.media.models.MediaGroupingType
import com.dorsalix.icarus.core_sdk_architecture.media.models.SessionItemModel
import com.dorsalix.icarus.core_sdk_architecture.media.models.SessionItemModel.SessionHeaderModel
import com.dorsalix.icarus.core_sdk_architecture.media.models.toActionsModel
import com.dorsalix.icarus.core_sdk_architecture.media.models.toHeader
import com.dorsalix.icarus.core_sdk_architecture.media.models.toThumbnailsModels
import java.io.File

/**
 * Converts the list of [AutoflySession]s into the list of [SessionItemModel].
 */
fun List<AutoflySession>.toSessionModels(
    groupingType: MediaGroupingType,
    mediaType: AutoflyMediaType,
    spanCount: Int = MediaUtils.DEFAULT_SPAN_COUNT,
    needShowLoadMore: Boolean = false
): List<SessionItemModel> {
    // An empty input yields only the empty-state row, so needShowLoadMore has no effect here.
    if (isEmpty())
        return listOf(MediaUtils.emptyItem(mediaType))

    val fullList = mutableListOf<SessionItemModel>()
    // Each session adds a header, its thumbnail rows and one actions row, in that order. For
    // example, two sessions with three thumbnail models each give 2 × (1 + 3 + 1) = 10 rows.
    forEach { session ->
        val sessionModels = mutableListOf<SessionItemModel>()
        sessionModels.add(session.toHeader(groupingType))
        sessionModels.addAll(session.toThumbnailsModels(spanCount))
        sessionModels.add(session.toActionsModel())
        fullList.addAll(sessionModels)
    }
    // When requested, the load-more row is appended once, after every session.
    return if (needShowLoadMore) fullList + SessionItemModel.SessionLoadMore else fullList
}

/**
 * The extension is dropped on the file side only, so photo.jpg and photo.mp4 both count as synced
 * when a record has filename photo.
 */
infix fun List<File>.syncedFiles(synced: List<UploadedFileEntity>) = filter { synced.map { it.filename }.contains(it.nameWithoutExtension) }
infix fun List<File>.notSyncedFiles(synced: List<UploadedFileEntity>) = filterNot { synced.map { it.filename }.contains(it.nameWithoutExtension) }
infix fun List<AutoflyMedia>.notSyncedMedia(synced: List<UploadedFileEntity>) = filterNot { synced.map { it.filename }.contains(it.fileNameWithoutExtension) }

infix fun List<UploadedFileEntity>.isFileSynced(file: File) = isFileSyncedByName(file.nameWithoutExtension)
infix fun List<UploadedFileEntity>.isFileSynced(media: AutoflyMedia) = isFileSyncedByName(media.fileNameWithoutExtension)
/**
 * This is an exact string match against each record's filename, which is not stripped, so a record
 * holding an extension never matches.
 */
infix fun List<UploadedFileEntity>.isFileSyncedByName(fileNameClean: String) = map { it.filename }.contains(fileNameClean)

infix fun List<AutoflyMedia>.isMediaSynced(file: AutoflyMedia) = map { it.fileNameWithoutExtension }.contains(file.fileNameWithoutExtension)
infix fun List<AutoflyMedia>.isMediaSynced(nameWithoutExtension: String) = map { it.fileNameWithoutExtension }.contains(nameWithoutExtension)

fun AutoflyMedia.isNameAndDateEqual(nameWithoutExtension: String, createdAt: Long) = isFilesNameAndDateEqual(
    nameWithoutExtension = fileNameWithoutExtension,
    createdAt = this.createdAt,
    toCompareName = nameWithoutExtension,
    toCompareCreatedAt = createdAt,
)

infix fun AutoflyMedia.isMetadataEqual(metadata: AutoflyMediaMetadata): Boolean {
    val fileNameWithoutExtension = metadata.fileNameWithoutExtension
    val createdAt = metadata.createdAt
    // Metadata that lacks either the name or the time never counts as equal.
    if (fileNameWithoutExtension != null && createdAt != null)
        return isNameAndDateEqual(fileNameWithoutExtension, createdAt)
    return false
}

/**
 * The file's lastModifiedSecure() time is compared with the metadata's createdAt.
 */
infix fun File.isMetadataEqual(metadata: AutoflyMediaMetadata) = isFilesNameAndDateEqual(
    nameWithoutExtension = nameWithoutExtension,
    createdAt = lastModifiedSecure(),
    toCompareName = metadata.fileNameWithoutExtension,
    toCompareCreatedAt = metadata.createdAt,
)

fun isFilesNameAndDateEqual(
    nameWithoutExtension: String,
    createdAt: Long?,
    toCompareName: String?,
    toCompareCreatedAt: Long?,
): Boolean {
    var isEqual = false

    // The names must match exactly before the dates are looked at.
    val isNameEqual = nameWithoutExtension == toCompareName
    if (isNameEqual) {
        // Both times must be non-null; they match when they are identical or when
        // DateUtil.getDateDiffDays returns 0 for them.
        val isDateEqual = createdAt != null && toCompareCreatedAt != null && (
                createdAt == toCompareCreatedAt
                        || (isNameEqual && DateUtil.getDateDiffDays(createdAt, toCompareCreatedAt) == 0L)
                )

        if (isDateEqual)
            isEqual = true
    }
    return isEqual
}

fun SessionHeaderModel.displayHeader(context: Context) = when (groupType) {
    // TIME grouping prints a start-end range, or the session value if either end is null. Other
    // types print one friendly date taken from the first time, else the last, else the session.
    MediaGroupingType.TIME -> {
        val stDate = firstFileCreatedAt
        val endDate = lastFileCreatedAt
        when {
            stDate == null -> "Session ${DateUtil.dateFormatted(session)}"
            endDate == null -> "Session ${DateUtil.dateFormatted(session)}"
            // Reversed bounds are swapped, so the formatted end date prints before the formatted
            // start date.
            stDate > endDate -> "Session ${DateUtil.dateFormatted(endDate)}-${DateUtil.dateFormatted(stDate)}"
            else -> "Session ${DateUtil.dateFormatted(stDate)}-${DateUtil.dateFormatted(endDate)}"
        }
    }

    else -> DateUtil.userFriendlyDateFormatted(context, firstFileCreatedAt ?: lastFileCreatedAt ?: session)
}
