package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.safeLaunch
import com.dorsalix.icarus.core_common.safeLaunchOrNull
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_database.use_case.FlightTasksUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.CacheDataStatus
import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.local.mission.db_models.JobTasksCountDTO
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_models.rest.FlightTaskAssignBody
import com.dorsalix.icarus.core_models.rest.FlightTaskCompleteBody
import com.dorsalix.icarus.core_models.rest.UserTaskStatus
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.java.KoinJavaComponent

class AutoflyFlightTasksRepository constructor(
    internal val flightTasksUseCase: FlightTasksUseCase,
    private val userRepository: AutoflyUserRepository,
    internal val fetchTimeManager: FetchTimeManager,
    internal val dataStoreRepository: DataStoreRepository,
    internal val eventsManager: AutoflyEventsManager
) : BaseManager() {

    internal var tasksDataStatus = CacheDataStatus.NOT_CACHED

    /**
     * With a buffer of one, tryEmit never suspends, and one pending refresh signal is held for a
     * slow collector. Further signals are dropped while it is full, which is harmless for Unit
     * events.
     */
    val updateTasksEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * Resolved through Koin on each access rather than captured at construction.
     */
    internal val apiInterface: ApiInterface get() = KoinJavaComponent.get(ApiInterface::class.java)

    suspend fun loadTasksSuspend(force: Boolean = false) {
        // Once a load has succeeded, later calls are skipped unless forced. An error or unfinished
        // status always refetches.
        if (tasksDataStatus == CacheDataStatus.CACHED_FETCHING_SUCCEED && !force) {
            return
        }
        tasksDataStatus = CacheDataStatus.CACHED_AND_FETCHING
        val result = loadRemoteTasks()
        if (result) {
            updateTasksEvent.tryEmit(Unit)

            tasksDataStatus = CacheDataStatus.CACHED_FETCHING_SUCCEED
        } else {
            tasksDataStatus = CacheDataStatus.CACHED_FETCHING_ERROR
        }
    }

    suspend fun loadCachedTasksLite(): List<FlightTaskLite>? = safeLaunchOrNull {
        return@safeLaunchOrNull flightTasksUseCase.selectAllTasksLite()
    }

    suspend fun loadCachedTasksCountByJob(): List<JobTasksCountDTO>? = safeLaunchOrNull {
        return@safeLaunchOrNull flightTasksUseCase.selectTasksCountByJob()
    }

    // Fetches tasks page by page, caching each page, then drops cached tasks that were not returned.
    private suspend fun loadRemoteTasks(): Boolean = safeLaunchOrNull {
        val pageSize = 200
        val idList = mutableListOf<String>()

        val userTenant = userRepository.userTenantId()

        var shouldRefetch = true
        var startIndex = StartEndIndex.Start.index
        while (shouldRefetch) {
            val response = apiInterface.fetchTasks(
                startIndex = startIndex.toString(),
                amount = pageSize,
                tenantIds = listOf(userTenant),
                shouldReturnCount = true
            )

            if (response.errorMessage != null) {
                // Throwing skips invalidateDb, so cached rows are kept after a failed page.
                error(response.errorMessage)
            }

            // A null page ends paging, but invalidateDb still runs with the ids gathered so far.
            val tasks = response.data ?: break
            idList += tasks.map { task -> task.id }
            saveCachedTasks(tasks)
            // Advances by the rows actually returned. For example, 200 tasks from index 200 move
            // the index to 400, and with a count of 450 one more page is fetched.
            startIndex = (tasks.size + startIndex).coerceAtLeast(0)
            // An empty page also stops the loop, so a count larger than the real total cannot loop
            // forever.
            shouldRefetch = tasks.isNotEmpty() && startIndex < response.count
        }
        invalidateDb(idList)
        return@safeLaunchOrNull true
    } ?: false

    suspend fun getCachedTaskById(taskId: String?): FlightTask? = safeLaunchOrNull {
        return@safeLaunchOrNull flightTasksUseCase.selectTaskById(taskId)
    }

    suspend fun assignTaskToUser(flightTask: FlightTask) {
        val userId = userRepository.user?.id
        apiInterface.assignTaskToUser(
            jobId = flightTask.id,
            userData = FlightTaskAssignBody(userId ?: throw Exception("No user fetched"))
        )
        // The local cache changes only after the server call returns without throwing.
        val updatedFlightTask = flightTask.copy(
            assignedUserAuth0Id = userId
        )
        flightTasksUseCase.updateFlightTask(updatedFlightTask)
        updateTasksEvent.tryEmit(Unit)
    }

    suspend fun unAssignTaskFromUser(flightTask: FlightTask) {
        apiInterface.assignTaskToUser(
            jobId = flightTask.id,
            userData = FlightTaskAssignBody(null)
        )
        val updatedFlightTask = flightTask.copy(
            assignedUserAuth0Id = null
        )
        flightTasksUseCase.updateFlightTask(updatedFlightTask)
        updateTasksEvent.tryEmit(Unit)
    }

    suspend fun changeTaskStatus(flightTask: FlightTask, newStatus: UserTaskStatus) {
        // An unchanged status sends no request and emits no event.
        if (flightTask.status == newStatus) return
        apiInterface.changeTaskStatus(
            jobId = flightTask.id,
            completeData = FlightTaskCompleteBody(newStatus.name)
        )
        val updatedFlight = flightTask.copy(
            status = newStatus
        )
        flightTasksUseCase.updateFlightTask(updatedFlight)
        updateTasksEvent.tryEmit(Unit)
    }

    internal suspend fun saveCachedTasks(tasks: List<FlightTask>) = safeLaunch{
        flightTasksUseCase.insertTasks(tasks)
    }

    suspend fun onSignedOut() = safeLaunch{
        flightTasksUseCase.onSignedOut()
    }

    internal suspend fun invalidateDb(fetchedIds: List<String>) = safeLaunch{
        val toDelete = flightTasksUseCase.selectAllTasksLite().filter { !fetchedIds.contains(it.id) }
        flightTasksUseCase.delete(toDelete)
    }
}
