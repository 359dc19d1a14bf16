/*
 * Declares Room operations on recorded flight frames, mostly filtered by dateTime. The ranges are
 * half-open, excluding from and including to, so the windows (0, 100] and (100, 200] never share a
 * frame. Inserts use the default abort strategy. Frames are read whole, paged, by actions or as
 * route points, and deleted by range or when their flightPathId has no FlightPathEntity row.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.dorsalix.icarus.core_database.models.FlightRecordFrameEntity
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

@Dao
interface FlightRecordFrameDao {

    @Insert
    suspend fun saveFlightRecord(record: FlightRecordFrameEntity)

    @Insert
    suspend fun saveFlightRecords(record: List<FlightRecordFrameEntity>)

    @Query("SELECT * FROM FlightRecordFrameEntity ORDER BY dateTime ASC")
    suspend fun getFlightRecords(): List<FlightRecordFrameEntity>

    @Query("SELECT * FROM FlightRecordFrameEntity WHERE dateTime > :from AND dateTime <= :to")
    suspend fun getFlightRecords(from: Long, to: Long): List<FlightRecordFrameEntity>

    @Query(
        "SELECT * FROM FlightRecordFrameEntity WHERE dateTime > :startTime AND dateTime <= :endTime ORDER BY dateTime DESC LIMIT :limit OFFSET :offset"
    )
    suspend fun getFlightRecordsPaged(
        startTime: Long,
        endTime: Long,
        limit: Int,
        offset: Int
    ): List<FlightRecordFrameEntity>

    @Query("SELECT COUNT(*) FROM FlightRecordFrameEntity")
    suspend fun getFlightRecordsCount(): Int

    /**
     * These are substring matches on the flightActions text, so any stored value containing one of
     * the three words counts.
     */
    @Query(
        "SELECT * FROM FlightRecordFrameEntity WHERE dateTime > :from AND dateTime <= :to AND (flightActions LIKE '%TAKE_OFF%' OR flightActions LIKE '%BEGIN_LANDING%' OR flightActions LIKE '%COMPLETE_LANDING%')"
    )
    suspend fun getFlightRecordsWithActions(from: Long, to: Long): List<FlightRecordFrameEntity>

    /**
     * Returns only the currentLocation column and skips rows whose stored value is the text '[]'.
     */
    @Query("SELECT currentLocation FROM FlightRecordFrameEntity WHERE dateTime > :from AND dateTime <= :to AND currentLocation != '[]'")
    suspend fun getFlightRoutePoints(from: Long, to: Long): List<AutoflyLocationCoordinate2D>

    /**
     * Unlike the range deletes, this upper bound is strict and there is no lower bound. The
     * returned Int is the number of deleted rows.
     */
    @Query("DELETE FROM FlightRecordFrameEntity WHERE flightPathId NOT IN (SELECT id FROM FlightPathEntity) AND dateTime < :to")
    suspend fun deleteFlightRecordsWithoutTask(to: Long): Int

    @Query("DELETE FROM FlightRecordFrameEntity WHERE dateTime > :from AND dateTime <= :to")
    suspend fun deleteFlightRecords(from: Long, to: Long): Int

    @Query("SELECT * FROM FlightRecordFrameEntity WHERE flightPathId = :flightPathId")
    suspend fun getFlightRecordsByTaskId(flightPathId: String): List<FlightRecordFrameEntity>
}
