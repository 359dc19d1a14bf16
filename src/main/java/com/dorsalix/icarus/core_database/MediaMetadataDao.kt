/*
 * Declares the Room queries for the `MediaMetadataEntity` table, and Room supplies their
 * implementation. Rows are added, found by time window, file name prefix, exact name or index,
 * updated, paged newest first, counted and deleted by id or name. `getMetadataPage` and
 * `getMetadataCountInRange` share the same zero-means-unbounded time filter, so a count and its
 * pages agree.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.dorsalix.icarus.core_database.models.MediaMetadataEntity

@Dao
interface MediaMetadataDao {

   /**
    * Uses Room's default conflict strategy, which aborts and throws on a constraint violation.
    * Returns the SQLite rowid of the new row.
    */
   @Insert
   suspend fun addMetadata(mediaMetadataEntity: MediaMetadataEntity): Long

   @Insert
   suspend fun addMetadata(mediaMetadataEntities: List<MediaMetadataEntity>)

   /**
    * BETWEEN includes both ends, so rows created exactly at `startTime` or `endTime` are returned.
    */
   @Query("SELECT * FROM MediaMetadataEntity WHERE createdAt BETWEEN :startTime AND :endTime")
   suspend fun getMetadata(startTime: Long, endTime: Long): List<MediaMetadataEntity>

   /**
    * Inside `prefix`, `%` and `_` act as LIKE wildcards. For example, the prefix "IMG_" also
    * matches "IMGA1.jpg", and SQLite's LIKE ignores ASCII case by default.
    */
   @Query("SELECT * FROM MediaMetadataEntity WHERE fileName LIKE :prefix || '%' AND createdAt = :createdAt")
   suspend fun getByPrefixAndTime(prefix: String, createdAt: Long): List<MediaMetadataEntity>

   /**
    * Returns null when no row has that exact name. If several do, only one is returned.
    */
   @Query("SELECT * FROM MediaMetadataEntity WHERE fileName = :fileName")
   suspend fun getByExactFileName(fileName: String): MediaMetadataEntity?

   @Query("SELECT * FROM MediaMetadataEntity WHERE fileIndex = :index AND createdAt = :createdAt")
   suspend fun getByIndexAndTime(index: Int, createdAt: Long): MediaMetadataEntity?

   @Update
   suspend fun updateMetadata(mediaMetadataEntity: MediaMetadataEntity)

   /**
    * A bound of 0 switches that side of the time filter off. For example, startTime 0, endTime 0,
    * limit 20 and offset 40 returns the third page of 20 across all rows, newest first.
    */
   @Query("SELECT * FROM MediaMetadataEntity " +
           "WHERE (:startTime = 0 OR createdAt >= :startTime) " +
           "AND (:endTime = 0 OR createdAt <= :endTime) " +
           "ORDER BY createdAt DESC LIMIT :limit OFFSET :offset")
   suspend fun getMetadataPage(startTime: Long, endTime: Long, limit: Int, offset: Int): List<MediaMetadataEntity>

   @Query("SELECT COUNT(*) FROM MediaMetadataEntity")
   suspend fun getMetadataCount(): Int

   /**
    * Applies the same filter as `getMetadataPage`. With limit 20 and a count of 45, for example,
    * there are three pages.
    */
   @Query("SELECT COUNT(*) FROM MediaMetadataEntity " +
           "WHERE (:startTime = 0 OR createdAt >= :startTime) " +
           "AND (:endTime = 0 OR createdAt <= :endTime)")
   suspend fun getMetadataCountInRange(startTime: Long, endTime: Long): Int

   /**
    * Deleting an id that has no row changes nothing.
    */
   @Query("DELETE FROM MediaMetadataEntity WHERE id = :id")
   suspend fun deleteMetadataById(id: Long)

   /**
    * Returns how many rows were deleted. Names with no matching row add nothing to the count.
    */
   @Query("DELETE FROM MediaMetadataEntity WHERE fileName IN (:names)")
   suspend fun deleteMetadataByNames(names: List<String>): Int
}
