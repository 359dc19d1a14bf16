/*
 * Declares the Room queries that save, read and delete rows of the MissionEntity table, all as
 * suspend functions. Reads return either full MissionEntity rows or MissionLite projections of id,
 * type, deviceFamily, pk and sk, filtered by id, height mode or type.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.dorsalix.icarus.core_database.models.MissionEntity
import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO

@Dao
interface MissionsDao {

    /**
     * An incoming mission whose key is already stored replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveMissions(missions: List<MissionEntity>)

    @Transaction
    @Query("SELECT * FROM MissionEntity WHERE id = :id")
    suspend fun getMission(id: String): MissionEntity?

    @Query(
        """
        SELECT
            id,
            type,
            deviceFamily,
            pk,
            sk
        FROM MissionEntity
        WHERE id = :id
    """
    )
    /**
     * Room maps the five selected columns onto MissionLite by name; returns null when the id is
     * absent.
     */
    suspend fun getMissionByIdLite(id: String): MissionLite?

    @Query(
        """
        SELECT
            id,
            type,
            deviceFamily,
            pk,
            sk
        FROM MissionEntity
        WHERE id IN (:ids)
    """
    )
    /**
     * Unknown ids are just missing from the result, and with no ORDER BY its order need not follow
     * ids.
     */
    suspend fun getMissionsByIdsLite(ids: List<String>): List<MissionLite>

    /**
     * With limit 20 and offset 40 it returns matching rows 41 to 60; no ORDER BY fixes their
     * order.
     */
    @Query(
        """
        SELECT *
        FROM MissionEntity
        WHERE heightMode = :heightMode
        LIMIT :limit
        OFFSET :offset
    """
    )
    suspend fun getMissionsByHeightMode(
        heightMode: String,
        limit: Int,
        offset: Int
    ): List<MissionEntity>

    @Transaction
    @Query("SELECT * FROM MissionEntity AS m WHERE m.type IN (:types) ORDER BY m.name ASC")
    suspend fun getMissionsByType(types: List<MissionTypeDTO>): List<MissionEntity>

    /**
     * MIN yields one row, which holds null when no mission matches the types.
     */
    @Query(
        """
        SELECT min(updatedTime)
        FROM MissionEntity AS m
        WHERE m.type IN (:types)
        ORDER BY updatedTime ASC
        LIMIT 1
    """
    )
    suspend fun getOldestMissionUpdatedTimeByType(
        types: List<MissionTypeDTO>
    ): Double?

    @Query(
        """
        SELECT
            id,
            type,
            deviceFamily,
            pk,
            sk
        FROM MissionEntity
        WHERE type IN (:types)
          """
    )
    suspend fun getMissionsByTypeLite(types: List<MissionTypeDTO>): List<MissionLite>

    @Query("SELECT * FROM MissionEntity WHERE type = 'WAYPOINT' ORDER BY createdTime DESC")
    suspend fun getWaypointMissions(): List<MissionEntity>

    @Query("SELECT * FROM MissionEntity WHERE type = 'SI_MISSION' ORDER BY createdTime DESC")
    suspend fun getSmartInspects(): List<MissionEntity>

    @Query(
        """
        SELECT
            id,
            type,
            deviceFamily,
            pk,
            sk
        FROM MissionEntity
        WHERE type = 'SI_MISSION'
        ORDER BY createdTime DESC
        """
    )
    suspend fun getSmartInspectsLite(): List<MissionLite>

    /**
     * Null when the table is empty or holds only SI_MISSION rows; rows with a NULL type also fail
     * the != test.
     */
    @Query(
        """
        SELECT id
        FROM MissionEntity 
        WHERE type != 'SI_MISSION'
        ORDER BY createdTime DESC
        LIMIT 1
        """
    )
    suspend fun getLatestNonSIMissionId(): String?

    @Query("SELECT count(id) FROM MissionEntity")
    suspend fun getMissionsCount(): Int

    @Query("DELETE FROM MissionEntity")
    suspend fun deleteMissions()

    @Query("DELETE FROM MissionEntity WHERE id = :id")
    suspend fun deleteMission(id: String)

    @Query("DELETE FROM MissionEntity WHERE id in (:ids)")
    suspend fun deleteMissionsByIds(ids: List<String>)

    @Query("""DELETE FROM MissionEntity WHERE type = "WAYPOINT" """)
    suspend fun deleteWaypointMissions()

    /**
     * Waypoint rows with a localId are kept; only those with a NULL localId are removed.
     */
    @Query("""DELETE FROM MissionEntity WHERE type = "WAYPOINT" AND localId IS null""")
    suspend fun deleteWaypointMissionsExceptImported()

    @Query("""DELETE FROM MissionEntity WHERE type = "SI_MISSION" """)
    suspend fun deleteSIMissions()

    /**
     * Removes waypoints created strictly between endTime and startTime, so startTime is the upper
     * bound: with 200 and 100, a row at 150 goes and one at 200 stays. Ids in excludeIds and rows
     * whose isTemporary is true or NULL are kept. Returns the deleted count.
     */
    @Query("""
        DELETE FROM MissionEntity 
        WHERE type = "WAYPOINT" 
        AND createdTime < :startTime 
        AND createdTime > :endTime 
        AND id NOT IN (:excludeIds)
        AND NOT isTemporary
    """)
    suspend fun deleteWaypointMissionsInRange(
        startTime: Double, 
        endTime: Double, 
        excludeIds: List<String>
    ): Int
}
