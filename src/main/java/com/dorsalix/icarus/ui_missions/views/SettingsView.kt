/*
 * Shows a mission's settings as a column of labelled rows, each with a value, optional info text
 * and a change action. The view inflates its binding in init and wires every row once from the
 * default config. changeVisibility later shows or hides it and pushes a new config into the rows
 * through updateConfig. Tapping a row opens a MissionPopups popup anchored on that row's value
 * view. The picked value goes into a copy of config that is sent to listener, and only the config
 * the listener returns is stored and redrawn. The view is also its own LifecycleOwner and is
 * resumed while attached to a window.
 */
package com.dorsalix.icarus.ui_missions.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.formatSpeed
import com.dorsalix.icarus.core_common.extensions.formattedDescriptionId
import com.dorsalix.icarus.core_common.extensions.formattedDescriptionStringId
import com.dorsalix.icarus.core_common.extensions.formattedStringId
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.mission.AutoflyMissionWaypointsStopMode
import com.dorsalix.icarus.core_models.local.mission.ExitOnRCLost
import com.dorsalix.icarus.core_models.local.mission.LocalMissionConfig
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ViewSettingsBinding
import com.dorsalix.icarus.ui_missions.models.MissionSettingListener

class SettingsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Starts in INITIALIZED and is moved only by the attach and detach overrides below, so
     * observers of this view see RESUMED just while it is attached.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Stays null in the layout editor, so every ?. access below does nothing there. In a running
     * app it is set in init and never cleared.
     */
    private var _binding: ViewSettingsBinding? = null

    /**
     * Receives each edited copy of config. When it is null, a popup choice changes neither config
     * nor the rows.
     */
    var listener: MissionSettingListener? = null

    /**
     * Declared before the init block so it already holds the default config when initViews reads
     * it, because Kotlin runs property initializers and init blocks in source order. Assigning it
     * directly does not redraw the rows; only updateConfig does.
     */
    var config = LocalMissionConfig()

    private var isMetric = true

    init {
        // The editor preview inflates the bare layout without a binding, so no row is wired and
        // config is never read there.
        if (!isInEditMode) {
            _binding = ViewSettingsBinding.inflate(
                LayoutInflater.from(context),
                this,
                true
            )
            // Must follow the inflate, because initViews dereferences _binding with !!.
            initViews()
        } else {
            LayoutInflater
                .from(context)
                .inflate(R.layout.view_settings, this, true)
        }
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Moving straight to RESUMED makes LifecycleRegistry pass through CREATED and STARTED, so
     * observers still receive each event in order.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // A view detached before it was ever attached keeps its initial state. Otherwise it
            // drops back to CREATED so that a later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            // The binding is kept, so config updates still refresh the rows after a re-attach.
        }
    }

    /**
     * Shows or hides the whole view, and in both cases redraws every row from the given config,
     * which replaces the stored one.
     */
    fun changeVisibility(
        visible: Boolean,
        config: LocalMissionConfig
    ) {
        visibleElseGone(visible)
        updateConfig(config)
    }

    fun setMetricSystem(isMetric: Boolean) {
        this.isMetric = isMetric
    }

    /**
     * Stores initConfig and rewrites each row's value, info text, separator and visibility from
     * it. It leaves labels and click handlers alone, since initViews sets those once.
     */
    private fun updateConfig(
        initConfig: LocalMissionConfig
    ) {
        config = initConfig
        _binding?.finishAction?.value(config.finishAction.formattedStringId())?.info(
            config.finishAction.formattedDescriptionStringId())
        // The index is stored zero-based and shown one-based: an index of 0 displays as "1", an
        // index of 4 as "5".
        _binding?.startWaypoint?.value("${config.startWaypointIndex+1}")
        _binding?.stopMode?.value(config.waypointsStopMode.formattedStringId())?.info(
            config.waypointsStopMode.formattedDescriptionStringId())?.separator(false)
        // The two turn mode rows follow the stop mode. NO_STOP hides the stop row, and
        // STOP_AT_WAYPOINTS hides the no-stop row and gives the stop row a separator. Any other
        // mode shows both rows, with no separator on the stop row.
        _binding?.turnModeStop?.visibleElseGone(config.waypointsStopMode != AutoflyMissionWaypointsStopMode.NO_STOP)
        _binding?.turnModeStop?.separator(config.waypointsStopMode == AutoflyMissionWaypointsStopMode.STOP_AT_WAYPOINTS)
        _binding?.turnModeStop?.value(config.stopTurnMode.formattedStringId())
        _binding?.turnModeStop?.info(config.stopTurnMode.formattedDescriptionStringId())
        _binding?.turnModeNoStop?.visibleElseGone(config.waypointsStopMode != AutoflyMissionWaypointsStopMode.STOP_AT_WAYPOINTS)
        _binding?.turnModeNoStop?.value(config.noStopTurnMode.formattedStringId())
        _binding?.turnModeNoStop?.info(config.noStopTurnMode.formattedDescriptionStringId())
        // The heading description depends on currentAPI as well as the mode, so changing the API
        // changes this text on the next redraw.
        _binding?.headingMode?.value(config.headingMode.formattedStringId())?.info(
            config.headingMode.formattedDescriptionStringId(config.currentAPI))
        _binding?.folderName?.visibleElseGone(config.folderNameSupported)
        // A null folder name shows as an empty value rather than the text "null".
        _binding?.folderName?.value(config.folderName ?: "")
        _binding?.onRCLostAction?.value(config.exitOnRCLost.formattedStringId())?.info(
            config.exitOnRCLost.formattedDescriptionId())
        // The lost action row is shown only when the RC-lost choice is EXECUTE_LOST_ACTION.
        _binding?.lostAction?.visibleElseGone(config.exitOnRCLost == ExitOnRCLost.EXECUTE_LOST_ACTION)
        _binding?.lostAction?.value(config.lostAction.formattedStringId())?.info(
            config.lostAction.formattedDescriptionId())
        _binding?.transitionalSpeed?.visibleElseGone(config.transitionalSpeedSupported)
        _binding?.transitionalSpeed?.value("${config.transitionalSpeed.formatSpeed()} m/s")
        _binding?.changeAPI?.visibleElseGone(config.apiChangeSupported)
        _binding?.changeAPI?.value(config.currentAPI.name)
    }

    /**
     * Runs once from init, right after the binding exists. It sets each row's label, first value
     * and info, and points the row's change action at the matching popup method. Each row setter
     * returns the row, which lets one chain configure a whole row.
     */
    private fun initViews() = _binding!!.apply {
        finishAction
            .label(R.string.finish_action)
            .value(config.finishAction.formattedStringId())
            .info(config.finishAction.formattedDescriptionStringId())
            .onChangeClick { showFinishActionPopup() }
        startWaypoint
            .label(R.string.start_from_waypoint)
            .value("${config.startWaypointIndex+1}")
            .onChangeClick { showStartFromWaypointPopup() }
        stopMode
            .label(R.string.stop_mode)
            .value(config.waypointsStopMode.formattedStringId())
            .info(config.waypointsStopMode.formattedDescriptionStringId())
            .onChangeClick { showStopModePopup() }
        turnModeStop
            .label(R.string.mission_settings_turn_mode_stop_title)
            .value(config.stopTurnMode.formattedStringId())
            .info(config.stopTurnMode.formattedDescriptionStringId())
            .onChangeClick { showTurnModeOnStopPopup() }
        turnModeNoStop
            .label(R.string.mission_settings_turn_mode_no_stop_title)
            .value(config.noStopTurnMode.formattedStringId())
            .info(config.noStopTurnMode.formattedDescriptionStringId())
            .onChangeClick { showTurnModeOnNoStopPopup() }
        headingMode
            .label(R.string.heading_mode)
            .value(config.headingMode.formattedStringId())
            .info(config.headingMode.formattedDescriptionStringId(config.currentAPI))
            .onChangeClick { showHeadingModePopup() }
        // The folder name, transitional speed and API rows take their visibility from the config
        // here and again on each updateConfig.
        folderName.visibleElseGone(config.folderNameSupported)
        folderName
            .label(R.string.folder_name)
            .value(config.folderName ?: "")
            .onChangeClick { onFolderNameChange() }
        onRCLostAction
            .label(R.string.on_rc_lost_action)
            .value(config.exitOnRCLost.formattedStringId())
            .info(config.exitOnRCLost.formattedDescriptionId())
            .onChangeClick { showOnRCLostPopup() }
        lostAction.visibleElseGone(config.exitOnRCLost == ExitOnRCLost.EXECUTE_LOST_ACTION)
        lostAction
            .label(R.string.lost_action)
            .value(config.lostAction.formattedStringId())
            .info(config.lostAction.formattedDescriptionId())
            .onChangeClick { showRCLostActionPopup() }
        transitionalSpeed.visibleElseGone(config.transitionalSpeedSupported)
        transitionalSpeed
            .label(R.string.transitional_speed)
            .value("${config.transitionalSpeed} m/s")
            .info(R.string.transitional_speed_description)
            .onChangeClick { showSpeedPopup() }
        changeAPI.visibleElseGone(config.apiChangeSupported)
        // The API row draws no separator.
        changeAPI
            .label(R.string.mission_api)
            .value(config.currentAPI.name)
            .separator(false)
            .onChangeClick { showChangeAPIPopup() }
    }

    /**
     * Every popup method below follows the same path. It anchors on the row's value view and
     * passes in the current value. On a pick, it sends listener a copy of config with that one
     * field changed, then redraws from whatever config the listener returns. No popup opens while
     * the binding or its value view is null.
     */
    private fun showFinishActionPopup() {
        _binding?.finishAction?.binding?.value?.let { anchor ->
            MissionPopups.showFinishActionPopup(anchor, config.finishAction) { action ->
                listener?.onConfigChanged(config.copy(finishAction = action))?.also { updateConfig(it) }
            }
        }
    }

    private fun showStopModePopup() {
        _binding?.stopMode?.binding?.value?.let { anchor ->
            MissionPopups.showChangeStopModePopup(anchor, config.waypointsStopMode) { action ->
                listener?.onConfigChanged(config.copy(waypointsStopMode = action))?.also { updateConfig(it) }
            }
        }
    }

    private fun showTurnModeOnStopPopup() {
        _binding?.turnModeStop?.binding?.value?.let { anchor ->
            MissionPopups.showChangeTurnModePopup(anchor, config.stopTurnMode, true) { mode ->
                listener?.onConfigChanged(config.copy(stopTurnMode = mode))?.also { updateConfig(it) }
            }
        }
    }

    private fun showTurnModeOnNoStopPopup() {
        _binding?.turnModeNoStop?.binding?.value?.let { anchor ->
            MissionPopups.showChangeTurnModePopup(anchor, config.noStopTurnMode, false) { mode ->
                listener?.onConfigChanged(config.copy(noStopTurnMode = mode))?.also { updateConfig(it) }
            }
        }
    }

    /**
     * The popup offers only the heading modes listed in the config's availableHeadingMode.
     */
    private fun showHeadingModePopup() {
        _binding?.headingMode?.binding?.value?.let { anchor ->
            MissionPopups.showChangeHeadingModePopup(anchor, config.headingMode, config.availableHeadingMode) { mode ->
                listener?.onConfigChanged(config.copy(headingMode = mode))?.also { updateConfig(it) }
            }
        }
    }

    /**
     * The picked number is added to the current index rather than replacing it. With index 2 and a
     * pick of 1, the listener gets index 3 and the row then shows "4". The lambda returns the
     * index the listener kept, or 0 when the listener chain yields null.
     */
    private fun showStartFromWaypointPopup() {
        _binding?.startWaypoint?.binding?.value?.let { anchor ->
            MissionPopups.showNumberChangePopup(anchor, config.startWaypointIndex) { number ->
                listener?.onConfigChanged(config.copy(startWaypointIndex = config.startWaypointIndex + number))?.let {
                    updateConfig(it)
                    it.startWaypointIndex
                } ?: 0
            }
        }
    }

    /**
     * The answer here decides, on the next redraw, whether the lost action row is visible.
     */
    private fun showOnRCLostPopup() {
        _binding?.onRCLostAction?.binding?.value?.let { anchor ->
            MissionPopups.showOnRCLostPopup(anchor, config.exitOnRCLost) { action ->
                listener?.onConfigChanged(config.copy(exitOnRCLost = action))?.also { updateConfig(it) }
            }
        }
    }

    /**
     * The choices come from the config's availableLostActions, not from every lost action.
     */
    private fun showRCLostActionPopup() {
        _binding?.lostAction?.binding?.value?.let { anchor ->
            MissionPopups.showLostActionPopup(anchor, config.lostAction, config.availableLostActions) { action ->
                listener?.onConfigChanged(config.copy(lostAction = action))?.also { updateConfig(it) }
            }
        }
    }

    /**
     * As with the start waypoint, the picked number is added to the current speed: a speed of 5.0
     * and a pick of 0.5 send 5.5 to the listener. The lambda returns the speed the listener kept,
     * or 0f when the chain yields null.
     */
    private fun showSpeedPopup() {
        _binding?.transitionalSpeed?.binding?.value?.let { anchor ->
            MissionPopups.showNumberChangePopup(anchor, config.transitionalSpeed, 0f, 0.1f, 1f) { number ->
                listener?.onConfigChanged(config.copy(transitionalSpeed = config.transitionalSpeed + number))?.let {
                    updateConfig(it)
                    it.transitionalSpeed
                } ?: 0f
            }
        }
    }

    /**
     * The API name is shown as the enum's name, and a new API also changes the heading mode
     * description through updateConfig.
     */
    private fun showChangeAPIPopup() {
        _binding?.changeAPI?.binding?.value?.let { anchor ->
            MissionPopups.showChangeAPIPopup(anchor, config.currentAPI) { action ->
                listener?.onConfigChanged(config.copy(currentAPI = action))?.also { updateConfig(it) }
            }
        }
    }

    private fun onFolderNameChange() {

    }
}
