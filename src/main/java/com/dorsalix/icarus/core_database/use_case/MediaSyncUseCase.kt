/*
 * Passes uploaded-file records straight to MediaSyncDao for adding, counting, lookup and deletion
 * by name, converting nothing.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.MediaSyncDao
import com.dorsalix.icarus.core_database.models.UploadedFileEntity

class MediaSyncUseCase(
    private val dao: MediaSyncDao
) {
    suspend fun getUploadedFilesCount() = dao.getUploadedFilesCount()

    suspend fun addUploadedFile(uploadedFile: UploadedFileEntity) {
        dao.addUploadedFile(uploadedFile)
    }

    suspend fun getUploadedFilesByNames(filenames: List<String>) = dao.getUploadedFilesByNames(filenames)

    /**
     * Unlike deleteMetadataByNames in MediaMetadataUseCase, this does no empty-list check, so the
     * list goes to the DAO as given.
     */
    suspend fun deleteUploadedFilesByNames(filenames: List<String>) = dao.deleteUploadedFilesByNames(filenames)

}
