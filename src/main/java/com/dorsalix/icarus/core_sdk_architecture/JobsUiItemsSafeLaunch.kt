/*
 * Builds the list of job items for the missions view and passes it back through a shared object
 * reference. Invoking it launches a child coroutine in the given scope, with an exception handler
 * that discards failures, and then suspends until that coroutine finishes. On the IO dispatcher,
 * it loads the cached jobs and the per-job task counts, orders the jobs by the sort type in the
 * mission UI state, and wraps each job with its counts and cache status. If any step throws,
 * result.element is never assigned and keeps its previous value.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.extensions.toUIWrapper
import com.dorsalix.icarus.core_models.local.CacheDataStatus
import com.dorsalix.icarus.core_models.local.MissionSortType
import com.dorsalix.icarus.core_models.local.mission.JobUIWrapper
import com.dorsalix.icarus.core_models.rest.FlightJobDTO
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

//region jobsUiItemsSafeLaunch
class JobsUiItemsSafeLaunch(
    private val result: Ref.ObjectRef<List<JobUIWrapper>?>,
    private val manager: AutoflyFlightTasksManager,
) {
    /**
     * Returns only after the launched coroutine completes, because of the trailing join, so the
     * caller can read result right afterwards.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        val jobsUiItemsExceptionHandler: CoroutineExceptionHandler = object :
            AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {}
        }
        scope.launch(jobsUiItemsExceptionHandler) {
            result.element = withContext(Dispatchers.IO) {
                // A null from the job cache is treated as having no jobs, which gives an empty
                // list and therefore an empty result.
                val jobsSavedInDb = manager.flightJobsRepository.loadCachedJobs() ?: emptyList()
                val taskCachedInDb = manager.flightTasksRepository.loadCachedTasksCountByJob()
                val jobsSortedForView: List<FlightJobDTO>
                val jobsViewState = manager.missionUIManager.uiState
                // Every branch assigns jobsSortedForView, so a new MissionSortType constant needs
                // its own branch here for this code to compile.
                when (jobsViewState.sortType) {

                    // DATE_DEST puts the most recently updated job first.
                    MissionSortType.DATE_DEST -> jobsSortedForView =
                        jobsSavedInDb.sortedByDescending { job -> job.updatedAt }

                    MissionSortType.DATE_ASC -> jobsSortedForView =
                        jobsSavedInDb.sortedBy { job -> job.updatedAt }

                    MissionSortType.NAME_DEST -> jobsSortedForView =
                        jobsSavedInDb.sortedByDescending { job -> job.title }

                    MissionSortType.NAME_ASC -> jobsSortedForView =
                        jobsSavedInDb.sortedBy { job -> job.title }

                    MissionSortType.SUGGESTED -> jobsSortedForView =
                        manager.suggestedMissionsSortUseCase.sortJobs(jobsSavedInDb)
                }
                val mappedJobs: MutableList<JobUIWrapper> =
                    mutableListOf()
                // If the count list is null or has no entry for a job, that job gets zero tasks,
                // zero done and zero in progress.
                jobsSortedForView.forEach { job ->
                    val tasksCount =
                        taskCachedInDb?.find { taskCountForJob -> taskCountForJob.jobId == job.jobId }?.tasksCount
                            ?: 0
                    val doneTasksCount =
                        taskCachedInDb?.find { taskCountForJob -> taskCountForJob.jobId == job.jobId }?.completedCount
                            ?: 0
                    val inProgressCount =
                        taskCachedInDb?.find { taskCountForJob -> taskCountForJob.jobId == job.jobId }?.inProgressCount
                            ?: 0
                    // The cache status lookup uses job.id, while the task counts above are matched
                    // on jobId.
                    val jobCacheStatus =
                        manager.flightJobsRepository.jobsWithTasksDataStatus[job.id]
                            ?: CacheDataStatus.NOT_CACHED
                    mappedJobs.add(
                        job.toUIWrapper(
                            tasksCount,
                            doneTasksCount,
                            inProgressCount,
                            jobCacheStatus
                        )
                    )
                }
                mappedJobs
            }
        }.join()
    }
}
//endregion
