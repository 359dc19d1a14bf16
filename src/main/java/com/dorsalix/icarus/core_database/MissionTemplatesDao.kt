/*
 * Declares the template queries: saving a batch, reading all templates or one by id, counting, and
 * clearing the table.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorsalix.icarus.core_database.models.MissionTemplateEntity

@Dao
interface MissionTemplatesDao {
    /**
     * A template that clashes on a key replaces the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveTemplates(templates: List<MissionTemplateEntity>)

    @Query("SELECT * FROM MissionTemplateEntity ORDER BY updatedTimestamp DESC")
    suspend fun getTemplates(): List<MissionTemplateEntity>

    @Query("SELECT * FROM MissionTemplateEntity WHERE id = :id")
    suspend fun getTemplate(id: String): MissionTemplateEntity?

    @Query("SELECT COUNT(*) FROM MissionTemplateEntity")
    suspend fun getTemplatesCount(): Int

    @Query("DELETE FROM MissionTemplateEntity")
    suspend fun deleteTemplates()
}
