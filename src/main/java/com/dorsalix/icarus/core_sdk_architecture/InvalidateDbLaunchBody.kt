package com.dorsalix.icarus.core_sdk_architecture

/**
 * If fetchedIds is empty, every stored task of jobId is deleted. Local ids are read before any
 * delete.
 */
class InvalidateDbLaunchBody(private val repository: AutoflyFlightJobsRepository, private val jobId: String, private val fetchedIds: List<String>) {
    suspend operator fun invoke() {
        val localIds = repository.tasksDb.getJobFlightTasksIds(jobId)
        // Stored tasks of the job that were not fetched again are removed
        val idsToDelete = localIds.filterNot { it in fetchedIds }
        repository.tasksDb.deleteTasksByIds(idsToDelete)
    }
}
