/*
 * A custom Android view that shows the state of a running mission and its controls. It has a
 * status label, pause/resume, and a two-step stop: a button that reveals a hold-to-confirm slider.
 * It also offers buttons to restart from nearby waypoints after an obstacle interruption. The view
 * is its own LifecycleOwner: RESUMED on attach and CREATED on detach, and that lifecycleScope runs
 * the delayed slider-hiding coroutines. Callers push state through setStartedFromIndex,
 * setRouteSize and setMissionStatus, each of which recomputes the restart buttons. User actions
 * leave only through listener.
 */
package com.dorsalix.icarus.ui_missions.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope

import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.statusTextColorRes
import com.dorsalix.icarus.core_common.extensions.statusTextRes
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.ui_common.ConfirmHoldListener
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ViewExecutingBinding
import com.dorsalix.icarus.ui_missions.models.MissionExecutingListener

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ExecutingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    var listener: MissionExecutingListener? = null

    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    private var geofencingStatus: GeofencingStatus = GeofencingStatus.NotPresent
    /**
     * Route offset the mission was started from; null counts as 0 when restart indexes are
     * computed.
     */
    private var startedFromIndex: Int? = null
    /**
     * Set from MissionUIState.targetExecutingIndex on every setMissionStatus; added to
     * startedFromIndex to get a route index.
     */
    private var restartFrom: Int? = null
    private var routeSize: Int = 0

    // Route indexes offered for restarting; the last waypoint is never offered
    private val restartFromIndex1: Int? get() = (restartFrom ?: 0).plus(startedFromIndex ?: 0).let { if (it < routeSize - 1) it else null }
    /**
     * Example with routeSize 10 (last index 9): startedFrom 3 and restartFrom 4 give 7 and 8. With
     * restartFrom 5, index1 is 8 and index2 would be 9, so index2 is null. With routeSize 0, both
     * are null.
     */
    private val restartFromIndex2: Int? get() = restartFromIndex1?.plus(1)?.let { if (it < routeSize - 1) it else null }

    /**
     * True unless the selected mission reports isSI; a null selected mission also leaves it true.
     */
    private var restartAvailable = false

    private var _binding: ViewExecutingBinding? = null
    private var confirmCallback: ConfirmHoldListener? = null
    /**
     * Holds only the stop button's auto-hide timer so detach can cancel it; the post-confirmation
     * delay is not kept here.
     */
    private var hideSliderJob: Job? = null

    init {
        // Edit mode (layout preview) inflates the plain layout with no binding, listeners or
        // lifecycle changes.
        if (!isInEditMode) {
            _binding = ViewExecutingBinding.inflate(LayoutInflater.from(context), this, true)
            initViews()
        } else
            LayoutInflater.from(context).inflate(R.layout.view_executing, this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
            // Reinstalls the slider callback that onDetachedFromWindow clears, so a reattached
            // view responds to holds again.
            _binding?.executingConfirmSlider?.callback = confirmCallback
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            _binding?.executingConfirmSlider?.callback = null
            hideSliderJob.cancelCoroutine()
            hideSliderJob = null
            // The cancelled hide is done here, so the stop button is back on a later attach.
            _binding?.slideToStopGroup?.gone()
            _binding?.stopButton?.visible()
            geofencingStatus = GeofencingStatus.NotPresent
            // The lifecycle stays in INITIALIZED when the view is detached without having been
            // attached. CREATED keeps it usable for a later attach; the pending slider hide is
            // cancelled above.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED)
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            // The binding is kept so the view works again when it is reattached.
        }
    }

    /**
     * Relies on _binding having just been inflated; it is called only from init.
     */
    private fun initViews() = with(_binding!!) {
        pauseResumeButton.setOnClickListener {
            listener?.onPauseOrResumeClick()
            // Hides the restart choices at once; the next setMissionStatus recomputes their
            // visibility.
            _binding?.restartFromContainer?.gone()
        }
        stopButton.setOnClickListener {
            // Hiding the button prevents a second tap from starting another timer while the slider
            // is showing.
            stopButton.gone()
            slideToStopGroup.visible()
            // Hides the stop slider again if it is not used in time
            hideSliderJob = lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                // If the slider is not completed within 4000 ms, the view reverts to the plain
                // stop button.
                delay(4_000)
                slideToStopGroup.gone()
                stopButton.visible()
            }
        }
        executingConfirmSlider.setTextSize(R.dimen.font_title)
        executingConfirmSlider.setText(R.string.hold_to_stop_mission)
        confirmCallback = object : ConfirmHoldListener {
            override fun onHoldStart() {}
            override fun onConfirmed() {
                listener?.onStopConfirmedClick()
                // The 500 ms pause leaves the confirmed slider visible briefly before the stop
                // button returns. _binding is read null-safely when the delay ends.
                lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                    delay(500)
                    _binding?.slideToStopGroup?.gone()
                    _binding?.stopButton?.visible()
                }
            }
        }
        executingConfirmSlider.callback = confirmCallback
        // The getters are evaluated at click time, so each tap uses the current indexes; a null
        // index sends nothing.
        restartButton1.setOnClickListener { restartFromIndex1?.let { listener?.onRestartFrom(it) } }
        restartButton2.setOnClickListener { restartFromIndex2?.let { listener?.onRestartFrom(it) } }
        restartResumeButton.setOnClickListener {
            listener?.onPauseOrResumeClick()
            _binding?.restartFromContainer?.gone()
        }
    }

    fun setStartedFromIndex(index: Int?) {
        this.startedFromIndex = index
        updateRestartFromUI()
    }

    fun setRouteSize(size: Int) {
        this.routeSize = size
        updateRestartFromUI()
    }

    fun setMissionStatus(status: MissionStatus, uiState: MissionUIState, geofencingStatus: GeofencingStatus) {
        this.geofencingStatus = geofencingStatus
        restartFrom = uiState.targetExecutingIndex
        _binding?.statusLabel?.text = context.getString(
            if (uiState.isRestartingMission) R.string.restarting_mission else status.statusTextRes()
        )
        _binding?.statusLabel?.setTextColor(
            ContextCompat.getColor(
                context,
                if (uiState.isRestartingMission) R.color.white else status.statusTextColorRes()
            )
        )
        _binding?.pauseResumeButton?.setImageResource(
            if (status.isPaused) R.drawable.ic_play_arrow_24dp else R.drawable.ic_pause_24px
        )
        _binding?.progressBar?.visibleElseGone(uiState.isRestartingMission)
        _binding?.pauseResumeButton?.visibleElseGone(!uiState.isRestartingMission)
        // Needs setRouteSize to have been called with a positive size; until then, routeSize 0
        // blocks restart.
        val canRestart = restartFrom != null && routeSize > 0
        // An obstacle interruption counts only while no restart is already in progress and a
        // restart index exists.
        val isObstacleInterrupted = uiState.isObstacleInterruptedError && !uiState.isRestartingMission && canRestart
        val selectedMission = status.selectedMission
        restartAvailable = selectedMission?.isSI != true
        val isPausedDueToGeofence = geofencingStatus is GeofencingStatus.Warning
            || geofencingStatus is GeofencingStatus.Violation
        // Restart choices appear only when all of these hold: no geofence Warning or Violation,
        // restartAvailable, and the obstacle case above.
        _binding?.restartFromContainer?.visibleElseGone(!isPausedDueToGeofence
            && restartAvailable
            && isObstacleInterrupted
        )
        // The waypoint comment gives way to the restart situation and to an ongoing restart, and
        // needs a message.
        val showWaypointComment = !uiState.isRestartingMission && !isObstacleInterrupted && uiState.targetWaypointMessage != null
        _binding?.waypointCommentLabel?.visibleElseGone(showWaypointComment)
        _binding?.waypointCommentLabel?.setComment(
            uiState.targetWaypointMessage,
            uiState.targetExecutingIndex,
            uiState.targetWaypointColor
        )
        // A Warning or a Violation both switch the description to the geofence text.
        _binding?.restartFromDescription?.text =
            if (geofencingStatus is GeofencingStatus.Violation || isPausedDueToGeofence)
                context.getString(R.string.mission_paused_due_geofence_violation)
            else
                context.getString(R.string.restart_mission_error_description)
        updateRestartFromUI()
    }

    private fun updateRestartFromUI() {
        // Buttons show 1-based waypoint numbers: route index 7 is labelled as waypoint 8.
        val restartIndex1Route = restartFromIndex1?.plus(1)
        val restartIndex2Route = restartFromIndex2?.plus(1)
        // A null index hides the button; the fallback 0 in its text is never seen while it is
        // hidden.
        _binding?.restartButton1?.visibleElseGone(restartIndex1Route != null)
        _binding?.restartButton1?.text = context.getString(
            R.string.restart_mission_from_waypoint,
            restartIndex1Route ?: 0
        )
        _binding?.restartButton2?.visibleElseGone(restartIndex2Route != null)
        _binding?.restartButton2?.text = context.getString(
            R.string.restart_mission_from_waypoint,
            restartIndex2Route ?: 0
        )
    }
}
