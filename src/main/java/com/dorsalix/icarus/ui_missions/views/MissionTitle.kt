/*
 * Updates a missions title bar from outside calls. handleState picks the title text, back, other
 * and mission-type button visibility, item-count visibility and mission-type icon for the current
 * screen, then shows or hides the import progress block. setFetchTime, setItemsCount, handleStatus
 * and handleGeofenceState each update one part of the bar on their own. Click handlers come in
 * through the set...ClickListener methods. init already sets the binding, so setters called right
 * after construction take effect before the first attach.
 */
package com.dorsalix.icarus.ui_missions.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen.DETAILS
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen.DETAILS_CONFIG
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen.EXECUTING
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen.SELECT_CORRIDOR_MISSIONS
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen.SELECT_MAPPING_MISSIONS
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen.SELECT_SI
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen.SELECT_WAYPOINTS
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen.TASKS
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen.TEAM_JOBS
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ViewTitleBinding

/**
 * Title bar for the missions screens. It is its own LifecycleOwner, tied to window attach and
 * detach. Once detached, the binding is cleared and every setter below quietly does nothing
 * until the view is attached again.
 */
class MissionTitle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Backs the lifecycle property. It starts in INITIALIZED, moves to RESUMED on each attach and
     * steps back as the detach comment describes.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    private var _binding: ViewTitleBinding? = null
    /**
     * Keeps the binding made in init for the life of the view, so attach can restore _binding
     * after detach clears it. It is assigned only in init and stays null in edit mode.
     */
    private var inflatedBinding: ViewTitleBinding? = null
    /**
     * Public view of the current binding; it is null while detached and in edit mode, so callers
     * must null-check it.
     */
    val binding get() = _binding

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // In edit mode init inflated the layout without a binding, so attach and detach leave both
        // the lifecycle and the binding alone.
        if (!isInEditMode) {
            _binding = inflatedBinding
            // Setting RESUMED straight from INITIALIZED or CREATED makes the registry pass through
            // and dispatch each intermediate event to observers.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // A lifecycle that never left INITIALIZED is left there. Otherwise it steps back to
            // CREATED, not DESTROYED, so that a later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            _binding = null
        }
    }

    init {
        if (!isInEditMode) {
            // Inflates view_title with this layout as parent and attaches it, so the inflated
            // children sit inside this ConstraintLayout.
            _binding = ViewTitleBinding.inflate(LayoutInflater.from(context), this, true)
            inflatedBinding = _binding
            // Must run after _binding is set, otherwise its null-safe call would do nothing.
            initViews()
        } else {
            // The layout preview inflates the same layout with no binding, so none of the setters
            // can affect it.
            LayoutInflater.from(context).inflate(R.layout.view_title, this, true)
        }
    }

    fun setMissionTypeButtonClickListener(listener: () -> Unit) {
        // Wraps the lambda in a View click listener; calling this again replaces the earlier
        // handler.
        binding?.missionTypeButton?.setOnClickListener { listener.invoke() }
    }

    fun setOtherButtonClickListener(listener: () -> Unit) {
        binding?.otherButton?.setOnClickListener { listener.invoke() }
    }

    fun setBackButtonClickListener(listener: () -> Unit) {
        binding?.backButton?.setOnClickListener { listener.invoke() }
    }

    fun setGeofenceButtonClickListener(listener: () -> Unit) {
        binding?.geofenceStateButton?.setOnClickListener { listener.invoke() }
    }

    fun setItemsCount(listItems: Int) {
        // Shows the count in parentheses, for example 5 becomes "(5)".
        binding?.itemsCountLabel?.text = "($listItems)"
    }

    fun handleStatus(status: MissionStatus) {
        binding?.status?.text = status.status.name
    }

    fun handleState(state: MissionUIState, missionName: String? = null) {
        // Both steps read the same state: the title and buttons are set first, then the import
        // progress block.
        handleMissionStatus(state, missionName)
        handleImportingMissionStatus(state.isImportingMission)
    }

    fun handleGeofenceState(isGeofenceAvailable: Boolean, isGeofenceActive: Boolean) {
        // Visibility follows availability, but the active flag is passed on either way, so the
        // button's look is already current if it later becomes visible.
        binding?.geofenceStateButton?.visibleElseGone(isGeofenceAvailable)
        binding?.geofenceStateButton?.updateState(isGeofenceActive)
    }

    /**
     * DateUtil.timeFromNowFormatted receives fetchTime even when it is null. The label is shown
     * only when both fetchTime and the formatted text are non-null. In that case the title and
     * item count align START|BOTTOM; otherwise they align START|CENTER_VERTICAL and the label is
     * hidden.
     */
    fun setFetchTime(fetchTime: Long?) {
        val fetchTimeStr = binding?.fetchTimeLabel?.context?.let { DateUtil.timeFromNowFormatted(it, fetchTime) }
        binding?.fetchTimeLabel?.visibleElseGone(fetchTime != null && fetchTimeStr != null)
        // The text is set even when the label is hidden; a null formatted time becomes an empty
        // string in the last_fetched format.
        binding?.fetchTimeLabel?.text =
            binding?.fetchTimeLabel?.context?.getString(R.string.last_fetched, fetchTimeStr ?: "")
        binding?.title?.gravity = if (fetchTime != null && fetchTimeStr != null) {
            Gravity.START or Gravity.BOTTOM
        } else {
            Gravity.START or Gravity.CENTER_VERTICAL
        }
        binding?.itemsCountLabel?.gravity = if (fetchTime != null && fetchTimeStr != null) {
            Gravity.START or Gravity.BOTTOM
        } else {
            Gravity.START or Gravity.CENTER_VERTICAL
        }
    }

    private fun handleImportingMissionStatus(isImportingMission: Boolean) {
        // The progress block is visible only while a mission import is running.
        binding?.importProgressBase?.visibleElseGone(isImportingMission)
    }

    private fun handleMissionStatus(uiState: MissionUIState, missionName: String?) {
        // While a flight path is in progress, every screen gets the smart-inspect icon and hides
        // the other button, the mission-type button and the count. Only DETAILS and DETAILS_CONFIG
        // keep a back button. Any screen other than DETAILS, EXECUTING and DETAILS_CONFIG is
        // titled with smart_inspect_missions.
        if (uiState.flightPathState.inProgress) {
            titleText(
                when (uiState.screen) {
                    DETAILS -> {
                        missionName ?: ""
                    }
                    EXECUTING -> {
                        missionName ?: ""
                    }
                    DETAILS_CONFIG -> {
                        // With a name such as "Survey", the title is "Survey settings", using a
                        // literal English suffix; without a name it falls back to the
                        // mission_settings string.
                        missionName?.let { "$missionName settings" }
                            ?: context.getString(R.string.mission_settings)
                    }
                    else -> {
                        context.getString(R.string.smart_inspect_missions)
                    }
                }
            )
            backButtonVisible(uiState.screen == DETAILS || uiState.screen == DETAILS_CONFIG)
            otherButtonVisible(false)
            missionTypeVisible(false)
            binding?.itemsCountLabel?.gone()
            missionTypeIcon(R.drawable.ic_smart_inspect)
        } else {
            when (uiState.screen) {
                // DETAILS, EXECUTING and DETAILS_CONFIG hide the mission-type button without
                // changing its icon, so the icon set for the previous screen stays on it.
                DETAILS -> {
                    titleText(missionName ?: "")
                    backButtonVisible(true)
                    otherButtonVisible(false)
                    missionTypeVisible(false)
                    binding?.itemsCountLabel?.gone()
                }
                EXECUTING -> {
                    titleText(missionName ?: "")
                    backButtonVisible(false)
                    otherButtonVisible(false)
                    missionTypeVisible(false)
                    binding?.itemsCountLabel?.gone()
                }
                DETAILS_CONFIG -> {
                    titleText(
                        missionName?.let { "$missionName settings" }
                            ?: context.getString(R.string.mission_settings)
                    )
                    backButtonVisible(true)
                    otherButtonVisible(false)
                    missionTypeVisible(false)
                    binding?.itemsCountLabel?.gone()
                }
                SELECT_WAYPOINTS -> {
                    titleText(R.string.autoflight_missions)
                    backButtonVisible(false)
                    missionTypeVisible(true)
                    otherButtonVisible(true)
                    binding?.itemsCountLabel?.visible()
                    missionTypeIcon(R.drawable.ic_autoflight)
                }
                SELECT_SI -> {
                    titleText(R.string.smart_inspect_missions)
                    backButtonVisible(false)
                    otherButtonVisible(true)
                    missionTypeVisible(true)
                    binding?.itemsCountLabel?.visible()
                    missionTypeIcon(R.drawable.ic_smart_inspect)
                }
                SELECT_MAPPING_MISSIONS -> {
                    titleText(R.string.mapping_missions)
                    backButtonVisible(false)
                    missionTypeVisible(true)
                    otherButtonVisible(true)
                    binding?.itemsCountLabel?.visible()
                    missionTypeIcon(R.drawable.ic_route_24dp)
                }
                SELECT_CORRIDOR_MISSIONS -> {
                    titleText(R.string.corridor_missions)
                    backButtonVisible(false)
                    missionTypeVisible(true)
                    otherButtonVisible(true)
                    binding?.itemsCountLabel?.visible()
                    missionTypeIcon(R.drawable.ic_autoflight)
                }
                TEAM_JOBS -> {
                    titleText(R.string.jobs)
                    backButtonVisible(false)
                    missionTypeVisible(true)
                    otherButtonVisible(true)
                    binding?.itemsCountLabel?.visible()
                    missionTypeIcon(R.drawable.ic_list_24px)
                }
                TASKS -> {
                    // With no job name the title is the assigned string; otherwise it is the job
                    // name.
                    if (uiState.selectedJobName == null) {
                        titleText(R.string.assigned)
                    } else {
                        titleText(uiState.selectedJobName ?: context.getString(R.string.job))
                    }
                    // The back button depends only on whether a job id is selected, not on whether
                    // its name is known.
                    backButtonVisible(uiState.selectedJobId != null)
                    missionTypeVisible(true)
                    otherButtonVisible(true)
                    binding?.itemsCountLabel?.visible()
                    missionTypeIcon(R.drawable.ic_list_24px)
                }
            }
        }
    }

    private fun initViews() {
        // The status label starts hidden; handleStatus only changes its text.
        binding?.status?.visibleElseGone(false)
    }

    /**
     * The title's start margin changes with the back button: it is zero when back is shown and
     * default_padding when back is hidden.
     */
    private fun backButtonVisible(isVisible: Boolean) {
        binding?.backButton?.visibleElseGone(isVisible)
        binding?.title?.apply {
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                marginStart = if (isVisible) 0 else resources.getDimensionPixelSize(R.dimen.default_padding)
            }.also {
                // Reassigning layoutParams requests a new layout; changing the margin on the
                // existing params object alone would not.
                layoutParams = it
            }
        }
    }

    private fun otherButtonVisible(isVisible: Boolean) {
        binding?.otherButton?.visibleElseGone(isVisible)
    }

    private fun missionTypeIcon(res: Int) =
        binding?.missionTypeButton?.setImageResource(res)

    private fun missionTypeVisible(isVisible: Boolean) {
        binding?.missionTypeButton?.visibleElseGone(isVisible)
    }

    /**
     * The String overload accepts null, which clears the title. Calls with missionName ?: "" land
     * here, not in the resource overload.
     */
    private fun titleText(title: String?) {
        binding?.title?.text = title
    }

    /**
     * Resolves the resource through this view's context before setting it as the title.
     */
    private fun titleText(@StringRes titleRes: Int) {
        binding?.title?.let { titleTextView ->
            titleTextView.text = context.getString(titleRes)
        }
    }
}
