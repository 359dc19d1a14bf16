/*
 * Hosts the missions panel: a ConstraintLayout that inflates a binding holding the title bar and
 * the selection, details, config, executing and flight-path-executing subviews, and connects them
 * to managers resolved lazily through Koin. User input leaves through listener objects built in
 * initViews and becomes manager calls. Manager state comes back through collectors started in
 * initMissionObservers, which route into handleUIState, handleMissionStatus, handleSelectedTask,
 * handleSelectedMission and updateSelectionView. The view drives its own lifecycle from attach and
 * detach, so those collectors run only while it is RESUMED. List loads share one job field, so a
 * newer load cancels an older one, and the saved scroll position is applied only until one load
 * completes.
 */
package com.dorsalix.icarus.ui_missions

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.dorsalix.icarus.core_common.asAutoflyLocation2D
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_common.repeatingFlow
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.colorRes
import com.dorsalix.icarus.core_common.extensions.notActiveOrNotPresent
import com.dorsalix.icarus.core_common.extensions.toStartTaskCondition
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.inflater
import com.dorsalix.icarus.core_common.ui.popup
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_location.AutoflyUserLocationProvider
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus
import com.dorsalix.icarus.core_models.local.isUploading
import com.dorsalix.icarus.core_models.local.mission.AutoflyMission
import com.dorsalix.icarus.core_models.local.mission.FlightTaskUIWrapper
import com.dorsalix.icarus.core_models.local.mission.JobUIWrapper
import com.dorsalix.icarus.core_models.local.mission.LocalMissionConfig
import com.dorsalix.icarus.core_models.local.mission.MissionStartOption
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.UserTaskStatus
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksManager
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseMissionsManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import com.dorsalix.icarus.core_sdk_architecture.mission.MissionLoadingType
import com.dorsalix.icarus.core_sdk_architecture.mission.history.MissionHistoryRecorder
import com.dorsalix.icarus.core_sdk_architecture.mission.turbine_config.TurbineConfigManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import com.dorsalix.icarus.ui_common.CommonPopups
import com.dorsalix.icarus.ui_missions.databinding.PopupGeofenceStatusBinding
import com.dorsalix.icarus.ui_missions.databinding.ViewMissionsBinding
import com.dorsalix.icarus.ui_missions.models.FlightPathExecutingListener
import com.dorsalix.icarus.ui_missions.models.MissionDetailsListener
import com.dorsalix.icarus.ui_missions.models.MissionExecutingListener
import com.dorsalix.icarus.ui_missions.models.MissionSelectionListener
import com.dorsalix.icarus.ui_missions.models.MissionSettingListener
import com.dorsalix.icarus.ui_missions.models.MissionViewFileListener
import com.dorsalix.icarus.ui_missions.models.TaskOption
import com.dorsalix.icarus.ui_missions.util.availableActions
import com.dorsalix.icarus.ui_missions.util.isInfoButtonVisible
import com.dorsalix.icarus.ui_missions.views.MissionPopups

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent.inject

/**
 * A view that acts as its own LifecycleOwner. Attach and detach drive the lifecycle, so all
 * observers run only while the view is in a window.
 */
class MissionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Starts at INITIALIZED and is moved only by onAttachedToWindow and onDetachedFromWindow. The
     * state never goes below CREATED, so lifecycleScope itself stays active across a detach; only
     * the repeatOnLifecycle(RESUMED) blocks stop and restart.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Each manager is a Koin lazy delegate, resolved on first access rather than at construction.
     * In edit mode init is skipped, so none of them is resolved there.
     */
    internal val missionsViewModel: AutoflyBaseMissionsManager by inject(
        AutoflyBaseMissionsManager::class.java
    )
    internal val flightTasksManager: AutoflyFlightTasksManager by inject(
        AutoflyFlightTasksManager::class.java
    )
    /**
     * Supplies uiState and uiStateFlow, which choose the visible screen and list type. It also
     * keeps the saved scroll state and the isScrollRestored flag that the list loaders read and
     * set.
     */
    internal val missionUIManager: AutoflyMissionUIManager by inject(AutoflyMissionUIManager::class.java)
    /**
     * Holds the LocalMissionConfig. Every edit made here copies missionConfig with one field
     * changed and passes the copy to updateConfig. The result reaches the details and config
     * subviews either directly or through missionConfigFlow.
     */
    private val missionConfigManager: AutoflyMissionConfigManager by inject(
        AutoflyMissionConfigManager::class.java
    )
    /**
     * Its originSelectedMission decides whether a start confirmation starts a mission or a flight
     * path, and whether a start event is reported.
     */
    internal val missionStatusManager: AutoflyMissionStatusManager by inject(
        AutoflyMissionStatusManager::class.java
    )
    internal val missionHistoryRecorder: MissionHistoryRecorder by inject(
        MissionHistoryRecorder::class.java
    )
    /**
     * Its state.inProgress and state.selectedFlightPath are checked before a flight path starts
     * and before a selected task is dropped.
     */
    internal val flightPathManager: AutoflyFlightPathManager by inject(AutoflyFlightPathManager::class.java)
    internal val toastUtils: ToastUtils by inject(ToastUtils::class.java)
    /**
     * Read only by droneOrRCLocationPresent, for the aircraft's position.
     */
    private val djiManager: AutoflyDJIManager by inject(AutoflyDJIManager::class.java)
    private val locationProvider: AutoflyUserLocationProvider by inject(AutoflyUserLocationProvider::class.java)
    private val turbineConfigManager: TurbineConfigManager by inject(TurbineConfigManager::class.java)
    private val eventsManager: AutoflyEventsManager by inject(AutoflyEventsManager::class.java)
    private val fetchTimeManager: FetchTimeManager by inject(FetchTimeManager::class.java)
    private val userConfigManager: UserConfigManager by inject(UserConfigManager::class.java)
    /**
     * Its status gates whether a selected task may be dropped. It also feeds the executing view,
     * the details start condition and the popup label.
     */
    private val geofenceManager: AutoflyTaskGeofencingManager by inject(
        AutoflyTaskGeofencingManager::class.java
    )

    /**
     * Shared by handleFlightTasks, handleJobs and handleMissions. Each of them cancels this job
     * before launching its own, so only the newest list load writes to the selection view,
     * whichever list type it is for.
     */
    private var updateListJob: Job? = null
    /**
     * Holds the selectTask coroutine started by handleTaskClick. A new task click cancels the
     * previous one before it can finish.
     */
    private var taskSelectionJob: Job? = null

    /**
     * Each listener is also kept in a field besides being set on its subview. Detach clears both,
     * and initViews builds new objects on the next attach.
     */
    private var flightPathListener: FlightPathExecutingListener? = null
    private var missionSelectionListener: MissionSelectionListener? = null
    private var missionExecutingListener: MissionExecutingListener? = null
    private var missionDetailsListener: MissionDetailsListener? = null
    private var missionConfigListener: MissionSettingListener? = null
    /**
     * Non-null only while the geofence popup is open. showGeofenceStatePopup uses it as the
     * toggle, so a second tap closes the popup instead of opening another.
     */
    private var geofencePopup: PopupWindow? = null
    /**
     * The status label inside the open popup. While it is null, updateGeofencePopupStatus writes
     * nothing.
     */
    private var geofencePopupStateLabel: TextView? = null

    // True when either the aircraft or the user's device reports a valid location.
    private val droneOrRCLocationPresent: Boolean
        get() {
            // With no aircraft location, the left side is null == true, which is false, so the
            // result depends only on the device location check.
            return djiManager.aircraftLocation3D?.asAutoflyLocation2D()
                ?.isLocationCorrect() == true || (locationProvider.currentLocation?.isLocationCorrect() == true)
        }

    /**
     * Read only when the import entry of the other-actions popup is clicked. If it is null, that
     * click does nothing.
     */
    var listener: MissionViewFileListener? = null

    /**
     * Null in edit mode.
     */
    internal var _binding: ViewMissionsBinding? = null

    /**
     * The binding must be inflated before init(), because initViews dereferences _binding with !!
     * and would throw otherwise.
     */
    init {
        if (!isInEditMode) {
            _binding = ViewMissionsBinding.inflate(LayoutInflater.from(context), this, true)
            init()
        } else {
            // Edit mode inflates the layout without keeping a binding and skips init. No listener,
            // observer or manager is set up in the layout preview.
            LayoutInflater.from(context).inflate(R.layout.view_missions, this, true)
        }
        // Runs on every construction outside edit mode, so the first list load of each new view
        // restores the saved scroll position.
        if (!isInEditMode) missionUIManager.isScrollRestored = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Back from a detach: the listeners and the open state that detach dropped are set
            // again.
            if (lifecycleRegistry.currentState == Lifecycle.State.CREATED) {
                initViews()
                missionUIManager.onMissionViewOpen()
            }
            // Entering RESUMED starts every repeatOnLifecycle(RESUMED) block from
            // initMissionObservers. On a re-attach each block begins a fresh collection of its
            // flow.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isInEditMode) return
        // A view that was never attached keeps its state. It still runs the cleanup below.
        if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
            // CREATED, not DESTROYED, stops the collectors and lets a later attach resume them.
            lifecycleRegistry.currentState = Lifecycle.State.CREATED
        }
        // Cancels the list and task-selection jobs and reports the view closed to the UI manager.
        // The geofence popup is then dismissed while the view leaves its window.
        onDestroy()
        removeGeofenceStatePopup()
        // Subview listeners are dropped first, then the fields. While the view is detached, no
        // subview callback reaches the managers, and the next attach installs fresh listeners.
        _binding?.flightPathExecuting?.listener = null
        _binding?.missionSelectionView?.listener = null
        _binding?.missionExecutingView?.listener = null
        _binding?.missionDetailsView?.missionDetailsListener = null
        _binding?.missionConfigView?.listener = null
        flightPathListener = null
        missionSelectionListener = null
        missionExecutingListener = null
        missionDetailsListener = null
        missionConfigListener = null
        // The binding is kept, so the panel updates again after a re-attach.
    }

    /**
     * Order matters. Views and observers are set up first, and the UI manager is told the view is
     * open and updates its screen. Only then is the current state pushed through the handlers, so
     * the subviews show it before any collector runs; collectors start only once the first attach
     * reaches RESUMED.
     */
    private fun init() {
        initViews()
        initMissionObservers()

        missionUIManager.onMissionViewOpen()
        missionUIManager.updateUIScreen()

        // Flight-task data is opened only when the UI manager reports that flight tasks are shown.
        // The missions manager is told of the open view in every case.
        if (missionUIManager.isShowingFlightTasks()) {
            flightTasksManager.onFlightTaskOpened()
        }
        missionsViewModel.onMissionViewOpen()

        // The handlers read current snapshots directly, not flows, so the first frame already
        // reflects the selected mission, task, status and screen.
        handleUIState(missionUIManager.uiState)
        handleMissionStatus(missionsViewModel.missionStatus)
        handleSelectedTask(flightTasksManager.selectedTask)
        handleSelectedMission(missionsViewModel.originSelectedMission)

        // This launch is not tied to RESUMED, so it runs about 200 ms after construction even
        // before the view is attached. The empty handler drops any exception thrown while loading
        // the list.
        lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(200)
            updateSelectionView()
        }
    }

    /**
     * Called only from onDetachedFromWindow. It cancels pending list and task-selection work and
     * reports the view closed; a re-attach reports it open again.
     */
    private fun onDestroy() {
        updateListJob.cancelCoroutine()
        updateListJob = null
        taskSelectionJob.cancelCoroutine()
        taskSelectionJob = null
        missionUIManager.onMissionViewClosed()
    }

    /**
     * Needs a non-null binding, so it is called only outside edit mode: from init, and from a
     * re-attach after a detach. Each call creates new listener objects, replaces the old ones on
     * the subviews, and pushes the current start index, route size and config into them.
     */
    private fun initViews() {
        _binding!!.apply {
            // With a job open, back returns to the job list, because handleJobClick(null) clears
            // the job and reloads jobs. Only with no job open does back report the panel closed
            // and hand the step to the UI manager.
            title.setBackButtonClickListener {
                if (missionUIManager.uiState.selectedJobId != null) {
                    handleJobClick(null)
                } else {
                    eventsManager.provideEvent(AutoflyEvent.FlightTasksPanelClosed)
                    missionUIManager.handleBackClick()
                }
            }
            title.setOtherButtonClickListener {
                // If the title's inner binding or its other button is null, the click returns
                // without a popup. The suggested option is enabled only when
                // droneOrRCLocationPresent is true.
                MissionPopups.showOtherActionsPopup(
                    anchor = title.binding?.otherButton ?: return@setOtherButtonClickListener,
                    currentSortType = missionsViewModel.uiState.sortType,
                    suggestedEnable = droneOrRCLocationPresent,
                    isFlightTasks = missionUIManager.uiState.isUsingFlightTasks,
                    onImportMissionClick = {
                        listener?.selectImportMission()
                    },
                    onSyncClick = {
                        if (missionUIManager.uiState.isUsingFlightTasks) {
                            // Forced reloads of tasks and jobs happen only in flight-task mode.
                            // Missions are force-reloaded in every mode.
                            flightTasksManager.loadTasks(true)
                            flightTasksManager.loadJobs(true)
                        }
                        missionsViewModel.loadMissions(true)
                    },
                    onSortTypeSelect = {
                        missionUIManager.onSortTypeChange(it)
                        if (missionUIManager.uiState.tasksUIType == FlightTasksUIType.TASKS) {
                            // After a sort change, only a TASKS list is rebuilt from this
                            // callback. For other list types no refresh is started here.
                            updateSelectionView()
                        }
                    }
                )
            }

            title.setMissionTypeButtonClickListener {
                // TASKS and JOBS are left out of the popup when flight tasks are not in use;
                // otherwise nothing is left out.
                val availableTypes = if (!missionUIManager.uiState.isUsingFlightTasks) listOf(
                    FlightTasksUIType.TASKS, FlightTasksUIType.JOBS
                ) else emptyList()

                // Inside a job the popup marks JOBS as current, whatever tasksUIType holds. The
                // chosen type then goes through handleTasksUISelected, which clears selections as
                // needed.
                MissionPopups.showTasksTypePopup(
                    anchor = title.binding?.missionTypeButton ?: return@setMissionTypeButtonClickListener,
                    currentMissionType = if (missionUIManager.uiState.selectedJobId != null) FlightTasksUIType.JOBS else missionUIManager.uiState.tasksUIType,
                    disabledTypes = availableTypes,
                    onMissionTypeSelect = {
                        handleTasksUISelected(it)
                    }
                )
            }

            // Toggles the popup: a tap while it is open closes it.
            title.setGeofenceButtonClickListener {
                showGeofenceStatePopup()
            }

            flightPathListener = object : FlightPathExecutingListener {
                override fun onStopConfirmedClick(selectedStatus: UserTaskStatus) {
                    flightPathManager.stopFlightPath(selectedStatus)
                }
            }
            flightPathExecuting.listener = flightPathListener


            missionSelectionView.setLoadMissionButtonText(R.string.next)
            // onInfoClick and onLoadClick both open the mission info. Mission, job and task clicks
            // go to this view's handlers, which apply the flight-path and geofence checks before
            // changing selection.
            missionSelectionListener = object : MissionSelectionListener {
                override fun onInfoClick() {
                    missionUIManager.handleOpenMissionInfo()
                }

                override fun onMissionClick(missionId: String) {
                    handleMissionClick(missionId)
                }

                override fun onLoadClick() {
                    missionUIManager.handleOpenMissionInfo()
                }

                override fun onJobClick(job: JobUIWrapper) {
                    handleJobClick(job)
                }

                override fun onTaskClick(taskId: String) {
                    handleTaskClick(taskId)
                }

                override fun onTaskLongClick(uiWrapper: FlightTaskUIWrapper, anchor: View) {
                    // The options depend on the wrapper and the current user id. If none is
                    // available, the long press shows nothing.
                    val availableOptions = uiWrapper.availableActions(missionsViewModel.userId)
                    if (availableOptions.isNotEmpty()) {
                        MissionPopups.showTaskOptionsPopup(
                            anchor = anchor,
                            values = availableOptions,
                            selectedCallback = {
                                when (it) {
                                    // Each option maps to one flight-tasks manager call keyed by
                                    // the task id. Three of them set a status: COMPLETED,
                                    // IN_PROGRESS or FAILED.
                                    TaskOption.ASSIGN ->
                                        flightTasksManager.assignTaskToUser(uiWrapper.id)

                                    TaskOption.UNASSIGN ->
                                        flightTasksManager.unAssignTaskToUser(uiWrapper.id)

                                    TaskOption.MARK_COMPLETED ->
                                        flightTasksManager.changeTaskStatus(
                                            uiWrapper.id,
                                            UserTaskStatus.COMPLETED
                                        )

                                    TaskOption.MARK_IN_PROGRESS ->
                                        flightTasksManager.changeTaskStatus(
                                            uiWrapper.id,
                                            UserTaskStatus.IN_PROGRESS
                                        )

                                    TaskOption.MARK_FAILED ->
                                        flightTasksManager.changeTaskStatus(
                                            uiWrapper.id,
                                            UserTaskStatus.FAILED
                                        )
                                }
                            }
                        )
                    }
                }

                override fun onLoadMoreClick(type: MissionLoadingType) {
                    // Asks for the next page of the list type named by the button, such as
                    // Waypoints, Mapping or Corridor.
                    missionsViewModel.loadMissions(type = type)
                }

                override fun onScrollPositionUpdated(position: Int, offset: Int) {
                    // Keeps the position in the UI manager, where the list loaders read it back
                    // until isScrollRestored is set.
                    missionUIManager.onScrollPositionUpdated(position, offset)
                }
            }
            missionSelectionView.listener = missionSelectionListener

            missionExecutingListener = object : MissionExecutingListener {
                override fun onPauseOrResumeClick() {
                    missionsViewModel.pauseOrResumeMission()
                }

                override fun onStopConfirmedClick() {
                    missionsViewModel.stopMission()
                }

                override fun onRestartFrom(index: Int) {
                    // The index is handed to the missions manager, which restarts the original
                    // mission from that route point.
                    missionsViewModel.restartOriginalMissionFromIndex(index)
                }
            }
            missionExecutingView.listener = missionExecutingListener


            missionDetailsListener = object : MissionDetailsListener {
                override fun onStartMissionClick(startOption: MissionStartOption) {
                    // The start event is sent only when a mission is selected. A flight-path start
                    // sends no event, but it still stores the start option and shows the
                    // confirmation.
                    val mission = missionStatusManager.originSelectedMission
                    if (mission != null) {
                        eventsManager.provideEvent(
                            AutoflyEvent.MissionStartRequested(
                                missionId = mission.id,
                                missionType = mission.missionTypeChecked?.name,
                                startOption = startOption::class.simpleName ?: "unknown",
                                isReversed = when (startOption) {
                                    is MissionStartOption.FromLastLocation -> {
                                        // Only the two resume options carry a reversal flag; the
                                        // else branch reports false for the rest. The option's
                                        // class simpleName names it, or "unknown" when there is
                                        // none.
                                        startOption.isReversed
                                    }
                                    is MissionStartOption.FromLastWaypoint -> {
                                        startOption.isReversed
                                    }
                                    else -> false
                                }
                            )
                        )
                    }
                    // Runs whether or not a mission is selected. Only startOption changes in the
                    // copied config, and then the confirmation step is shown.
                    missionConfigManager.updateConfig(
                        missionConfigManager.missionConfig.copy(startOption = startOption)
                    )
                    missionUIManager.handleShowMissionConfirmEvent()
                }

                override fun onStartMissionConfirmed() {
                    // A selected mission takes priority over a flight path. A flight path starts
                    // only if one is selected and none is in progress; otherwise confirming does
                    // nothing.
                    if (missionStatusManager.originSelectedMission != null) {
                        missionsViewModel.onStartMissionConfirmed()
                    } else {
                        if (flightPathManager.state.selectedFlightPath != null && !flightPathManager.state.inProgress) {
                            flightPathManager.startFlightPath()
                        }
                    }
                }

                override fun onEditConfigClick() {
                    missionUIManager.handleEditMissionConfigClick()
                }

                override fun onTurbineConfigChange(config: TurbineInspectionConfig) {
                    turbineConfigManager.onConfigChanged(config)
                }

                override fun onCustomMessageChange(message: String?) {
                    // Blank text is stored as null. For example, "   " becomes null, while " hi "
                    // is kept as given.
                    missionConfigManager.updateConfig(
                        missionConfigManager.missionConfig.copy(customMessage = message?.ifBlank { null })
                    )
                }

                override fun onReverseRouteClick() {
                    // The flag is flipped in the copied config before the missions manager is told
                    // of the change, so the new value is already stored when it reacts.
                    missionConfigManager.updateConfig(
                        missionConfigManager.missionConfig.let {
                            it.copy(isMissionRouteReversed = !it.isMissionRouteReversed)
                        }
                    )
                    missionsViewModel.handleReversedRouteChange()
                }

                override fun onError(message: String) {
                    toastUtils.showToast(message)
                }

                override fun onFavoriteToggle(id: String) {
                    missionsViewModel.onFavoriteMissionToggle(id)
                }

                override fun onConfirmInteraction() {
                    missionUIManager.handleMissionConfirmUserInteraction()
                }

                override fun onAutoCloseMissionViewChange(enabled: Boolean) {
                    // Passed as a user change, like edits from the config view. The other
                    // updateConfig calls in this view pass no flag.
                    missionConfigManager.updateConfig(
                        config = missionConfigManager.missionConfig.copy(
                            isAutoCloseMissionViewOnStart = enabled
                        ),
                        isUserChange = true
                    )
                }
            }
            missionDetailsView.missionDetailsListener = missionDetailsListener


            missionConfigListener = object : MissionSettingListener {
                // Returns the config as updateConfig gave it back, which need not equal the input.
                // The details view gets a copy of that same result, so both subviews show the
                // stored values.
                override fun onConfigChanged(missionConfig: LocalMissionConfig): LocalMissionConfig {
                    val updatedConfig = missionConfigManager.updateConfig(
                        config = missionConfig,
                        isUserChange = true
                    )
                    _binding?.missionDetailsView?.updateConfig(
                        config = updatedConfig.copy()
                    )
                    return updatedConfig
                }
            }
            missionConfigView.listener = missionConfigListener

            // Seeds the executing and details views from current state, so they are correct before
            // any flow emits. With no selected mission the route size falls back to 0.
            _binding?.missionExecutingView?.setStartedFromIndex(missionConfigManager.missionConfig.startOptionWaypointIndex)
            _binding?.missionExecutingView?.setRouteSize(
                missionStatusManager.originSelectedMission?.missionRoute?.size ?: 0
            )
            _binding?.missionDetailsView?.updateConfig(missionConfigManager.missionConfig)
        }
    }

    /**
     * Each block collects one source only while RESUMED and restarts on each re-attach. Several
     * sources only trigger updateSelectionView or handleUIState; those re-read the managers'
     * current state and ignore the emitted value.
     */
    private fun initMissionObservers() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // handleFlightTasks does nothing unless the UI state has assigned tasks selected,
                // so updates for other lists are ignored.
                flightTasksManager.assignedTaskUpdateEvent.collect {
                    handleFlightTasks()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // handleJobs does nothing unless jobs are selected in the UI state.
                flightTasksManager.jobsUpdateEvent.collect {
                    handleJobs()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Also covers the initial value pushed in init: each new selection resets the
                // start waypoint and refreshes the info button.
                flightTasksManager.selectedTaskFlow.collect { task ->
                    handleSelectedTask(task)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Every UI state emission redraws the whole panel through handleUIState.
                missionUIManager.uiStateFlow.collect { state ->
                    handleUIState(state)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionsViewModel.missionsUpdateEvent.collect {
                    updateSelectionView()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionStatusManager.missionStatusFlow.collect { status ->
                    handleMissionStatus(status)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionsViewModel.favoriteSIFlow.collect {
                    // Favourite changes refresh the selected mission's favourite state.
                    _binding?.missionDetailsView?.isFavoriteMission =
                        missionsViewModel.originSelectedMission?.let { mission ->
                            missionsViewModel.favoriteSIMissions.map { favorite -> favorite.id }
                                .contains(mission.id)
                        } ?: false
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Every config emission reaches the details view. The config view gets its config
                // only when the screen or selection changes.
                missionConfigManager.missionConfigFlow.collect { config ->
                    _binding?.missionDetailsView?.updateConfig(config)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionStatusManager.originSelectedMissionFlow.collect { mission ->
                    handleSelectedMission(mission)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                userConfigManager.isMetricSystemFlow.collect {
                    updateSelectionView()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Flight-path messages are shown as toasts while the panel is resumed; those
                // emitted while detached are not collected here.
                flightPathManager.messageFlow.collect { message ->
                    toastUtils.showToast(message)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                flightPathManager.eventsFlow.collect {
                    updateSelectionView()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                flightPathManager.flightPathRoutesFlow.collect {
                    updateSelectionView()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Turbine config changes re-run handleUIState with the UI manager's current state
                // rather than the emitted config.
                turbineConfigManager.configFlow.collect {
                    handleUIState(missionUIManager.uiState)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Every app event rebuilds the current list. The same flow is also handed to
                // observeAutoflyEvents below, so each event reaches both collectors.
                eventsManager.eventFlow.collect {
                    updateSelectionView()
                }
            }
        }

        // Mission finished: clears the custom message and reloads the mission's last history.
        observeAutoflyEvents(this, Lifecycle.State.RESUMED, eventsManager.eventFlow)

        // Refreshes the "last fetched" label whenever a list is fetched, and at least once a minute.
        val fetchTimeFlow = merge(
            fetchTimeManager.fetchTimeFlow("missions_fetch_timestamp"),
            fetchTimeManager.fetchTimeFlow("tasks_fetch_timestamp"),
            fetchTimeManager.fetchTimeFlow("jobs_fetch_timestamp"),
            repeatingFlow(
                delayInMillis = DateUtils.MINUTE_IN_MILLIS
            )
        ).throttleLatest(500)
        // At most one refresh every 500 ms, from the merged fetch events and the minute ticker.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                fetchTimeFlow.collect {
                    updateFetchTime()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionHistoryRecorder.currentMissionLastHistoryFlow.collect {
                    // A new last-history entry redraws the panel with the current UI state.
                    handleUIState(missionUIManager.uiState)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // The popup label is updated before handleUIState, which reads
                // geofenceManager.status again for the details and executing views.
                geofenceManager.statusFlow.collect { status ->
                    updateGeofencePopupStatus(status)
                    handleUIState(missionUIManager.uiState)
                }
            }
        }
    }


    /**
     * The type change and the list refresh happen even when the type is unchanged; the selection
     * logic below runs only on an actual change. For example, moving from WAYPOINTS to JOBS with
     * no started mission and no selected task calls handleTaskClick(null). Moving to a mission
     * type with a task selected drops the task only while no flight path runs and geofencing is
     * inactive or absent.
     */
    internal fun handleTasksUISelected(tasksUIType: FlightTasksUIType) {
        val lastTaskUIType = missionUIManager.uiState.tasksUIType
        missionUIManager.onFlightTaskTypeChange(
            flightTasksUIType = tasksUIType
        )
        updateSelectionView()
        if (lastTaskUIType == tasksUIType) return
        when (tasksUIType) {
            FlightTasksUIType.TASKS,
            FlightTasksUIType.JOBS -> {
                if (!missionStatusManager.missionStatus.isStarted) {
                    if (flightTasksManager.selectedTask == null) {
                        handleTaskClick(null)
                    }
                }
            }

            FlightTasksUIType.WAYPOINTS, FlightTasksUIType.MAPPING, FlightTasksUIType.SMART_INSPECT, FlightTasksUIType.CORRIDOR -> {
                if (flightTasksManager.selectedTask != null) {
                    if (!flightPathManager.state.inProgress && geofenceManager.status.notActiveOrNotPresent()) {
                        handleMissionClick(null)
                    }
                }
            }
        }
    }

    private fun handleMissionClick(missionId: String?) {
        // The flight path manager is notified before any selection changes.
        flightPathManager.handleOnMissionSelectedEvent()
        if (flightTasksManager.selectedTask != null) {
            // A selected task is dropped only with no flight path in progress and geofencing
            // inactive or absent. Otherwise the task stays selected while the mission selection
            // still changes.
            if (!flightPathManager.state.inProgress && geofenceManager.status.notActiveOrNotPresent()) {
                flightTasksManager.onTaskSelected(null)
            }
        }
        // Both branches pass missionId unchanged, so a null id clears the mission selection.
        missionId?.let { missionsViewModel.onMissionSelected(it) } ?: missionsViewModel.onMissionSelected(null)
    }

    /**
     * A non-null job opens that job and loads its tasks. Null leaves the job and reloads the job
     * list, which is how back works inside a job.
     */
    private fun handleJobClick(it: JobUIWrapper?) {
        missionUIManager.onJobSelected(it?.jobId, it?.jobName)
        if (it != null) {
            handleFlightTasks()
        } else {
            handleJobs()
        }
    }

    /**
     * Each click cancels the previous selection coroutine, so with rapid clicks only the last
     * selectTask can complete. The empty handler drops its exceptions.
     */
    private fun handleTaskClick(it: String?) {
        taskSelectionJob.cancelCoroutine()
        taskSelectionJob = lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            selectTask(it)
        }
    }

    /**
     * The selection view shows progress only while the status reports uploading. The executing
     * view gets the new status with the current UI state and geofence status.
     */
    internal fun handleMissionStatus(status: MissionStatus) {
        _binding?.missionSelectionView?.setProgressVisibility(status.status.isUploading())
        _binding?.missionExecutingView?.setMissionStatus(
            status = status,
            uiState = missionsViewModel.uiState,
            geofencingStatus = geofenceManager.status
        )
        _binding?.title?.handleStatus(status = status)
    }

    /**
     * Runs on every UI state change and also after turbine, history and geofence changes. It shows
     * the screen, then sets the load-more button, flight-path view, title, details and executing
     * views, and finally refreshes the fetch-time label.
     */
    internal fun handleUIState(state: MissionUIState) {
        handleUIScreen(state.screen)

        // Visibility is read right after handleUIScreen. It passes on the SELECT_*, TASKS and
        // TEAM_JOBS screens and fails on DETAILS, DETAILS_CONFIG and EXECUTING.
        if (_binding?.missionSelectionView?.visibility == View.VISIBLE) {
            if (state.isMissionsOrTaskSI) {
                when (state.tasksUIType) {
                    // Waypoint, mapping and corridor lists each use their own availability flag.
                    // Any other type, including SI, hides the button.
                    FlightTasksUIType.WAYPOINTS -> _binding?.missionSelectionView?.setLoadMoreButtonVisibility(
                        isVisible = state.isLoadMoreWaypointsAvailable,
                        loadingType = MissionLoadingType.Waypoints
                    )

                    FlightTasksUIType.MAPPING -> _binding?.missionSelectionView?.setLoadMoreButtonVisibility(
                        isVisible = state.isLoadMoreMappingAvailable,
                        loadingType = MissionLoadingType.Mapping
                    )

                    FlightTasksUIType.CORRIDOR -> _binding?.missionSelectionView?.setLoadMoreButtonVisibility(
                        isVisible = state.isLoadMoreCorridorAvailable,
                        loadingType = MissionLoadingType.Corridor
                    )

                    else -> _binding?.missionSelectionView?.setLoadMoreButtonVisibility(
                        isVisible = false,
                        loadingType = MissionLoadingType.Waypoints
                    )
                }
            }
        }

        // The flight-path view is shown only while a flight path is in progress, and it still
        // receives every state.
        _binding?.flightPathExecuting?.visibleElseGone(state.flightPathState.inProgress)
        _binding?.flightPathExecuting?.handleState(state.flightPathState)
        _binding?.title?.handleState(
            state = state,
            missionName = if (missionsViewModel.originSelectedMission != null) {
                // The title shows the mission name when a mission is selected, otherwise the
                // selected task's title. It shows null when there is neither.
                missionsViewModel.missionStatus.getMissionName()
            } else flightTasksManager.selectedTask?.title
        )

        _binding?.missionDetailsView?.handleUIState(
            state = state,
            geofenceStartCondition = geofenceManager.status.toStartTaskCondition()
        )

        _binding?.missionExecutingView?.setMissionStatus(
            status = missionsViewModel.missionStatus,
            uiState = state,
            geofencingStatus = geofenceManager.status
        )
        updateFetchTime()
    }

    /**
     * Each screen sets all four subviews explicitly, so nothing from the previous screen stays
     * visible. Every list screen and EXECUTING cancels a pending mission confirmation; DETAILS and
     * DETAILS_CONFIG leave it in place.
     */
    private fun handleUIScreen(uiState: MissionUIScreen) {
        when (uiState) {
            MissionUIScreen.SELECT_WAYPOINTS -> {
                _binding?.missionSelectionView?.visible()
                _binding?.missionDetailsView?.changeVisibility(false)
                _binding?.missionConfigView?.changeVisibility(
                    visible = false,
                    config = missionConfigManager.missionConfig
                )
                _binding?.missionExecutingView?.gone()
                missionUIManager.handleCancelMissionConfirmEvent()
            }

            MissionUIScreen.SELECT_SI -> {
                _binding?.missionSelectionView?.visible()
                _binding?.missionDetailsView?.changeVisibility(false)
                _binding?.missionConfigView?.changeVisibility(
                    visible = false,
                    config = missionConfigManager.missionConfig
                )
                _binding?.missionExecutingView?.gone()
                missionUIManager.handleCancelMissionConfirmEvent()
                // When the UI manager's favoriteToggledIdDetails flag is set, entering SELECT_SI
                // clears it and rebuilds the list once.
                if (missionUIManager.favoriteToggledIdDetails) {
                    missionUIManager.favoriteToggledIdDetails = false
                    updateSelectionView()
                }
            }

            MissionUIScreen.DETAILS -> {
                _binding?.missionSelectionView?.gone()
                _binding?.missionDetailsView?.changeVisibility(true)
                // The config is pushed before details become visible, so they do not show stale
                // values.
                _binding?.missionDetailsView?.updateConfig(missionConfigManager.missionConfig)
                _binding?.missionConfigView?.changeVisibility(
                    visible = false,
                    config = missionConfigManager.missionConfig
                )
                _binding?.missionExecutingView?.gone()
            }

            MissionUIScreen.DETAILS_CONFIG -> {
                _binding?.missionSelectionView?.gone()
                _binding?.missionDetailsView?.changeVisibility(false)
                // The details view is hidden but still gets the config, so it is current when the
                // screen returns to DETAILS.
                _binding?.missionDetailsView?.updateConfig(missionConfigManager.missionConfig)
                _binding?.missionConfigView?.changeVisibility(
                    visible = true,
                    config = missionConfigManager.missionConfig
                )
                _binding?.missionExecutingView?.gone()
            }

            MissionUIScreen.EXECUTING -> {
                _binding?.missionSelectionView?.gone()
                _binding?.missionDetailsView?.changeVisibility(false)
                _binding?.missionConfigView?.changeVisibility(
                    visible = false,
                    config = missionConfigManager.missionConfig
                )
                _binding?.missionExecutingView?.visible()
                missionUIManager.handleCancelMissionConfirmEvent()
            }

            MissionUIScreen.TASKS -> {
                _binding?.missionSelectionView?.visible()
                _binding?.missionDetailsView?.changeVisibility(false)
                _binding?.missionConfigView?.changeVisibility(
                    visible = false,
                    config = missionConfigManager.missionConfig
                )
                _binding?.missionExecutingView?.gone()
                missionUIManager.handleCancelMissionConfirmEvent()
            }

            MissionUIScreen.TEAM_JOBS -> {
                _binding?.missionSelectionView?.visible()
                _binding?.missionDetailsView?.changeVisibility(false)
                _binding?.missionConfigView?.changeVisibility(
                    visible = false,
                    config = missionConfigManager.missionConfig
                )
                _binding?.missionExecutingView?.gone()
                missionUIManager.handleCancelMissionConfirmEvent()
            }

            MissionUIScreen.SELECT_MAPPING_MISSIONS -> {
                _binding?.missionSelectionView?.visible()
                _binding?.missionDetailsView?.changeVisibility(false)
                _binding?.missionConfigView?.changeVisibility(
                    visible = false,
                    config = missionConfigManager.missionConfig
                )
                _binding?.missionExecutingView?.gone()
                missionUIManager.handleCancelMissionConfirmEvent()
            }

            MissionUIScreen.SELECT_CORRIDOR_MISSIONS -> {
                _binding?.missionSelectionView?.visible()
                _binding?.missionDetailsView?.changeVisibility(false)
                _binding?.missionConfigView?.changeVisibility(
                    visible = false,
                    config = missionConfigManager.missionConfig
                )
                _binding?.missionExecutingView?.gone()
                missionUIManager.handleCancelMissionConfirmEvent()
            }
        }
    }

    /**
     * The screen is read when the coroutine runs, not when it is called. List screens read the
     * matching timestamp key, for example TASKS reads "tasks_fetch_timestamp". Detail and
     * executing screens pass null to the title. The three keys match those merged into
     * fetchTimeFlow.
     */
    internal fun updateFetchTime(): Job = lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
        val fetchTime = when (missionUIManager.uiState.screen) {
            MissionUIScreen.SELECT_WAYPOINTS,
            MissionUIScreen.SELECT_MAPPING_MISSIONS,
            MissionUIScreen.SELECT_SI,
            MissionUIScreen.SELECT_CORRIDOR_MISSIONS -> {
                fetchTimeManager.getFetchTime("missions_fetch_timestamp")
            }

            MissionUIScreen.TASKS -> {
                fetchTimeManager.getFetchTime("tasks_fetch_timestamp")
            }

            MissionUIScreen.TEAM_JOBS -> {
                fetchTimeManager.getFetchTime("jobs_fetch_timestamp")
            }

            MissionUIScreen.DETAILS,
            MissionUIScreen.DETAILS_CONFIG,
            MissionUIScreen.EXECUTING -> null
        }
        _binding?.title?.setFetchTime(fetchTime)
    }

    internal fun handleSelectedTask(flightTask: FlightTask?) {
        // The route size comes from the task's mission, or 0 when there is no task or it has no
        // mission.
        _binding?.missionExecutingView?.setRouteSize(
            flightTask?.mission?.missionRoute?.size ?: 0
        )
        if (flightTask != null) {
            // The info button needs the UI state's permission and either a mission or a wind
            // turbine inspection on the task.
            _binding?.missionSelectionView?.setInfoButtonVisibility(
                isVisible = missionUIManager.uiState.isInfoButtonVisible() && (flightTask.mission != null || flightTask.isWindTurbineInspection)
            )
            // The list highlights the task only while tasks or jobs are the selected list.
            if (missionUIManager.uiState.isTasksOrJobsSelected) {
                _binding?.missionSelectionView?.onTaskSelected(flightTask)
            }
            _binding?.missionDetailsView?.flightTask = flightTask
            // Every task change, including clearing it, resets startWaypointIndex to 0. The config
            // view is then given the updated config.
            missionConfigManager.updateConfig(
                config = missionConfigManager.missionConfig.copy(
                    startWaypointIndex = 0
                )
            )
            _binding?.missionConfigView?.config = missionConfigManager.missionConfig
        } else {
            _binding?.missionSelectionView?.setInfoButtonVisibility(false)
            _binding?.missionDetailsView?.flightTask = null
            missionConfigManager.updateConfig(
                config = missionConfigManager.missionConfig.copy(
                    startWaypointIndex = 0
                )
            )
            _binding?.missionConfigView?.config = missionConfigManager.missionConfig
        }
    }

    internal fun handleSelectedMission(mission: Mission?) {
        // The same route-size rule as for tasks applies: 0 when there is no mission or it has no
        // route.
        _binding?.missionExecutingView?.setRouteSize(
            mission?.missionRoute?.size ?: 0
        )
        if (mission != null) {
            _binding?.missionSelectionView?.setInfoButtonVisibility(
                isVisible = missionUIManager.uiState.isInfoButtonVisible()
            )
            _binding?.missionSelectionView?.onMissionSelected(mission)
            _binding?.missionDetailsView?.mission = mission
            // The thumbnail comes from the status manager's selected template, so it is null when
            // no template is selected.
            _binding?.missionDetailsView?.thumbnailUrl = missionStatusManager.selectedTemplate?.thumbnailUrl
            // The favourite check compares ids, so the mission counts as a favourite if any
            // favourite SI mission has the same id.
            _binding?.missionDetailsView?.isFavoriteMission =
                missionsViewModel.favoriteSIMissions.map { favorite -> favorite.id }
                    .contains(mission.id)
            missionConfigManager.updateConfig(
                config = missionConfigManager.missionConfig.copy(
                    startWaypointIndex = 0
                )
            )
            _binding?.missionConfigView?.config = missionConfigManager.missionConfig
        } else {
            _binding?.missionSelectionView?.setInfoButtonVisibility(false)
            _binding?.missionDetailsView?.mission = null
            _binding?.missionDetailsView?.thumbnailUrl = null
            _binding?.missionDetailsView?.isFavoriteMission = false
            // Clearing the mission also resets startWaypointIndex to 0, as for tasks.
            missionConfigManager.updateConfig(
                config = missionConfigManager.missionConfig.copy(
                    startWaypointIndex = 0
                )
            )
            _binding?.missionConfigView?.config = missionConfigManager.missionConfig
        }
    }

    /**
     * Scrolls to the selected mission 400 ms after handing the import to the view model.
     */
    fun handleImportedMission(mission: AutoflyMission) {
        // The scroll is not tied to RESUMED; it runs 400 ms later even if the view has been
        // detached.
        missionsViewModel.handleImportedKMZMission(mission)
        lifecycleScope.launch {
            delay(400)
            _binding?.missionSelectionView?.scrollToSelectedMission()
        }
    }

    /**
     * Acts only when assigned tasks are selected. The saved scroll position is passed until a load
     * completes and sets isScrollRestored; later loads pass null. For example, the first load
     * after construction restores position and offset, and the next load leaves the scroll where
     * it is. If a load is cancelled before finishing, the flag stays false and the following load
     * restores.
     */
    internal fun handleFlightTasks() {
        if (missionUIManager.uiState.isAssignedTasksSelected) {
            updateListJob.cancelCoroutine()
            updateListJob = null
            updateListJob = lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                val tasks = flightTasksManager.getTasksUIItems()
                _binding?.missionSelectionView?.setFlightTasks(
                    tasks = tasks,
                    selectedFlightTask = flightTasksManager.selectedTask,
                    scrollPosition = if (!missionUIManager.isScrollRestored) missionUIManager.scrollState.position else null,
                    scrollOffset = if (!missionUIManager.isScrollRestored) missionUIManager.scrollState.offset else null
                )
                _binding?.title?.setItemsCount(listItems = tasks.size)
                missionUIManager.isScrollRestored = true
            }
        }
    }

    /**
     * Applies the same cancel-and-restore rule as handleFlightTasks, for the job list when jobs
     * are selected.
     */
    internal fun handleJobs() {
        if (missionUIManager.uiState.isJobsSelected) {
            updateListJob.cancelCoroutine()
            updateListJob = null
            updateListJob = lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                val jobs = flightTasksManager.getJobsUIItems()
                _binding?.missionSelectionView?.setJobs(
                    jobs = jobs,
                    scrollPosition = if (!missionUIManager.isScrollRestored) missionUIManager.scrollState.position else null,
                    scrollOffset = if (!missionUIManager.isScrollRestored) missionUIManager.scrollState.offset else null

                )
                _binding?.title?.setItemsCount(listItems = jobs.size)
                missionUIManager.isScrollRestored = true
            }
        }
    }

    /**
     * Runs for mission lists and SI task lists. isWaypoint is false only for SI lists.
     */
    private fun handleMissions() {
        if (missionUIManager.uiState.isMissionsOrTaskSI) {
            updateListJob.cancelCoroutine()
            updateListJob = null
            updateListJob = lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                val missions = missionsViewModel.getMissionUIItems()
                _binding?.missionSelectionView?.setMissions(
                    missions = missions,
                    selectedMissionId = missionsViewModel.originSelectedMission?.id,
                    isWaypoint = !missionUIManager.uiState.isSI,
                    scrollPosition = if (!missionUIManager.isScrollRestored) missionUIManager.scrollState.position else null,
                    scrollOffset = if (!missionUIManager.isScrollRestored) missionUIManager.scrollState.offset else null
                )
                _binding?.title?.setItemsCount(listItems = missions.size)
                missionUIManager.isScrollRestored = true
            }
        }
    }

    /**
     * The list type is read when the coroutine runs. The matching handler then applies its own
     * UI-state guard and may do nothing, for example handleJobs when jobs are not selected.
     */
    internal fun updateSelectionView() {
        lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            when (missionUIManager.uiState.tasksUIType) {
                FlightTasksUIType.TASKS -> {
                    handleFlightTasks()
                }

                FlightTasksUIType.JOBS -> {
                    handleJobs()
                }

                FlightTasksUIType.SMART_INSPECT,
                FlightTasksUIType.WAYPOINTS,
                FlightTasksUIType.MAPPING,
                FlightTasksUIType.CORRIDOR -> {
                    handleMissions()
                }
            }
        }
    }

    /**
     * The popup is anchored to the title's geofence button and is not created if the button or its
     * inflater is missing. Measuring with UNSPECIFIED gives the popup's natural size before it is
     * shown. The xOffset centres it under the anchor: a 200 px popup under a 40 px button gives
     * -100 + 20 = -80, which popupOffsetByPosition may then adjust.
     */
    private fun showGeofenceStatePopup() {
        if (geofencePopup != null) {
            removeGeofenceStatePopup()
            return
        }
        _binding?.title?.binding?.geofenceStateButton?.apply {
            inflater()?.let { layoutInflater ->
                val popupBinding = PopupGeofenceStatusBinding.inflate(layoutInflater)
                // isFocusable = false leaves focus with the window below. The dismiss listener
                // clears both fields, so a dismissal from outside also resets the toggle.
                geofencePopup = popupBinding.popup(
                    onDismissListener = {
                        geofencePopupStateLabel = null
                        geofencePopup = null
                    }
                ).apply { isFocusable = false }
                val measureSpec =
                    View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED
                    )
                popupBinding.root.measure(measureSpec, measureSpec)
                geofencePopupStateLabel = popupBinding.geofenceStatusLabel
                updateGeofencePopupStatus(geofenceManager.status)
                val offset = CommonPopups.popupOffsetByPosition(
                    popupWidth = popupBinding.root.measuredWidth,
                    popupHeight = popupBinding.root.measuredHeight,
                    anchor = this,
                    xOffset = -popupBinding.root.measuredWidth / 2 + this.width / 2,
                    yOffset = 0
                )
                geofencePopup?.showAsDropDown(this, offset.first, offset.second)
            }
        }
    }


    private fun removeGeofenceStatePopup() {
        // Clears both fields here as well as through the dismiss listener set in
        // showGeofenceStatePopup.
        geofencePopup?.dismiss()
        geofencePopupStateLabel = null
        geofencePopup = null
    }

    internal fun updateGeofencePopupStatus(status: GeofencingStatus) {
        // The label shows the status name and colour from the status's extensions, and does
        // nothing while the popup is closed.
        geofencePopupStateLabel?.text = context.getString(status.visibleNameRes())
        geofencePopupStateLabel?.textColor(status.colorRes())
    }
}
