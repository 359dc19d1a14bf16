/*
 * Shows the details of a mission or flight task and lets the user start it, continue it from where
 * a finished earlier run stopped, or confirm the start by holding a slider. Callers push data in
 * through property setters, handleUIState and updateConfig, and each entry point redraws the part
 * of the view it affects. getMissionToShow picks which Mission the labels describe, and
 * isFlightPath picks between flight-path and mission wording. User actions leave only through
 * missionDetailsListener; child-view callbacks are wrapped in listener objects so detaching can
 * drop them. The view is its own LifecycleOwner: attaching moves it to RESUMED and redraws its
 * content, and detaching drops it to CREATED; the delayed scroll coroutines run in that
 * lifecycle's scope.
 */
package com.dorsalix.icarus.ui_missions.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.extensions.durationInfo
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_common.helpers.metricCheckFormatted
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.isGone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.flight_record.FlightPathHistoryWithRoute
import com.dorsalix.icarus.core_models.local.geo.GeofenceStartCondition
import com.dorsalix.icarus.core_models.local.mission.LocalMissionConfig
import com.dorsalix.icarus.core_models.local.mission.MissionStartOption
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import com.dorsalix.icarus.core_models.local.mission.history.MissionHistory
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.TaskType
import com.dorsalix.icarus.ui_common.ConfirmHoldListener
import com.dorsalix.icarus.ui_common.TurbineConfigCallback
import com.dorsalix.icarus.ui_common.extensions.loadMissionThumbnail
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ViewDetailsBinding
import com.dorsalix.icarus.ui_missions.models.MissionDetailsListener
import com.dorsalix.icarus.ui_missions.models.SettingsSumUpListener
import com.dorsalix.icarus.ui_missions.views.items.FlightHistoryItem

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 *  View used for a mission details presentation. Can be handled via dedicated call methods
 *  used to set data used on the view.
 */
