/*
 * Declares Room queries that record uploaded files in `UploadedFileEntity` and then look them up,
 * delete them in batches by file name, or count them.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.dorsalix.icarus.core_database.models.UploadedFileEntity

@Dao
interface MediaSyncDao {

   @Insert
   suspend fun addUploadedFile(uploadedFile: UploadedFileEntity)

   @Query("SELECT * FROM UploadedFileEntity WHERE fileName IN (:filenames)")
   suspend fun getUploadedFilesByNames(filenames: List<String>): List<UploadedFileEntity>

   /**
    * Returns the number of rows removed.
    */
   @Query("DELETE FROM UploadedFileEntity WHERE fileName IN (:filenames)")
   suspend fun deleteUploadedFilesByNames(filenames: List<String>): Int

   @Query("SELECT COUNT(*) FROM UploadedFileEntity")
   suspend fun getUploadedFilesCount(): Int
}
