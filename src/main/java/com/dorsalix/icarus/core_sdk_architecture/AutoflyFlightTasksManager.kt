/*
 * Keeps the flight task and job lists loaded, tracks the currently selected task, and runs the
 * assign, unassign and status-change actions. A host lifecycle drives it: ON_CREATE wires up the
 * observers and ON_DESTROY tears everything down. Network, sign-in, user and company changes
 * trigger reloads through the task and job repositories. Team changes and stale fetch timestamps
 * clear the cached data. Task selection and each kind of load run as a single cancellable Job at a
 * time. A loading flag makes repeated load calls a no-op unless they are forced.
 */
package com.dorsalix.icarus.core_sdk_architecture

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.statusChangedMessageRes
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.mission.FlightTaskUIWrapper
import com.dorsalix.icarus.core_models.local.mission.JobUIWrapper
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_models.rest.UserTaskStatus
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import com.dorsalix.icarus.core_sdk_architecture.mission.SuggestedMissionsSortUseCase
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

/**
 * Shares the coroutine scopes of BaseManager. Every action is launched on ioCoroutineScope with
 * its own handler, so a failure is logged or shown as a toast and never reaches the caller.
 */
class AutoflyFlightTasksManager(
    internal val context: Application,
    internal val dataStoreRepository: DataStoreRepository,
    internal val flightTasksRepository: AutoflyFlightTasksRepository,
    internal val flightJobsRepository: AutoflyFlightJobsRepository,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val identityRepository: IdentityRepository,
    internal val missionUIManager: AutoflyMissionUIManager,
    internal val toastUtils: ToastUtils,
    private val companyRepository: CompanyRepository,
    private val userRepository: AutoflyUserRepository,
    private val teamsManager: TeamsManager,
    internal val suggestedMissionsSortUseCase: SuggestedMissionsSortUseCase,
    internal val eventsManager: AutoflyEventsManager,
    private val fetchTimeManager: FetchTimeManager,
    internal val geofenceManager: AutoflyTaskGeofencingManager,
    internal val userConfigManager: UserConfigManager
) : BaseManager() {

    /**
     * Holds the pending selection, which is cancelled whenever a newer selection arrives or on
     * destroy.
     */
    private var taskSelectionJob: Job? = null

    /**
     * Lazy, so the same observer instance is handed out on every access and can be registered and
     * later removed.
     */
    val lifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> init()
                Lifecycle.Event.ON_DESTROY -> destroy()
                else -> {
                }
            }
        }
    }

    private var loadingTasksJob: Job? = null
    private var loadingJobsJob: Job? = null
    /**
     * Source of truth for the selection, which is reset to null on destroy and on reset.
     */
    internal val _taskSelectionStateFlow = MutableStateFlow<FlightTask?>(null)
    val selectedTaskFlow: StateFlow<FlightTask?> = _taskSelectionStateFlow.asStateFlow()
    /**
     * Set before a load starts and cleared when it ends or fails. While it is true, unforced load
     * calls return early.
     */
    internal var isTasksLoading = false
    internal var isJobsLoading = false

    val selectedTask: FlightTask?
        get() = _taskSelectionStateFlow.value

    /**
     * Each access builds a new merged flow. UI events are mapped to Unit, so collectors only learn
     * that something changed.
     */
    val assignedTaskUpdateEvent: Flow<Unit>
        get() = merge(
            flightTasksRepository.updateTasksEvent,
            missionUIManager.uiEvent.map { },
        )

    val jobsUpdateEvent: Flow<Unit>
        get() = merge(
            flightJobsRepository.updateJobsEvent.map { },
            missionUIManager.uiEvent.map { },
        )

    fun onTaskSelected(taskId: String? = null) {
        val currentSelectedTask = selectedTask
        // A repeated id is ignored, including null when nothing is selected. This avoids
        // restarting the geofence for the same task.
        if (taskId != currentSelectedTask?.id) {
            taskSelectionJob.cancelCoroutine()
            taskSelectionJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, exception ->
                Timber.e(exception, "An error occurred when selecting task")
            }) {
                Timber.d("New selected task = $taskId")
                // A null id clears the selection. An id that no repository knows, or whose lookup
                // fails, also ends with no selection; the geofence follows the selected task.
                selectTask(taskId)
            }
        }
    }

    private fun init() {
        checkIfNeedReset()
        // Any emission from these sources retriggers the check below. The emitted value itself is
        // ignored.
        merge(
            networkConnectivityManager.isNetworkAvailableFlow,
            identityRepository.isSignedInFlow(),
            userRepository.userFlow,
            companyRepository.companyFlow
        ).throttleLatest(500)
            .onEach {
                // The current state is re-read here, so an emission such as the network dropping
                // does not start a load. The 2 s delay runs before both loads, which may then be
                // skipped if a load is already in progress.
                if (networkConnectivityManager.isNetworkAvailable() && identityRepository.isSignedIn()) {
                    delay(2000)
                    loadTasks()
                    loadJobs()
                }
            }
            .catch { e ->
                Timber.e(e, "An error occurred in the network connection flow")
            }
            .launchIn(defaultCoroutineScope)

        // A team switch drops both cached lists and the selection. The next trigger from the
        // merged flow reloads them.
        teamsManager.teamChangeEvent.onEach {
            reset()
        }.catch {
            Timber.e(it, "An error occurred on team change event")
        }.launchIn(defaultCoroutineScope)

        eventsManager.eventFlow
            .onEach { event ->
                when (event) {
                    is AutoflyEvent.FlightTaskFinished -> handleTaskFinishedEvent(
                        task = event.task,
                        hasStoppedManually = event.hasStoppedManually
                    )
                    else -> {}
                }
            }
            .catch {
                Timber.e(it, "An error occurred on events observer")
            }
            .launchIn(defaultCoroutineScope)
    }

    /**
     * The selection and both loads are cancelled before the scopes, and the state is then cleared.
     * A later ON_CREATE therefore starts from an empty selection with no loading flags set.
     */
    private fun destroy() {
        taskSelectionJob.cancelCoroutine()
        taskSelectionJob = null
        cancelTasksLoading()
        cancelJobsLoading()
        cancelScopes()
        geofenceManager.cleanup()
        _taskSelectionStateFlow.value = null
        isTasksLoading = false
        isJobsLoading = false
    }

    /**
     * Not forced, so this does nothing for whichever list is already loading.
     */
    fun onFlightTaskOpened() {
        loadTasks()
        loadJobs()
    }

    fun loadTasks(force: Boolean = false) {
        if (isTasksLoading && !force) return
        isTasksLoading = true
        // On a forced call the older job is cancelled. Its completion line never runs, so the flag
        // stays true for the new job.
        cancelTasksLoading()
        loadingTasksJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, t ->
            isTasksLoading = false
            Timber.e(t, "An error occurred when loading tasks")
        }) {
            flightTasksRepository.loadTasksSuspend(force)
            isTasksLoading = false
        }
    }

    fun loadJobs(force: Boolean = false) {
        if (isJobsLoading && !force) return
        isJobsLoading = true
        cancelJobsLoading()
        loadingJobsJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, t ->
            isJobsLoading = false
            Timber.e(t, "An error occurred when loading jobs")
        }) {
            // The jobs are loaded first and then the tasks belonging to them, one after the other,
            // with the same force value.
            flightJobsRepository.loadJobsSuspend(force)
            flightJobsRepository.loadTasksForJobs(force)
            isJobsLoading = false
        }
    }

    fun assignTaskToUser(taskId: String): Job = ioCoroutineScope.launch(
        CoroutineExceptionHandler { _, t ->
            Timber.e(t, "An error occurred when assigning task")
        }
    ) {
        // A missing task throws, which the handler only logs. The caller sees nothing beyond the
        // finished Job.
        getTaskById(taskId)?.let {
            flightTasksRepository.assignTaskToUser(it)
            toastUtils.showToast(R.string.task_assigned_successfully)
        } ?: throw Exception("No task found")
    }

    fun unAssignTaskToUser(taskId: String): Job = ioCoroutineScope.launch(
        CoroutineExceptionHandler { _, t ->
            Timber.e(t, "An error occurred when unassigning task")
        }
    ) {
        getTaskById(taskId)?.let {
            // Only the current assignee may unassign. Anyone else gets an error toast, and this
            // toast appears whatever the caller wants.
            if (userRepository.user?.id == it.assignedId) {
                flightTasksRepository.unAssignTaskFromUser(it)
                toastUtils.showToast(R.string.task_unasigned)
            } else toastUtils.showToast(R.string.task_status_change_unassigned_error)
        } ?: throw Exception("No task found")
    }

    fun changeTaskStatus(
        taskId: String,
        newStatus: UserTaskStatus,
        withMessage: Boolean = true
    ): Job = ioCoroutineScope.launch(
        CoroutineExceptionHandler { _, t ->
            if (t is TaskStatusException) {
                // Maps each TaskStatusException subtype to a toast. A subtype not listed falls
                // back to the skipped message. Any other error, including a missing task, is only
                // logged.
                val status = when (t) {
                    is TaskStartingException -> R.string.task_status_change_already_set_error
                    is TaskProcessingException -> R.string.task_processing_status
                    is TaskCompletedException -> R.string.task_completed_status
                    is TaskSkippedException -> R.string.task_skipped_status
                    else -> R.string.task_skipped_status
                }
                if (withMessage) toastUtils.showToast(status)
            } else {
                Timber.e(t, "An error occurred when updating task status")
            }
        }
    ) {
        getTaskById(taskId)?.let { task ->
            if (userRepository.user?.id == task.assignedId) {
                flightTasksRepository.changeTaskStatus(task, newStatus)
                if (withMessage) {
                    toastUtils.showToast(newStatus.statusChangedMessageRes())
                }
            } else if (withMessage) {
                toastUtils.showToast(R.string.task_status_change_unassigned_error)
            }
        } ?: throw Exception("No task found")
    }

    private fun cancelTasksLoading() {
        loadingTasksJob.cancelCoroutine()
        loadingTasksJob = null
    }

    private fun cancelJobsLoading() {
        loadingJobsJob.cancelCoroutine()
        loadingJobsJob = null
    }

    suspend fun getTaskById(taskId: String): FlightTask? {
        // Failures are logged and turn into a null result. The tasks repository is checked first;
        // the jobs repository is only consulted when it has no task with this id.
        val result = Ref.ObjectRef<FlightTask?>()
        supervisorScope { GetTaskByIdLauncher(result, this@AutoflyFlightTasksManager, taskId)(this) }
        return result.element ?: flightJobsRepository.loadCachedTaskById(taskId)
    }

    /**
     * The launcher stores its list in result. If it leaves result unset, the method returns an
     * empty list, so callers never see null.
     */
    suspend fun getTasksUIItems(): List<FlightTaskUIWrapper> {
        val result = Ref.ObjectRef<List<FlightTaskUIWrapper>?>()
        supervisorScope { TasksUiLauncher(result, this@AutoflyFlightTasksManager)(this) }
        return result.element ?: listOf()
    }

    suspend fun getJobsUIItems(): List<JobUIWrapper> {
        val result = Ref.ObjectRef<List<JobUIWrapper>?>()
        supervisorScope { JobsUiItemsSafeLaunch(result, this@AutoflyFlightTasksManager)(this) }
        return result.element ?: listOf()
    }

    /**
     * Auto-completes a finished task silently, but only when it was neither stopped by hand nor a
     * manual task. The returned Job is not awaited.
     */
    private suspend fun handleTaskFinishedEvent(task: FlightTask?, hasStoppedManually: Boolean = false) {
        if (task != null && !hasStoppedManually && !task.isManual) {
            changeTaskStatus(task.id, UserTaskStatus.COMPLETED, false)
        }
    }

    private fun checkIfNeedReset() {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, exception ->
            Timber.e(exception, "checkIfNeedReset occurred an error")
        }) {
            // Example: a team change at 200 with a task fetch at 150 gives 200 > 150, so the cache
            // predates the team switch and is cleared. If the team time is null, or both fetch
            // times are null, nothing is reset.
            val teamTs = teamsManager.teamChangeTime
            val taskTransactionTs = fetchTimeManager.getFetchTime("tasks_fetch_timestamp")
            val jobTransactionTs = fetchTimeManager.getFetchTime("jobs_fetch_timestamp")
            if (teamTs != null
                && (
                    (taskTransactionTs != null && teamTs > taskTransactionTs)
                            ||
                            (jobTransactionTs != null && teamTs > jobTransactionTs)
                    )
            ) {
                reset()
            }
        }
    }

    /**
     * Clears the repositories and the selection first, then drops the loading flags and cancels
     * any load still running.
     */
    private suspend fun reset() {
        flightTasksRepository.onSignedOut()
        flightJobsRepository.onSignedOut()
        _taskSelectionStateFlow.value = null
        isTasksLoading = false
        isJobsLoading = false
        cancelTasksLoading()
        cancelJobsLoading()
    }
}
