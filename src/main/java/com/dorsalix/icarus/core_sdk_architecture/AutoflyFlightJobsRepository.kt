/*
 * Keeps flight jobs and their tasks in local database use cases, refreshes them from the network,
 * and records the fetch status of each job's tasks. Most suspend methods follow one pattern:
 * create a Ref.ObjectRef holder, run a helper inside supervisorScope that receives this repository
 * and writes into the holder, then read the holder and cast its element. loadTasksForJobs reads
 * and writes jobsWithTasksDataStatus, looks up each job through jobById, and emits updateJobsEvent
 * after each job's tasks settle.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_database.use_case.FlightJobUseCase
import com.dorsalix.icarus.core_database.use_case.FlightTasksUseCase
import com.dorsalix.icarus.core_models.local.CacheDataStatus
import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.rest.FlightJobDTO
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import org.koin.java.KoinJavaComponent

class AutoflyFlightJobsRepository(
    internal val tasksDb: FlightTasksUseCase,
    internal val jobsDb: FlightJobUseCase,
    internal val fetchTimeManager: FetchTimeManager,
) : BaseManager() {

    /**
     * There is no backing field, so every read asks Koin for the ApiInterface again.
     */
    internal val apiInterface: ApiInterface
        get() = KoinJavaComponent.get(ApiInterface::class.java)

    var jobsDataStatus: CacheDataStatus = CacheDataStatus.NOT_CACHED
    /**
     * Keyed by job id. Without force, loadTasksForJobs retries every entry that is not
     * CACHED_FETCHING_SUCCEED.
     */
    var jobsWithTasksDataStatus: MutableMap<String, CacheDataStatus> = mutableMapOf()

    /**
     * A spare buffer slot of 1 lets the non-suspending tryEmit hold one pending Unit signal for
     * slow collectors, so several quick updates can merge into fewer notifications.
     */
    val updateJobsEvent: MutableSharedFlow<Unit> = MutableSharedFlow(extraBufferCapacity = 1)

    /* Jobs */

    suspend fun loadJobsSuspend(force: Boolean = false): Boolean? {
        // The element stays null if the launch block never assigns it, so callers get null rather
        // than true or false.
        val result = Ref.ObjectRef<Boolean>()
        supervisorScope {
            // Under supervisorScope, a failure in this child goes to the handler instead of
            // cancelling the caller, and join waits so the holder is filled before it is read.
            launch(JobsSuspendExceptionHandler(CoroutineExceptionHandler, this@AutoflyFlightJobsRepository)) {
                JobsSuspendLaunchBlock(result, this@AutoflyFlightJobsRepository, force).run()
            }.join()
        }
        return result.element
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun loadCachedJobs(): List<FlightJobDTO>? {
        val result = Ref.ObjectRef<Any?>()
        supervisorScope { loadCachedJobsLauncher(result, this@AutoflyFlightJobsRepository) }
        // The cast is unchecked, and a holder that was never filled gives null.
        return result.element as List<FlightJobDTO>?
    }

    /**
     * Fetches remote jobs and updates local database on success.
     */
    internal suspend fun loadRemoteJobs(): Boolean {
        val result = Ref.ObjectRef<Boolean>()
        // Set to false first, so the method returns false unless launchLoadRemoteJobs writes true.
        result.element = false
        launchLoadRemoteJobs(result)
        return result.element
    }

    /**
     * Saves only this job: the cached list is not replaced, so the other jobs stay.
     */
    suspend fun loadRemoteJob(jobId: String): FlightJobDTO? {
        val result = Ref.ObjectRef<FlightJobDTO?>()
        launchLoadRemoteJob(result, jobId)
        // A null fetch result writes nothing to the database.
        val job = result.element ?: return null
        supervisorScope {
            // join does not rethrow the child's failure, so the fetched job is returned even if
            // saving it fails.
            launch(UpdateCachedJobsExceptionHandler(CoroutineExceptionHandler)) { jobsDb.saveJobs(listOf(job)) }.join()
        }
        return job
    }

    internal suspend fun updateCachedJobs(jobs: List<FlightJobDTO>) {
        val result = Ref.ObjectRef<Unit>()
        supervisorScope { updateCachedJobsSafeLaunch(result, this@AutoflyFlightJobsRepository, jobs) }
    }

    suspend fun loadTasksForJobs(
        forceReload: Boolean = false,
    ) {
        // Find missing / not loaded jobs with pending data status
        val jobsWithDataToLoad: List<String> = if (!forceReload) {
            // For example, with statuses {a: SUCCEED, b: ERROR, c: FETCHING}, only b and c are
            // reloaded.
            jobsWithTasksDataStatus
                .filter {
                    it.value != CacheDataStatus.CACHED_FETCHING_SUCCEED
                }
                .map { it.key }
        }
        // Force load all cached jobs
        else {
            // If the cache holds no jobs, the list is empty and nothing loads.
            val cachedJobs = loadCachedJobs()
            cachedJobs?.map { job -> job.id } ?: emptyList()
        }

        jobsWithDataToLoad.forEachIndexed { index, cachedJobId ->
            val job = jobById(jobId = cachedJobId) ?: return@forEachIndexed
            // Marked as in progress before the network call, so collectors of later events can
            // tell these jobs apart.
            jobsWithTasksDataStatus[cachedJobId] = CacheDataStatus.CACHED_AND_FETCHING
            // Tasks are fetched by job.jobId, while the status stays keyed by the id used for the
            // lookup.
            val jobLoadStatus = loadRemoteTasksForJob(jobId = job.jobId)
            jobsWithTasksDataStatus[cachedJobId] = if (jobLoadStatus) {
                CacheDataStatus.CACHED_FETCHING_SUCCEED
            } else {
                CacheDataStatus.CACHED_FETCHING_ERROR
            }
            // Jobs are processed one after another, with one signal per job that reaches this
            // line.
            updateJobsEvent.tryEmit(Unit)
        }
    }

    suspend fun loadCachedTasksLiteForJob(jobId: String): List<FlightTaskLite>? {
        val result = Ref.ObjectRef<List<FlightTaskLite>?>()
        supervisorScope { cachedTasksLiteForJobSafeLaunch(result, this@AutoflyFlightJobsRepository, jobId) }
        return result.element
    }

    suspend fun loadCachedTaskById(taskId: String): FlightTask? {
        val result = Ref.ObjectRef<Any?>()
        supervisorScope { loadCachedTaskByIdLauncher(result, this@AutoflyFlightJobsRepository, taskId) }
        return result.element as FlightTask?
    }

    suspend fun loadCachedTaskLite(taskId: String): FlightTaskLite? {
        val result = Ref.ObjectRef<FlightTaskLite?>()
        supervisorScope { cachedTaskLiteSafeLaunch(result, this@AutoflyFlightJobsRepository, taskId) }
        return result.element
    }

    suspend fun jobById(jobId: String): FlightJobDTO? {
        val result = Ref.ObjectRef<Any?>()
        // The helper object is built first and then invoked with the supervisor scope.
        supervisorScope { JobByIdSafeLaunch(result, this@AutoflyFlightJobsRepository, jobId)(this) }
        return result.element as FlightJobDTO?
    }

    suspend fun jobByTaskJobId(jobId: String): FlightJobDTO? {
        val result = Ref.ObjectRef<Any?>()
        supervisorScope { JobByTaskJobIdSafeLaunch(result, this@AutoflyFlightJobsRepository, jobId)(this) }
        return result.element as FlightJobDTO?
    }

    suspend fun jobByTaskId(taskId: String): FlightJobDTO? {
        // The task's jobId is matched through getJobByTaskJobId, not getJob.
        val foundTaskJobId = loadCachedTaskById(taskId)?.jobId ?: return null
        return jobByTaskJobId(foundTaskJobId)
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun jobsWithTitles(): Map<String, String> {
        val result = Ref.ObjectRef<Any?>()
        supervisorScope { jobsWithTitlesLauncher(result, this@AutoflyFlightJobsRepository) }
        // If the holder was never filled, an empty map is returned instead of null.
        return result.element as Map<String, String>? ?: emptyMap()
    }

    suspend fun onSignedOut() = supervisorScope { signedOutSafeLaunch(this@AutoflyFlightJobsRepository) }

    internal suspend fun invalidateDb(
        jobId: String,
        fetchedIds: List<String>,
    ) = supervisorScope { InvalidateDbSafeLaunch(this@AutoflyFlightJobsRepository, jobId, fetchedIds)(this) }

}
