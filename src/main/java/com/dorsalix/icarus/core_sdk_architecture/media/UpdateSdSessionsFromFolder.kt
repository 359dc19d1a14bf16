/*
 * Rebuilds the manager's SD sessions from the media files in a folder and posts list models for
 * the outcome. A null folder or an empty filtered file list stores no sessions and posts an empty
 * item. A non-success bucketing result stores no sessions and posts an error item. On success, the
 * buckets are mapped with synced data, stored, and then posted.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_sdk_architecture.media.models.BucketsResult
import com.dorsalix.icarus.core_sdk_architecture.media.util.MediaUtils
import java.io.File
import timber.log.Timber

internal suspend fun AutoflyMediaManager<*>.updateSdSessionsFromFolder(folder: File?) {
    if (folder == null) {
        updateSessions { emptyList() }

        postListModels(MediaUtils.emptyItem(mediaRepository.mediaType))
        return
    }
    // listFiles returns null for an unreadable folder or a non-directory, and filesToAnalyse is
    // then null as well.
    val filesToAnalyse = folder.listFiles()?.toList()?.let {
        FileHelper.filterMediaFiles(it)
    }

    // Only a non-null empty list stops here; a null list still goes on to bucketing.
    if (filesToAnalyse?.isEmpty() == true) {
        updateSessions { emptyList() }

        postListModels(MediaUtils.emptyItem(mediaRepository.mediaType))
        return
    }

    val bucketResult = sdBucketsManager.getFilesBucketsSuspend(
            filesToAnalyse
    )

    // The log prints null unless the result is Success.
    Timber.tag(AutoflyMediaManager.TAG).d(
            "SD Buckets result:\n" +
            "${(bucketResult as? BucketsResult.Success)?.sessions?.map { "session: ${it.session}:\nfiles:\n${it.files}" }}"
    )

    if (bucketResult !is BucketsResult.Success) {
        updateSessions { emptyList() }

        postListModels(MediaUtils.errorItem(context))
    } else {
        // The mapping finishes before updateSessions, so the lambda only stores the completed
        // list.
        val newSessions = mapSessionsWithSynced(bucketResult.sessions)

        updateSessions { newSessions }

        postListModels()
    }
}
