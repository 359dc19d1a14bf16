/*
 * Sealed set of the row types a session list is built from: a header, an actions row with sync,
 * download, upload and delete state, a row of thumbnails, and load-more, loading, error and empty
 * placeholders. The first three carry their session's Long id, and the two data-free rows are
 * singleton objects.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

sealed class SessionItemModel {
    data class SessionHeaderModel(
        val session: Long,
        val groupType: MediaGroupingType,
        val firstFileCreatedAt: Long? = null,
        val lastFileCreatedAt: Long? = null,
    ) : SessionItemModel()

    data class SessionActionsModel(
        val session: Long,
        val isSynced: Boolean,
        val downloadProgress: LoadFilesProgress? = null,
        val uploadProgress: LoadFilesProgress? = null,
        val isSyncing: Boolean = false,
        val isDeleting: Boolean = false,
        val error: String? = null,
    ) : SessionItemModel()

    /**
     * One row of media files for a session; the files list defaults to empty.
     */
    data class SessionThumbnailsModel(
        val session: Long,
        val files: List<AutoflyMedia> = listOf(),
    ) : SessionItemModel()

    object SessionLoadMore : SessionItemModel()

    object SessionLoadingModel : SessionItemModel()

    data class SessionErrorModel(
        val error: String,
    ) : SessionItemModel()

    /**
     * stringRes holds an Android string resource id, not text.
     */
    data class SessionEmptyModel(
        val stringRes: Int,
    ) : SessionItemModel()
}
