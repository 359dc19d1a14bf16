/*
 * Wraps FlightJobDao, converting entities to FlightJobDTO on reads and DTOs to entities on save.
 * Single lookups return null when the DAO finds nothing.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.FlightJobDao
import com.dorsalix.icarus.core_database.models.toDTO
import com.dorsalix.icarus.core_database.models.toEntity
import com.dorsalix.icarus.core_models.rest.FlightJobDTO

class FlightJobUseCase(private val jobsDao: FlightJobDao) {
    suspend fun getJobsCount(): Int = jobsDao.getJobsCount()

    suspend fun getJobs(): List<FlightJobDTO> =
        jobsDao.getJobs().map { it.toDTO() }

    /**
     * A null result from the DAO skips toDTO and is returned as null.
     */
    suspend fun getJob(id: String): FlightJobDTO? =
        jobsDao.getJob(id)?.toDTO()

    /**
     * Looks up by task job id, not by the id used in getJob.
     */
    suspend fun getJobByTaskJobId(jobId: String): FlightJobDTO? =
        jobsDao.getJobByTaskJobId(jobId)?.toDTO()

    suspend fun saveJobs(list: List<FlightJobDTO>) {
        jobsDao.saveJobs(jobs = list.map { it.toEntity() })
    }

    suspend fun deleteJobs() {
        jobsDao.deleteJobs()
    }
}
