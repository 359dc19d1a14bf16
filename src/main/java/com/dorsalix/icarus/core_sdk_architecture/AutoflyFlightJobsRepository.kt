package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.safeLaunch
import com.dorsalix.icarus.core_common.safeLaunchOrNull
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_database.use_case.FlightJobUseCase
import com.dorsalix.icarus.core_database.use_case.FlightTasksUseCase
import com.dorsalix.icarus.core_models.local.CacheDataStatus
import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.rest.FlightJobDTO
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.java.KoinJavaComponent

class AutoflyFlightJobsRepository(
    internal val tasksDb: FlightTasksUseCase,
    internal val jobsDb: FlightJobUseCase,
    internal val fetchTimeManager: FetchTimeManager,
) : BaseManager() {

    /**
     * Resolved from Koin on every access rather than held in a field.
     */
    internal val apiInterface: ApiInterface
        get() = KoinJavaComponent.get(ApiInterface::class.java)

    var jobsDataStatus: CacheDataStatus = CacheDataStatus.NOT_CACHED
    var jobsWithTasksDataStatus: MutableMap<String, CacheDataStatus> = mutableMapOf()

    /**
     * One buffer slot lets tryEmit hand off a signal without suspending. While that slot is still
     * pending, further tryEmit calls return false and are dropped, which loses nothing because
     * every event is Unit.
     */
    val updateJobsEvent: MutableSharedFlow<Unit> = MutableSharedFlow(extraBufferCapacity = 1)

    /* Jobs */

    suspend fun loadJobsSuspend(force: Boolean = false) = safeLaunchOrNull {
        // Skip while a fetch is already running, unless forced
        if (!force && jobsDataStatus == CacheDataStatus.CACHED_AND_FETCHING) {
            return@safeLaunchOrNull null
        }
        // 1> Load cached jobs and refresh them from remote
        val cachedJobs = loadCachedJobs()
        if (!cachedJobs.isNullOrEmpty()) {
            // Marks the fetch as running, so overlapping calls without force return null early.
            jobsDataStatus = CacheDataStatus.CACHED_AND_FETCHING
            loadRemoteJobs()
            jobsDataStatus = CacheDataStatus.CACHED_FETCHING_SUCCEED
        }
        // 2> No cached jobs, load them from remote
        else {
            val result = loadRemoteJobs()
            if (result) {
                jobsDataStatus = CacheDataStatus.CACHED_FETCHING_SUCCEED
            } else {
                jobsDataStatus = CacheDataStatus.CACHED_FETCHING_ERROR
            }
        }
        // true means the run finished, not that the fetch succeeded; the outcome is kept in
        // jobsDataStatus.
        true
    }

    suspend fun loadCachedJobs() = safeLaunchOrNull {
        jobsDb.flightJobsDao().getAllJobs().map { it.toFlightJob() }
    }

    /**
     * Fetches remote jobs and updates local database on success.
     */
    internal suspend fun loadRemoteJobs() = safeLaunchOrNull {
        val jobsResponse = apiInterface.flightJobsApi().startGet(
            relPath = FlightJobsApi.RELPATH_AVAILABLE,
        )
        val payload = jobsResponse.httpPayload()
        // An empty job list counts as an error and leaves the cached jobs in place.
        if (!payload?.jobs.isNullOrEmpty()) {
            val jobs = payload?.jobs ?: emptyList()
            updateCachedJobs(jobs = jobs)
            jobsDataStatus = CacheDataStatus.CACHED_FETCHING_SUCCEED
            updateJobsEvent.tryEmit(Unit)
            true
        } else {
            jobsDataStatus = CacheDataStatus.CACHED_FETCHING_ERROR
            false
        }
    } ?: false

    suspend fun loadRemoteJob(jobId: String) = safeLaunchOrNull {
        val response = apiInterface.flightJobsApi().startGet(
            jobId = jobId,
            relPath = FlightJobsApi.RELPATH_SHOW
        )
        val payloadJob = response.httpPayload()
        if (payloadJob != null) {
            updateCachedJobs(listOf(payloadJob))
        }
        payloadJob
    }

    internal suspend fun updateCachedJobs(jobs: List<FlightJobDTO>) = safeLaunchOrNull {
        jobs.forEach { job ->
            jobsDb.flightJobsDao().insertJob(FlightJobEntity.from(job))
        }
    }

    suspend fun loadTasksForJobs(
        forceReload: Boolean = false,
    ) {
        // Find missing / not loaded jobs with pending data status
        val jobsWithDataToLoad: List<String> = if (!forceReload) {
            // Only ids already present in jobsWithTasksDataStatus are retried here. A job with no
            // entry is loaded only by a forced call.
            jobsWithTasksDataStatus
                .filter {
                    it.value != CacheDataStatus.CACHED_FETCHING_SUCCEED
                }
                .map { it.key }
        }
        // Force load all cached jobs
        else {
            val cachedJobs = loadCachedJobs()
            cachedJobs?.map { job -> job.id } ?: emptyList()
        }

        jobsWithDataToLoad.forEachIndexed { index, cachedJobId ->
            val job = jobById(jobId = cachedJobId) ?: return@forEachIndexed
            jobsWithTasksDataStatus[cachedJobId] = CacheDataStatus.CACHED_AND_FETCHING
            val jobLoadStatus = loadRemoteTasksForJob(jobId = job.jobId)
            jobsWithTasksDataStatus[cachedJobId] = if (jobLoadStatus) {
                CacheDataStatus.CACHED_FETCHING_SUCCEED
            } else {
                CacheDataStatus.CACHED_FETCHING_ERROR
            }
            // Emitted after each job, so observers refresh as each job finishes rather than once
            // at the end.
            updateJobsEvent.tryEmit(Unit)
        }
    }

    suspend fun loadRemoteTasksForJob(jobId: String) = safeLaunchOrNull {
        var currentPage = 1
        val remoteDto = (apiInterface.flightJobTasksApi()
            .startGet(jobId = jobId, page = currentPage)
            .httpPayload() ?: return@safeLaunchOrNull false)

        var allTasks = remoteDto.tasks

        if (!remoteDto.tasks.isNullOrEmpty()) {
            // Example: with total = 45 and a page size of 20, this gives 45 / 20 + 1 = 3 pages.
            // Integer division drops the remainder, and the +1 covers the partial last page.
            val totalPage: Int = (remoteDto.total / TasksApi.PAGE_SIZE) + 1

            while (remoteDto.nextPageUrl != null && currentPage <= totalPage) {
                currentPage++
                val nextDto = (apiInterface.flightJobTasksApi()
                    .startGet(jobId = jobId, page = currentPage)
                    .httpPayload() ?: return@safeLaunchOrNull false)
                if (!nextDto.tasks.isNullOrEmpty()) {
                    allTasks = (allTasks ?: emptyList()) + (nextDto.tasks ?: emptyList())
                }
            }
            // At this point we know that all tasks for job are fetched
            invalidateDb(jobId = jobId, fetchedIds = allTasks?.map { it.id } ?: emptyList())
            allTasks?.forEach { task ->
                tasksDb.flightTaskDao.insertTask(entity = FlightTaskEntity.from(task))
            }
        }
        true
    } ?: false

    suspend fun loadCachedTasksLiteForJob(jobId: String) = safeLaunchOrNull {
        tasksDb.flightTaskDao.getAllTasksLiteForJob(jobId).map { it.toFlightTaskLite() }
    }

    suspend fun loadCachedTaskById(taskId: String) = safeLaunchOrNull {
        tasksDb.flightTaskDao.getTaskById(taskId)?.toFlightTask()
    }

    suspend fun loadCachedTaskLite(taskId: String) = safeLaunchOrNull {
        tasksDb.flightTaskDao.getLiteTaskById(taskId)?.toFlightTaskLite()
    }

    suspend fun loadTaskById(taskId: String) = safeLaunchOrNull {
        val response = apiInterface.flightJobTasksApi().startGet(
            taskId = taskId,
            relPath = TasksApi.RELPATH_SHOW
        )
        response.httpPayload()
    }

    suspend fun jobById(jobId: String) = safeLaunchOrNull {
        jobsDb.flightJobsDao().getJobById(jobId)?.toFlightJob()
    }

    suspend fun jobByTaskJobId(jobId: String) = safeLaunchOrNull {
        jobsDb.flightJobsDao().getJobByJobId(jobId)?.toFlightJob()
    }

    suspend fun jobByTaskId(taskId: String): FlightJobDTO? {
        // The task's jobId is matched through getJobByJobId, not getJobById.
        val foundTaskJobId = loadCachedTaskById(taskId)?.jobId ?: return null
        return jobByTaskJobId(foundTaskJobId)
    }

    suspend fun jobsWithTitles(): Map<String, String> = safeLaunchOrNull {
        val jobs: List<FlightJobDTO>? = loadCachedJobs()
        jobs?.associate { (it.id to it.title) }
    } ?: emptyMap()

    suspend fun onSignedOut() = safeLaunch {
        jobsDb.clearAllTables()
        tasksDb.clearAllTables()
    }

    internal suspend fun invalidateDb(
        jobId: String,
        fetchedIds: List<String>,
    ) = safeLaunch {
        val cachedIdIds = tasksDb.flightTaskDao.getAllTaskIdsForJob(jobId)
        val deletionIds = cachedIdIds.filterNot { it in fetchedIds }
        tasksDb.flightTaskDao.deleteTasksWithIds(deletionIds)
    }

}
