/*
 * Declares the suspend Room queries for the FlightTaskEntity table. Reads come in three forms:
 * full entities, six-column FlightTaskLite projections, and bare id lists, selected by user, job
 * or task id. It also counts statuses per job. Writes are a replace-on-conflict insert, an update
 * by key, and three kinds of delete.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dorsalix.icarus.core_database.models.FlightTaskEntity
import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.local.mission.db_models.JobTasksCountDTO

@Dao
interface FlightTaskDao {

    @Query("select * from FlightTaskEntity where userId = :userId")
    suspend fun getAssignedFlightTasks(userId: String): List<FlightTaskEntity>

    /**
     * The select list is exactly the set of columns FlightTaskLite is filled from, by name, so
     * adding a field to that model means updating all three Lite queries.
     */
    @Query("select id, name, jobId, description, customParams, status from FlightTaskEntity where userId = :userId")
    suspend fun getAssignedFlightTasksLite(userId: String): List<FlightTaskLite>

    @Query("select id, name, jobId, description, customParams, status from FlightTaskEntity where jobId = :jobId")
    suspend fun getFlightTasksByJobLite(jobId: String): List<FlightTaskLite>

    @Query("select * from FlightTaskEntity where id = :taskId")
    suspend fun getFlightTaskById(taskId: String): FlightTaskEntity?

    @Query("select id, name, jobId, description, customParams, status from FlightTaskEntity where id = :taskId")
    suspend fun getFlightTaskLiteById(taskId: String): FlightTaskLite?

    @Query("select count(id) from FlightTaskEntity")
    suspend fun getFlightTasksCount(): Int

    @Query("select * from FlightTaskEntity where jobId = :jobId")
    suspend fun getFlightTasks(jobId: String): List<FlightTaskEntity>

    @Query("select id from FlightTaskEntity where userId = :userId")
    suspend fun getAssignedFlightTasksIdsByUser(userId: String): List<String>

    /**
     * Despite the name there is no user filter here: this returns the id of every stored task.
     */
    @Query("select id from FlightTaskEntity")
    suspend fun getAssignedFlightTasksIds(): List<String>

    @Query("select id from FlightTaskEntity where jobId = :jobId")
    suspend fun getJobFlightTasksIds(jobId: String): List<String>

    /**
     * CASE without ELSE yields NULL and COUNT skips NULLs, so each count only includes rows whose
     * status equals the given value; e.g. statuses A, B, A in one job with inProgress = A give
     * inProgressTasks 2. A job with neither status still appears, with both counts 0.
     */
    @Query("SELECT jobId, " +
            "COUNT(CASE WHEN status = :inProgress THEN 1 END) AS inProgressTasks, " +
            "COUNT(CASE WHEN status = :completed THEN 1 END) AS completedTasks " +
            "FROM FlightTaskEntity " +
            "GROUP BY jobId")
    suspend fun getTaskCountsByJob(inProgress: String, completed: String): List<JobTasksCountDTO>

    /**
     * REPLACE removes any row that has the same key and inserts the new one, so re-saving a task
     * overwrites it rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveFlightTasks(tasks: List<FlightTaskEntity>)

    /**
     * Matches the row by primary key; if no stored row has that key, nothing changes.
     */
    @Update
    suspend fun updateFlightTask(task: FlightTaskEntity)

    @Query("delete from FlightTaskEntity")
    suspend fun deleteFlightTasks()

    /**
     * An empty list matches no row, so nothing is deleted.
     */
    @Query("delete from FlightTaskEntity where id in (:ids)")
    suspend fun deleteTasksByIds(ids: List<String>)

    /**
     * Rows whose teamId is NULL, if any, are kept too, because a comparison with NULL is never
     * true.
     */
    @Query("delete from FlightTaskEntity where teamId != :teamId")
    suspend fun deleteNotTeamFlightTasks(teamId: String)
}
