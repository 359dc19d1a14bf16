package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.launch

/**
 * Pages through the job's tasks and saves each page. The result is false unless every page is
 * stored and invalidateDb finishes.
 */
internal suspend fun AutoflyFlightJobsRepository.loadRemoteTasksForJob(
    jobId: String
): Boolean {
    var result: Boolean? = null
    supervisorScope {
        val loadRemoteJobsCoroutine = launch(
            CoroutineExceptionHandler { _, _ ->
                // Empty
            }
        ) {
            var currentNextToken: String? = null
            val allTaskIds = mutableListOf<String>()

            do {
                val nextJobsWithTasks = apiInterface.getFlightJobTasks(
                    jobId = jobId,
                    token = currentNextToken
                )

                if (nextJobsWithTasks != null) {
                    val newTasks = nextJobsWithTasks.items

                    if (newTasks != null) {
                        tasksDb.saveFlightTasks(newTasks)
                        allTaskIds.addAll(newTasks.map { it.id })
                    }
                }

                // A null response ends the load before invalidateDb, so the tasks saved before that
                // point remain. A missing token ends paging.
                if (nextJobsWithTasks == null) return@launch
                currentNextToken = nextJobsWithTasks.nextToken
            } while (currentNextToken != null)

            // Called once with the IDs from every page, so it sees the whole task set rather than
            // one page.
            invalidateDb(jobId = jobId, fetchedIds = allTaskIds)

            result = true
        }
        loadRemoteJobsCoroutine.join()
    }
    return result ?: false
}
