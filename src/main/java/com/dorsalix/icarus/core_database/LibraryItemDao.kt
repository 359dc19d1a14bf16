/*
 * Declares the suspend Room access for LibraryItemEntity: list every item, look one up by id or by
 * name with parent, user and team, insert with replace, and delete by id.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorsalix.icarus.core_database.models.LibraryItemEntity

@Dao
interface LibraryItemDao {

    @Query("select * from LibraryItemEntity")
    suspend fun getItems(): List<LibraryItemEntity>

    @Query("select * from LibraryItemEntity where id = :id")
    suspend fun getItem(id: String?): LibraryItemEntity?

    @Query("select * from LibraryItemEntity where name = :name and parentId = :parentId")
    suspend fun getItem(name: String?, parentId: String?): LibraryItemEntity?

    @Query("select * from LibraryItemEntity where name = :name and userId = :userId and teamId = :teamId")
    suspend fun getItem(name: String?, userId: String?, teamId: String?): LibraryItemEntity?

    @Query("select * from LibraryItemEntity where name = :name and userId = :userId and teamId = :teamId and parentId = :parentId")
    suspend fun getItem(name: String?, userId: String?, teamId: String?, parentId: String?): LibraryItemEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addItem(itemEntity: LibraryItemEntity)

    /**
     * A null id matches no row, so nothing is deleted.
     */
    @Query("delete from LibraryItemEntity where id = :id")
    suspend fun deleteItem(id: String?)
}
