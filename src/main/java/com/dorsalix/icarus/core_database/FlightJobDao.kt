/*
 * Provides Room data access for flight job rows: a bulk save that replaces on conflict, a row
 * count, a full read, lookups by id or by jobId, and a delete of the whole table.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dorsalix.icarus.core_database.models.FlightJobEntity

@Dao
interface FlightJobDao {

    /**
     * Any row that clashes on a unique constraint is removed before the new one is inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveJobs(jobs: List<FlightJobEntity>)

    @Query("SELECT COUNT(*) FROM flightjobentity")
    suspend fun getJobsCount(): Int

    @Query("SELECT * FROM flightjobentity")
    suspend fun getJobs(): List<FlightJobEntity>

    @Query("SELECT * FROM flightjobentity WHERE id = :id LIMIT 1")
    suspend fun getJob(id: String): FlightJobEntity?

    @Query("SELECT * FROM flightjobentity WHERE jobId = :jobId LIMIT 1")
    suspend fun getJobByTaskJobId(jobId: String): FlightJobEntity?

    @Query("DELETE FROM flightjobentity")
    suspend fun deleteJobs()
}
