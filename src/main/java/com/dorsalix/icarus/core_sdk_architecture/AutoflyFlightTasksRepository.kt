/*
 * Keeps a local database of flight tasks in step with the remote API and signals listeners through
 * updateTasksEvent when it changes. Cache reads and the remote refresh run inside supervisorScope,
 * and the launched work writes its outcome into a Ref holder that the caller returns. A holder
 * left unset reads as null, or as false for the refresh. loadTasksSuspend records refresh progress
 * in tasksDataStatus. The assign, unassign and status methods call the API first, then store an
 * updated copy of the task, then emit; if the API call throws, the later steps do not run.
 */
package com.dorsalix.icarus.core_sdk_architecture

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
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.supervisorScope
import org.koin.java.KoinJavaComponent

class AutoflyFlightTasksRepository constructor(
    internal val flightTasksUseCase: FlightTasksUseCase,
    private val userRepository: AutoflyUserRepository,
    internal val fetchTimeManager: FetchTimeManager,
    internal val dataStoreRepository: DataStoreRepository,
    internal val eventsManager: AutoflyEventsManager
) : BaseManager() {

    /**
     * Within this class only loadTasksSuspend changes this, moving it to CACHED_AND_FETCHING and
     * then to CACHED_FETCHING_SUCCEED or CACHED_FETCHING_ERROR.
     */
    internal var tasksDataStatus = CacheDataStatus.NOT_CACHED

    /**
     * The single extra buffer slot lets tryEmit succeed without suspending while one signal is
     * pending, so a burst of changes may reach a slow collector as fewer signals; collectors
     * should reload rather than count them.
     */
    val updateTasksEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * Looked up from Koin on every access instead of being held in a field.
     */
    internal val apiInterface: ApiInterface get() = KoinJavaComponent.get(ApiInterface::class.java)

    suspend fun loadTasksSuspend(force: Boolean = false) {
        // Only a successful earlier fetch short-circuits. After CACHED_FETCHING_ERROR, or while
        // another fetch is in progress, a call without force fetches again.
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

    suspend fun loadCachedTasksLite(): List<FlightTaskLite>? {
        val result = Ref.ObjectRef<List<FlightTaskLite>?>()
        supervisorScope { loadCachedTasksLiteSafeLaunch(result, this@AutoflyFlightTasksRepository) }
        return result.element
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun loadCachedTasksCountByJob(): List<JobTasksCountDTO>? {
        // The holder is typed Any?, so the cast below is unchecked and is only as sound as what
        // the launched block stores.
        val result = Ref.ObjectRef<Any?>()
        supervisorScope { loadCachedTasksCountByJobSafeLaunch(result, this@AutoflyFlightTasksRepository) }
        return result.element as List<JobTasksCountDTO>?
    }

    // Fetches tasks page by page, caching each page, then drops cached tasks that were not returned.
    private suspend fun loadRemoteTasks(): Boolean {
        val result = Ref.ObjectRef<Boolean?>()
        supervisorScope { loadRemoteTasksSafely(this, result) }
        // A refresh that never sets the holder counts as a failure.
        return result.element ?: false
    }

    suspend fun getCachedTaskById(taskId: String?): FlightTask? {
        // A null id returns null without querying the database.
        taskId ?: return null
        return supervisorScope { loadFlightTaskById(this, taskId) } as FlightTask?
    }

    suspend fun assignTaskToUser(flightTask: FlightTask) {
        // The user is read before the request, but a missing user throws while the request body is
        // being built, so no request is sent.
        val userId = userRepository.user?.id
        apiInterface.assignTaskToUser(
            taskId = flightTask.id,
            body = FlightTaskAssignBody(userId ?: throw Exception("No user fetched"))
        )
        val updatedFlightTask = flightTask.copy(
            assignedId = userId
        )
        flightTasksUseCase.updateFlightTask(updatedFlightTask)
        updateTasksEvent.tryEmit(Unit)
    }

    suspend fun unAssignTaskFromUser(flightTask: FlightTask) {
        apiInterface.assignTaskToUser(
            taskId = flightTask.id,
            body = FlightTaskAssignBody(null)
        )
        val updatedFlightTask = flightTask.copy(
            assignedId = null
        )
        flightTasksUseCase.updateFlightTask(updatedFlightTask)
        updateTasksEvent.tryEmit(Unit)
    }

    suspend fun changeTaskStatus(flightTask: FlightTask, newStatus: UserTaskStatus) {
        // An unchanged status sends no request, writes nothing and emits no event.
        if (flightTask.status == newStatus) return
        apiInterface.changeTaskStatus(
            taskId = flightTask.id,
            body = FlightTaskCompleteBody(newStatus.name)
        )
        val updatedFlight = flightTask.copy(
            status = newStatus
        )
        flightTasksUseCase.updateFlightTask(updatedFlight)
        updateTasksEvent.tryEmit(Unit)
    }

    internal suspend fun saveCachedTasks(tasks: List<FlightTask>) {
        supervisorScope { saveCachedTasksSafely(this, tasks) }
    }

    suspend fun onSignedOut() {
        supervisorScope { clearTasksOnSignedOut(this) }
    }

    internal suspend fun invalidateDb(fetchedIds: List<String>) {
        supervisorScope { invalidateDb(this, fetchedIds) }
    }
}
