/*
 * Resolves metadata for one media file, trying the local store before a remote fetcher, and keeps
 * one metadata from being assigned to two files. The manager's metadataUsedBy map, from usage key
 * to file name, is checked on both paths and updated on a match, and the choice is written to
 * result last.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_common.djiFileNameDatePrefix
import com.dorsalix.icarus.core_common.extensions.findByNamesTimestamp
import com.dorsalix.icarus.core_common.extensions.mainFieldsString
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import kotlin.jvm.internal.Ref
import timber.log.Timber

internal suspend fun lookupMetadata(
    result: Ref.ObjectRef<AutoflyMediaMetadata?>,
    manager: AutoflyUploadMediaManager,
    fileName: String?,
    fileIndex: Int?,
    createdAt: Long?
) {
    // Date prefix of the DJI file name, without its last two characters
    val djiNameForDate = fileName?.djiFileNameDatePrefix()?.dropLast(2)
    val found = manager.metadataUseCase.getMetadataByAvailableData(
        fileName,
        djiNameForDate,
        fileIndex = fileIndex,
        createdAt = createdAt
    )

    // Does not allow mapping twice the same metadata.
    val foundNotUsed = found.filter {
        val key = with(manager) { it.usageKey() }
        // Candidates with no usage key are dropped too.
        key != null && !manager.metadataUsedByOther(key, fileName.orEmpty())
    }

    // One survivor is taken as is. With two or more, findByNamesTimestamp picks among them by file
    // name, and a null name gives null. Zero survivors, or no pick, falls through to the remote
    // fetch.
    val metadataFromLocal = when (foundNotUsed.size) {
        0 -> null
        1 -> foundNotUsed.first()
        else -> fileName?.let { foundNotUsed.findByNamesTimestamp(fileName) }
    }

    var metadata = metadataFromLocal
    if (metadata == null) {
        // The predicate is true when a candidate has no usage key or its key is used by another
        // file, which is the reverse of the local filter.
        metadata = manager.metadataFetcher.getRemoteMetadata(
            fileName,
            fileIndex,
            createdAt,
            { candidate: AutoflyMediaMetadata ->
                with(manager) { candidate.usageKey() }?.let { key -> manager.metadataUsedByOther(key, fileName.orEmpty()) } ?: true
            }
        )
        if (metadata != null) {
            Timber.tag(AutoflyUploadMediaManager.TAG)
                .d(
                    "getMetadataByData: fetched REMOTE metadata for input" +
                        "[name:$fileName;index:$fileIndex;time:$createdAt]:\n${metadata.mainFieldsString()}"
                )
        }
    }
    metadata?.let {
        // Recording the key here makes later lookups for other files skip this metadata; metadata
        // without a key is still returned but is not tracked.
        with(manager) { it.usageKey() }?.let { key ->
            manager.metadataUsedBy[key] = fileName.orEmpty()
            Timber.tag(AutoflyUploadMediaManager.TAG)
                .d("tracking used metadata: $key -> $fileName; all: ${manager.metadataUsedBy.keys.toString()}")
        }
    }

    if (metadata == null) {
        Timber.tag(AutoflyUploadMediaManager.TAG)
            .w("getMetadataByData: no metadata found for input:[name:$fileName;index:$fileIndex;time:$createdAt]")
    } else {
        // The source is remote whenever the local step found nothing.
        val from = if (metadataFromLocal != null) "LOCAL DB" else "REMOTE"
        Timber.tag(AutoflyUploadMediaManager.TAG)
            .d(
                "getMetadataByData: found for input from $from\n\n" +
                    "[name:$fileName;index:$fileIndex;time:$createdAt]:\n\n" +
                    "${metadata.mainFieldsString()}\n"
            )
    }

    // The result is null when neither source yields metadata.
    result.element = metadata
}
