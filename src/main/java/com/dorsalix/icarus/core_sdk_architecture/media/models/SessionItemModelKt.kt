/*
 * Extension functions that turn one AutoflySession into its header, actions and thumbnail rows,
 * each tagged with the session's id.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

/**
 * The date range is taken from the first and last file in list order, not by sorting; an empty
 * files list leaves both ends null.
 */
fun AutoflySession.toHeader(groupType: MediaGroupingType) = SessionItemModel.SessionHeaderModel(
    session = session,
    groupType = groupType,
    firstFileCreatedAt = files.firstOrNull()?.createdAt,
    lastFileCreatedAt = files.lastOrNull()?.createdAt
)

fun AutoflySession.toActionsModel() = SessionItemModel.SessionActionsModel(
    session = session,
    isSynced = isSynced,
    downloadProgress = downloadProgress,
    uploadProgress = uploadProgress,
    isSyncing = isSyncing,
    isDeleting = isDeleting,
    error = error
)

/**
 * Produces one thumbnails row for each list that groupBySpans(spanCount) returns, all sharing this
 * session.
 */
fun AutoflySession.toThumbnailsModels(spanCount: Int): List<SessionItemModel.SessionThumbnailsModel> =
    groupBySpans(spanCount).map {
        SessionItemModel.SessionThumbnailsModel(
            session = session,
            files = it
        )
    }
