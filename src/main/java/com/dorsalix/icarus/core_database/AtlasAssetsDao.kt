/*
 * Room DAO for atlas_assets_table: suspend reads of all rows or one asset by id, inserts that
 * replace the existing row on a key conflict, and deletes by temporary flag, by id, by account or
 * of every row.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorsalix.icarus.core_database.models.AtlasAssetEntity

@Dao
interface AtlasAssetsDao {

    @Query("SELECT * FROM atlas_assets_table")
    suspend fun getAllAtlasAssets(): List<AtlasAssetEntity>

    /**
     * Returns null when no row has this asset_id.
     */
    @Query("SELECT * FROM atlas_assets_table WHERE asset_id = :id")
    suspend fun getAtlasAsset(id: String): AtlasAssetEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAsset(asset: AtlasAssetEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveAssets(assets: List<AtlasAssetEntity>)

    @Query("DELETE FROM atlas_assets_table WHERE is_temporary = 1")
    suspend fun deleteTemporaryAtlasAssets()

    /**
     * Keeps only the listed ids and removes every other row, pruning the table to a known set.
     */
    @Query("DELETE FROM atlas_assets_table WHERE asset_id NOT IN (:ids)")
    suspend fun deleteAtlasAssets(ids: List<String>)

    @Query("DELETE FROM atlas_assets_table WHERE asset_id  = :assetId")
    suspend fun deleteAssetById(assetId: String)

    /**
     * Removes rows belonging to any other account; a row whose account_id is NULL fails the !=
     * test and stays.
     */
    @Query("DELETE FROM atlas_assets_table WHERE account_id  != :userId")
    suspend fun deleteOtherUserAtlasAssets(userId: String)

    @Query("DELETE FROM atlas_assets_table")
    suspend fun deleteAllAtlasAssets()
}