@SuppressLint("SetTextI18n")
@Suppress("LeakingThis", "MemberVisibilityCanBePrivate")
class DetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    companion object {
        /**
         * How many of the newest history entries are shown while the list is collapsed. It is also
         * the threshold for the expand control. For example, with 5 entries the collapsed list
         * shows the last 3 and the control appears.
         */
        private const val COLLAPSED_HISTORY_ITEMS_COUNT = 3
    }

    /**
     * Null in edit mode, because init inflates there without a binding, so every access below uses
     * ?. and does nothing in the layout preview.
     */
    private var _binding: ViewDetailsBinding? = null

    /**
     * Driven by onAttachedToWindow and onDetachedFromWindow rather than by a host; lifecycleScope
     * in handleUIState and initFlightHistory is bound to this registry.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Copy of the state last passed to handleUIState; updateButtonsUI, initMissionHistory and
     * isFlightPath read isStartButtonVisible and flightPathState from it.
     */
    private var uiState: MissionUIState = MissionUIState()

    /**
     * Each assignment redraws everything through initMission, so setting both flightTask and
     * mission renders twice; the second render sees both values.
     */
    var flightTask: FlightTask? = null
        set(value) {
            field = value
            initMission()
        }

    var mission: Mission? = null
        set(value) {
            field = value
            initMission()
        }

    private fun getFlightTaskMission() = flightTask?.mission

    /**
     * A manual flight request counts as a flight path only while its flight path is not in
     * progress; once inProgress is true, labels and buttons fall back to mission wording on their
     * next redraw.
     */
    private fun isFlightPath(): Boolean =
        flightTask?.type == TaskType.FLIGHT_REQUEST_MANUAL && !uiState.flightPathState.inProgress

    /**
     * No task: use the mission property. A FLIGHT_REQUEST task or a flight path: use the task's
     * own mission. Any other task: use the mission property. For example, a FLIGHT_REQUEST_MANUAL
     * task whose path is in progress shows the mission property.
     */
    private fun getMissionToShow(): Mission? = when {
        flightTask == null -> mission
        flightTask?.type == TaskType.FLIGHT_REQUEST || isFlightPath() -> getFlightTaskMission()
        else -> mission
    }

    /**
     * The setter forwards the new config to the turbine config child view at once.
     */
    var turbineConfig: TurbineInspectionConfig = TurbineInspectionConfig()
        set(value) {
            field = value
            initTurbineConfig(value)
        }

    /**
     * Every new list resets the history to its collapsed form and starts the scroll to the history
     * separator.
     */
    var flightPathHistory: List<FlightPathHistoryWithRoute>? = null
        set(value) {
            field = value
            initFlightHistory(false)
        }
    /**
     * Source of every continue-from option; the setter redraws those controls through
     * initMissionHistory.
     */
    var lastMissionHistory: MissionHistory? = null
        set(value) {
            field = value
            initMissionHistory()
        }
    /**
     * A stopped waypoint counts only when the last run has an endTime; a run without one yields
     * null, which hides the continue-from-point controls.
     */
    private val stoppedMissionWaypoint: Int?
        get() = if (lastMissionHistory?.endTime != null) {
            lastMissionHistory?.stoppedAtWaypoint
        } else {
            null
        }
    private val stoppedMissionCoordinate: AutoflyLocationCoordinate2D?
        get() = if (lastMissionHistory?.endTime != null) {
            lastMissionHistory?.stoppedLocation
        } else {
            null
        }
    /**
     * Continuing from a point needs all of these: not a flight path, a shown mission whose isSI is
     * false, and a stopped waypoint from a finished run. The coordinate variant below has the same
     * rule with the stopped location.
     */
    private val canContinueMissionFromPoint: Boolean
        get() = !isFlightPath() && (getMissionToShow() != null && getMissionToShow()?.isSI == false) && stoppedMissionWaypoint != null
    private val canContinueMissionFromCoordinate: Boolean
        get() = !isFlightPath() && (getMissionToShow() != null && getMissionToShow()?.isSI == false) && stoppedMissionCoordinate != null
    /**
     * Set by the start and continue clicks and read by updateButtonsUI to word the hold-to-start
     * slider; it starts at the first waypoint.
     */
    private var startOption: MissionStartOption = MissionStartOption.FromFirstWaypoint

    /**
     * Whether the flight history list is shown expanded
     */
    private var flightPathHistoryExpanded = false

    /**
     * The thumbnail loads as soon as the URL is set, and initMission loads it again on every
     * redraw.
     */
    var thumbnailUrl: String? = null
        set(value) {
            field = value
            _binding?.missionThumbnail?.loadMissionThumbnail(value)
        }

    var isFavoriteMission: Boolean = false
        set(value) {
            field = value
            updateFavoriteUI()
        }

    /**
     * Boolean parameter used to propagate metric checker to the view to adjust the showing units
     */
    private var isMetric = true

    /**
     * Receives every user action from this view; while it is null, clicks and confirmations do
     * nothing.
     */
    var missionDetailsListener: MissionDetailsListener? = null
    /**
     * These four wrappers are kept in fields so onDetachedFromWindow can clear them, and initViews
     * builds them again on re-attach.
     */
    private var confirmListener: ConfirmHoldListener? = null
    private var settingsSumUpListener: SettingsSumUpListener? = null
    private var customMessageListener: CustomMessageViewListener? = null
    private var turbineConfigListener: TurbineConfigCallback? = null
    /**
     * Both adapters are rebuilt on each initViews call, so a re-attach starts with an empty list.
     */
    private var historyItemAdapter: ItemAdapter<FlightHistoryItem>? = null
    private var historyAdapter: FastAdapter<FlightHistoryItem>? = null
    /**
     * Copy of the last config passed to updateConfig; its startWaypointIndex words the start
     * labels, and isMissionRouteReversed is the fallback reverse flag for the continue clicks.
     */
    private var missionConfig: LocalMissionConfig = LocalMissionConfig()

    init {
        // Layout preview path: the raw layout is inflated with no binding, no listeners and no
        // adapters.
        if (!isInEditMode) {
            _binding = ViewDetailsBinding.inflate(LayoutInflater.from(context), this, true)
            initViews()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_details, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Back from a detach: the listeners that detach dropped are hooked up again.
            if (lifecycleRegistry.currentState == Lifecycle.State.CREATED) initViews()
            // A first attach moves INITIALIZED to RESUMED; initViews already ran in init.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
            initMission()
            // A re-attach gave initViews a fresh, empty history adapter, so the list is refilled
            // here from flightPathHistory, collapsed.
            initFlightHistory(false)
            initMissionHistory()
        }
    }

    /**
     * Only the child callbacks and wrapper fields are cleared; missionDetailsListener and all data
     * properties stay, so a later attach can redraw the same content.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            _binding?.detailsConfirmSlider?.callback = null
            _binding?.autoCloseMissionViewCheckBox?.setOnClickListener(null)
            _binding?.missionSettings?.listener = null
            _binding?.customMessageView?.listener = null
            _binding?.turbineConfig?.callback = null
            confirmListener = null
            settingsSumUpListener = null
            customMessageListener = null
            turbineConfigListener = null
            // The state changes only if the view was attached at least once; CREATED, not
            // DESTROYED, so that a later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED)
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            // The binding is created only in init, so it is kept for a later attach.
        }
    }

    /**
     * Applies new UI state to the view
     */
    fun handleUIState(state: MissionUIState, geofenceStartCondition: GeofenceStartCondition) {
        // updateButtonsUI runs first so the start texts already use the new state before the
        // visibility rules below apply.
        uiState = state.copy()
        updateButtonsUI()
        // Any condition other than ALLOWED hides every start and continue control and shows the
        // warning group, whose text includes the condition's name.
        val detailsGeofenceAllowed = geofenceStartCondition == GeofenceStartCondition.ALLOWED
        // Waypoints are shown one-based: a run that stopped at index 4 shows 5.
        val continueWaypointIndex = stoppedMissionWaypoint?.plus(1)
        _binding?.geofenceGroup?.visibleElseGone(!detailsGeofenceAllowed)
        _binding?.geofenceStartWarningLabel?.text =
            context.getString(
                R.string.geofence_start_condition_warning,
                context.getString(geofenceStartCondition.visibleNameRes())
            )
        _binding?.separator2?.visibleElseGone(detailsGeofenceAllowed)
        // The slide-to-start group and the plain start button each need the geofence to be allowed
        // and their own flag in the state.
        _binding?.slideToStartGroup?.visibleElseGone(detailsGeofenceAllowed && state.isStartConfirmationVisible)
        _binding?.startMissionButton?.visibleElseGone(detailsGeofenceAllowed && state.isStartButtonVisible)
        // Continue-from-point needs a visible start button and canContinueMissionFromPoint. Its
        // reversed icon and label also need isRouteReversed == true, so a null flag counts as not
        // reversed.
        _binding?.continueFromPointIcon?.visibleElseGone(detailsGeofenceAllowed && uiState.isStartButtonVisible && canContinueMissionFromPoint && continueWaypointIndex != null)
        _binding?.continueFromPointIcon?.text = continueWaypointIndex.toString()
        _binding?.continueFromLastPointContainer?.visibleElseGone(detailsGeofenceAllowed && uiState.isStartButtonVisible && canContinueMissionFromPoint)
        _binding?.continueFromPointReversedIcon?.visibleElseGone(
            detailsGeofenceAllowed && uiState.isStartButtonVisible && canContinueMissionFromPoint &&
                    continueWaypointIndex != null && lastMissionHistory?.isRouteReversed == true
        )
        _binding?.continueFromLastPointReverseLabel?.visibleElseGone(
            detailsGeofenceAllowed && uiState.isStartButtonVisible && canContinueMissionFromPoint &&
                    continueWaypointIndex != null && lastMissionHistory?.isRouteReversed == true
        )
        // Same rule for continuing from the stopped coordinate, which does not need a waypoint
        // index.
        _binding?.continueFromLastCoordinateContainer?.visibleElseGone(detailsGeofenceAllowed && uiState.isStartButtonVisible && canContinueMissionFromCoordinate)
        _binding?.continueFromCoordinateReversedIcon?.visibleElseGone(
            detailsGeofenceAllowed && uiState.isStartButtonVisible && canContinueMissionFromCoordinate &&
                    lastMissionHistory?.isRouteReversed == true
        )
        _binding?.continueFromCoordinateReverseLabel?.visibleElseGone(
            detailsGeofenceAllowed && uiState.isStartButtonVisible && canContinueMissionFromCoordinate &&
                    lastMissionHistory?.isRouteReversed == true
        )
        // The divider appears only when at least one continue option sits next to the start
        // button.
        _binding?.startMissionDivider?.visibleElseGone(detailsGeofenceAllowed && uiState.isStartButtonVisible && (canContinueMissionFromPoint || canContinueMissionFromCoordinate))
        // Shown while the mission is starting, or until the start event has been seen.
        _binding?.startingMissionGroup?.visibleElseGone(detailsGeofenceAllowed && (state.isMissionStarting || !state.isStartedAfterStartEvent))
        // scroll down to the start confirmation after a short delay
        if (state.isStartConfirmationVisible) {
            lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                // The 200 ms wait lets the newly shown slider take part in layout before
                // fullScroll. The empty exception handler drops any failure of this coroutine.
                delay(200)
                _binding?.scrollContainer?.fullScroll(FOCUS_DOWN)
            }
        }
        // The turbine config panel also needs the geofence allowed, so it hides together with the
        // start controls.
        _binding?.turbineConfig?.visibleElseGone(detailsGeofenceAllowed && state.isTurbineInspectionConfigAllowedForSI)
    }

    /**
     * Changes the view visibility in the handled layout
     */
    fun changeVisibility(isVisible: Boolean) {
        // The reset runs only on a change from gone to visible: the view scrolls to the top, the
        // slider hides, the plain start button shows and the continue options are redrawn. Calling
        // it with true while already visible changes nothing.
        if (isGone() && isVisible) {
            _binding?.scrollContainer?.scrollTo(0, 0)
            _binding?.slideToStartGroup?.gone()
            _binding?.startMissionButton?.visible()
            initMissionHistory()
        }
        visibleElseGone(isVisible)
    }

    fun updateConfig(config: LocalMissionConfig) {
        // updateButtonsUI runs right after so the start texts pick up a new startWaypointIndex.
        missionConfig = config.copy()
        updateButtonsUI()
        _binding?.missionSettings?.updateConfig(config)
        _binding?.autoCloseMissionViewCheckBox?.let {
            // isChecked is changed only when it differs. A programmatic change does not fire the
            // OnClickListener, so it is not reported back as a user change.
            if (it.isChecked != config.isAutoCloseMissionViewOnStart) {
                it.isChecked = config.isAutoCloseMissionViewOnStart
            }
        }
    }

    /**
     * Updates new metric system to propagate to views in which values are showing
     */
    fun setMetricSystem(isMetric: Boolean) {
        // Only the stored flag and the existing items change. The route distance uses the new
        // value on the next initMission, and later items get it through their constructor.
        this.isMetric = isMetric
        historyItemAdapter?.itemList?.items?.forEach {
            it.isMetricSystem = isMetric
        }
    }

    /**
     * Resets custom message input - to be called on mission finished callback
     */
    fun onMissionFinished() {
        _binding?.customMessageView?.clearInput()
    }

    /**
     * Common initialization of given UI elements with listeners
     */
    private fun initViews() {
        // Safe here only because init calls this right after inflating outside edit mode, and a
        // re-attach after it; the binding is kept.
        val binding = _binding!!
        binding.apply {
            startMissionButton.setOnClickListener {
                // The plain start resets startOption so the slider shows first-waypoint wording
                // even after a continue option was tried.
                startOption = MissionStartOption.FromFirstWaypoint
                missionDetailsListener?.onStartMissionClick(startOption)
            }
            continueFromLastPointContainer.setOnClickListener {
                // Read at click time from the raw history, without the endTime check. The reverse
                // flag comes from the history, else from the config; a missing waypoint reports an
                // error through the listener instead of starting.
                val stoppedMissionWaypoint = lastMissionHistory?.stoppedAtWaypoint
                val routeReversed = lastMissionHistory?.isRouteReversed ?: missionConfig.isMissionRouteReversed
                if (stoppedMissionWaypoint == null) {
                    missionDetailsListener?.onError(context.getString(R.string.error_no_continue_point))
                } else {
                    startOption = MissionStartOption.FromLastWaypoint(stoppedMissionWaypoint, routeReversed)
                    missionDetailsListener?.onStartMissionClick(startOption)
                }
            }
            continueFromLastCoordinateContainer.setOnClickListener {
                val startCoordinate = lastMissionHistory?.stoppedLocation
                val stoppedWaypoint = lastMissionHistory?.stoppedAtWaypoint
                val routeReversed = lastMissionHistory?.isRouteReversed ?: missionConfig.isMissionRouteReversed
                // Both the stopped location and the stopped waypoint must exist, and the option
                // carries both with the reverse flag.
                if (stoppedWaypoint != null && startCoordinate != null) {
                    startOption =
                        MissionStartOption.FromLastLocation(
                            startCoordinate,
                            stoppedWaypoint,
                            routeReversed
                        )
                    missionDetailsListener?.onStartMissionClick(startOption)
                } else {
                    missionDetailsListener?.onError(context.getString(R.string.error_no_continue_location))
                }
            }
            autoCloseMissionViewCheckBox.setOnClickListener {
                missionDetailsListener?.onAutoCloseMissionViewChange(autoCloseMissionViewCheckBox.isChecked)
            }
            detailsConfirmSlider.setTextSize(R.dimen.font_title)
            // Listeners are held in fields so onDetachedFromWindow can unhook and drop them; a
            // re-attach sets them again.
            confirmListener = object : ConfirmHoldListener {
                override fun onHoldStart() {
                    missionDetailsListener?.onConfirmInteraction()
                }

                override fun onConfirmed() {
                    missionDetailsListener?.onStartMissionConfirmed()
                }
            }
            detailsConfirmSlider.callback = confirmListener
            settingsSumUpListener = object : SettingsSumUpListener {
                override fun onEditMissionConfigClick() {
                    missionDetailsListener?.onEditConfigClick()
                }

                override fun onReverseClick() {
                    missionDetailsListener?.onReverseRouteClick()
                }
            }
            missionSettings.listener = settingsSumUpListener
            customMessageListener = object : CustomMessageViewListener {
                override fun onMessageChange(message: String) {
                    missionDetailsListener?.onCustomMessageChange(message)
                }
            }
            customMessageView.listener = customMessageListener
            turbineConfigListener = object: TurbineConfigCallback {
                override fun onConfigChange(config: TurbineInspectionConfig) {
                    missionDetailsListener?.onTurbineConfigChange(config)
                }
            }
            turbineConfig.callback = turbineConfigListener
            // History adapter and recycler view init
            historyItemAdapter = ItemAdapter<FlightHistoryItem>()
            historyAdapter = FastAdapter.with(historyItemAdapter!!)
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            historyRecycler.adapter = historyAdapter
            historyRecycler.layoutManager = layoutManager
            historyRecycler.itemAnimator = DefaultItemAnimator()
            historyExpandView.setOnClickListener {
                onFlightHistoryExpandClick()
            }
            routeDetails.setTextColor(R.color.white)
        }
    }

    /**
     * Turbine inspection configuration view init
     */
    private fun initTurbineConfig(config: TurbineInspectionConfig) =
        _binding?.turbineConfig?.updateConfig(config)

    /**
     * Flight history view init
     */
    private fun initFlightHistory(expand: Boolean) {
        // Collapsed mode keeps the newest three entries in their order; for example, 7 entries
        // show entries 5 to 7. A null history gives an empty list and hides the group.
        flightPathHistoryExpanded = expand
        val historyList =
            if (flightPathHistoryExpanded) flightPathHistory else flightPathHistory?.takeLast(
                COLLAPSED_HISTORY_ITEMS_COUNT
            )
        val items = historyList?.map {
            FlightHistoryItem(it, isMetric)
        }
        historyItemAdapter?.setNewList(items ?: listOf())
        // After a collapse, the view scrolls to the history separator's y position once 150 ms
        // have passed, so the shortened list is in view.
        if (!flightPathHistoryExpanded)
            lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                delay(150)
                _binding?.historySeparator?.y?.let {
                    _binding?.scrollContainer?.smoothScrollTo(0, it.toInt())
                }
            }
        // Visibility follows what is actually listed, not the whole flightPathHistory.
        updateHistoryGroupVisibility(!items.isNullOrEmpty())
    }

    private fun onFlightHistoryExpandClick() {
        // Toggles between the full list and the newest entries, which also redraws the expand
        // label and icon.
        initFlightHistory(!flightPathHistoryExpanded)
    }

    /**
     * Mission continue data view init
     */
    private fun initMissionHistory() {
        // Same continue-option rules as handleUIState but without the geofence condition. It runs
        // on attach, when lastMissionHistory is set, and when the view becomes visible.
        val continueWaypointIndex = stoppedMissionWaypoint?.plus(1)
        _binding?.continueFromPointIcon?.visibleElseGone(uiState.isStartButtonVisible && canContinueMissionFromPoint && continueWaypointIndex != null)
        _binding?.continueFromPointReversedIcon?.visibleElseGone(
            uiState.isStartButtonVisible && canContinueMissionFromPoint &&
                    continueWaypointIndex != null && lastMissionHistory?.isRouteReversed == true
        )
        _binding?.continueFromLastPointReverseLabel?.visibleElseGone(
            uiState.isStartButtonVisible && canContinueMissionFromPoint &&
                    continueWaypointIndex != null && lastMissionHistory?.isRouteReversed == true
        )
        _binding?.continueFromPointIcon?.text = continueWaypointIndex.toString()
        _binding?.continueFromLastPointContainer?.visibleElseGone(uiState.isStartButtonVisible && canContinueMissionFromPoint)
        _binding?.continueFromCoordinateReversedIcon?.visibleElseGone(
            uiState.isStartButtonVisible && canContinueMissionFromCoordinate &&
                    lastMissionHistory?.isRouteReversed == true
        )
        _binding?.continueFromCoordinateReverseLabel?.visibleElseGone(
            uiState.isStartButtonVisible && canContinueMissionFromCoordinate &&
                    lastMissionHistory?.isRouteReversed == true
        )
        _binding?.continueFromLastCoordinateContainer?.visibleElseGone(uiState.isStartButtonVisible && canContinueMissionFromCoordinate)
        _binding?.startMissionDivider?.visibleElseGone(uiState.isStartButtonVisible && (canContinueMissionFromPoint || canContinueMissionFromCoordinate))
        // The label takes the one-based stopped waypoint, or 0 when no finished run recorded one.
        _binding?.continueFromLastPointLabel?.text =
            context.getString(R.string.continue_mission_from_point, stoppedMissionWaypoint?.plus(1) ?: 0)
    }

    /**
     * Basic data presentation init
     */
    private fun initMission() {
        // Button and slider texts are refreshed first because they depend on the same task and
        // mission values that changed.
        updateButtonsUI()
        _binding?.startingMissionLabel?.text = context.getString(
            when {
                // Flight path wording wins over SI wording, which wins over plain mission wording.
                isFlightPath() -> R.string.starting_flight_path
                getMissionToShow() != null && getMissionToShow()?.isSI == true -> R.string.starting_smart_inspect
                else -> R.string.starting_mission
            }
        )
        _binding?.missionSettings?.mission = getMissionToShow()
        // Mission settings and the custom message input are hidden for a flight path.
        _binding?.missionSettings?.visibleElseGone(!isFlightPath())
        _binding?.customMessageView?.visibleElseGone(!isFlightPath())
        _binding?.customMessageView?.setHint(
            if (getMissionToShow() != null && getMissionToShow()?.isSI == true)
                R.string.optional_mission_message_hint_si
            else
                R.string.optional_mission_message_hint_waypoint
        )
        // The task's description wins over the mission's; null or empty text hides the field.
        val description = flightTask?.description ?: getMissionToShow()?.description
        _binding?.description?.text = description
        _binding?.description?.visibleElseGone(!description.isNullOrEmpty())
        _binding?.description1?.visibleElseGone(isFlightPath())

        _binding?.startAtValue?.text = getMissionToShow()?.startPoint
        _binding?.startAtGroup?.visibleElseGone(!getMissionToShow()?.startPoint.isNullOrEmpty())
        // Flight paths and FLIGHT_REQUEST tasks show the task's updatedAt; everything else shows
        // the mission's updatedTimestamp.
        val timestamp: Long? =
            if (isFlightPath() || flightTask?.type == TaskType.FLIGHT_REQUEST) {
                if (flightTask != null) flightTask?.updatedAt else getMissionToShow()?.updatedTimestamp
            } else getMissionToShow()?.updatedTimestamp
        _binding?.date?.text = timestamp?.let {
            DateUtil.dateFormatted(it, true)
        }
        // Waypoint count is the route size, or "-" when the mission or its route is missing.
        _binding?.routeDetails?.setWaypointCount(getMissionToShow()?.missionRoute?.size?.toString() ?: "-")
        val completeInfo = getMissionToShow()?.let { it.durationInfo() }
        _binding?.routeDetails?.setDistance(completeInfo
            ?.distance?.metricCheckFormatted(isMetric))
        val estimatedTimeText =
            if (flightTask?.type == TaskType.FLIGHT_REQUEST_MANUAL) null else completeInfo?.let { DateUtil.secondsFormatted(it.executionTime) }
        _binding?.routeDetails?.setEstimatedTime(estimatedTimeText)

        // With no mission, a task with an asset gets the asset label; otherwise the label is
        // empty.
        _binding?.missionTypeLabel?.text = when {
            getMissionToShow() != null -> when {
                isFlightPath() -> context.getString(R.string.flight_path)
                else -> when (getMissionToShow()?.missionTypeChecked) {
                    MissionTypeDTO.WAYPOINT -> context.getString(R.string.autoflight)
                    MissionTypeDTO.SMART_INSPECT -> context.getString(R.string.smart_inspect_)
                    MissionTypeDTO.MAPPING_2D -> context.getString(R.string.mission_type_mapping_2d)
                    MissionTypeDTO.MAPPING_3D -> context.getString(R.string.mission_type_mapping_3d)
                    MissionTypeDTO.MAPPING_STRIP -> context.getString(R.string.mission_type_mapping_strip)
                    MissionTypeDTO.CORRIDOR -> context.getString(R.string.corridor)
                    null -> ""
                }
            }
            flightTask?.context?.asset != null -> context.getString(R.string.asset)
            else -> ""
        }
        // CORRIDOR gets a label but no icon, and a null iconRes below hides both icon and label,
        // so a corridor mission shows neither.
        val iconRes = when {
            getMissionToShow() != null -> when {
                isFlightPath() -> R.drawable.ic_route_24dp
                else -> when (getMissionToShow()?.missionTypeChecked) {
                    MissionTypeDTO.WAYPOINT -> R.drawable.ic_autoflight
                    MissionTypeDTO.SMART_INSPECT -> R.drawable.ic_smart_inspect
                    MissionTypeDTO.MAPPING_2D,
                    MissionTypeDTO.MAPPING_3D,
                    MissionTypeDTO.MAPPING_STRIP -> R.drawable.ic_route_24dp

                    MissionTypeDTO.CORRIDOR, null -> null
                }
            }
            flightTask?.context?.asset != null -> R.drawable.ic_add_layer
            else -> null
        }

        if (iconRes == null) {
            _binding?.missionTypeIcon?.gone()
            _binding?.missionTypeLabel?.gone()
        } else {
            _binding?.missionTypeIcon?.visible()
            _binding?.missionTypeLabel?.visible()
            _binding?.missionTypeIcon?.setImageResource(iconRes)
        }
        _binding?.missionThumbnail?.loadMissionThumbnail(thumbnailUrl)
        val currentHistoryList = historyItemAdapter?.itemList?.items
        // Recomputed from the items already listed, because flight-path or SI status may have
        // changed what history may show.
        updateHistoryGroupVisibility(!currentHistoryList.isNullOrEmpty())
        // Reversing is offered only for a non-flight-path mission whose isSI is not true; a null
        // isSI counts as not SI.
        _binding?.missionSettings?.reverseEnabled = !isFlightPath() && getMissionToShow()?.isSI != true
        updateFavoriteUI()
    }

    private fun updateButtonsUI() {
        // Priority order: flight path, then SI, then the from-point wording whenever a continue
        // option exists or the config starts past the first waypoint. For example,
        // startWaypointIndex 2 reads as point 3.
        _binding?.startMissionButton?.text =
            when {
                isFlightPath() -> context.getString(R.string.start_flight_path)
                getMissionToShow() != null && getMissionToShow()?.isSI == true -> context.getString(R.string.start_smart_inspection)
                canContinueMissionFromPoint || canContinueMissionFromCoordinate ||
                        missionConfig.startWaypointIndex != 0 ->
                    context.getString(R.string.start_mission_from_point, missionConfig.startWaypointIndex + 1)

                else -> context.getString(R.string.start_mission)
            }
        _binding?.detailsConfirmSlider?.setText(when {
            isFlightPath() -> context.getString(R.string.hold_to_start_flight_path)
            getMissionToShow() != null && getMissionToShow()?.isSI == true -> context.getString(R.string.hold_to_start_si)
            else -> when {
                // Continuing from a waypoint shows the one-based stopped waypoint, or 0 when none
                // is recorded; this reads the raw history, not the endTime-gated value.
                startOption is MissionStartOption.FromLastWaypoint -> {
                    val continueWaypointIndex = lastMissionHistory?.stoppedAtWaypoint?.inc() ?: 0
                    context.getString(R.string.hold_to_continue_from_point, continueWaypointIndex)
                }

                startOption is MissionStartOption.FromLastLocation -> context.getString(R.string.hold_to_continue_from_coordinate)
                // The same from-point rule as the button, but only while the first-waypoint option
                // is chosen.
                startOption is MissionStartOption.FromFirstWaypoint &&
                        (canContinueMissionFromPoint || canContinueMissionFromCoordinate ||
                                missionConfig.startWaypointIndex != 0) ->
                    context.getString(
                        R.string.hold_to_start_mission_from_point,
                        missionConfig.startWaypointIndex + 1
                    )

                else -> context.getString(R.string.hold_to_start_mission)
            }
        })
    }

    private fun updateHistoryGroupVisibility(withData: Boolean = false) {
        val isSI = getMissionToShow()?.isSI ?: false
        val isFlightPath = isFlightPath()
        // History shows for flight paths and for any mission that is not SI; a missing mission
        // counts as not SI.
        val visibleHistory = isFlightPath || !isSI
        // Compares the full history size, so the expand control appears only with more than three
        // entries.
        val moreThanOneCollapsedHistoryItem =
            (flightPathHistory?.size ?: 0) > COLLAPSED_HISTORY_ITEMS_COUNT
        _binding?.historyGroup?.visibleElseGone(withData && visibleHistory)
        _binding?.historyExpandView?.visibleElseGone(withData && visibleHistory && moreThanOneCollapsedHistoryItem)
        // The icon is upright when expanded and turned by 180 degrees when collapsed.
        _binding?.historyExpandIcon?.rotation = if (flightPathHistoryExpanded) 0f else 180F
        val expandButtonLabelText =
            "(${flightPathHistory?.size ?: 0} items)"
        _binding?.historyExpandLabel?.text =
            context.getString(
                if (flightPathHistoryExpanded) R.string.show_less else R.string.show_more
            ).let {
                // A collapsed label gets the full count appended, for example the show_more text
                // followed by "(5 items)"; an expanded label shows the show_less text alone.
                if (flightPathHistoryExpanded) it else "$it $expandButtonLabelText"
            }
    }

    private fun updateFavoriteUI() {
        // The favorite control appears only for an SI mission shown on its own or through a
        // flight-path task.
        val shouldShow = getMissionToShow()?.isSI == true &&
                (flightTask == null || isFlightPath())
        _binding?.favoriteContainer?.visibleElseGone(shouldShow)
        // The click listener is replaced on every call and captures shouldShow as it was then. It
        // passes the mission id only when there is one.
        _binding?.favoriteContainer?.setOnClickListener {
            if (shouldShow) {
                getMissionToShow()?.id?.let {
                    missionDetailsListener?.onFavoriteToggle(it)
                }
            }
        }
        // The icon and label follow isFavoriteMission, whose setter calls this method again on
        // each change.
        val icon = if (isFavoriteMission) R.drawable.ic_star_filled else R.drawable.ic_star
        _binding?.favoriteIcon?.setImageResource(icon)
        _binding?.favoriteLabel?.text =
            context.getString(
                if (isFavoriteMission) R.string.favorite_si_profile else R.string.mark_as_favorite_si_profile
            )
    }
}
