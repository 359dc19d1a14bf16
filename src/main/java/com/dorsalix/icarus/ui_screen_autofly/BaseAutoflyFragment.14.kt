package com.dorsalix.icarus.ui_screen_autofly

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.ResizeAnimation
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import com.dorsalix.icarus.core_sdk_architecture.UIState

abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {

    enum class Event {
        FPV_INTERACTIONS_ENABLE,
        FPV_SET_Z_ON_TOP_ORDER,
        CLICK_OPEN_DRAWER,
        CLICK_CHANGE_REMOTE_ACCESS,
        NAVIGATE_COMPASS_CALIBRATION,
        NAVIGATE_HOTPOINT_MISSION,

        CONFIRM_TAKE_OFF,
        CHANGE_LENS,
        ZOOM_IN_OR_OUT,
        RESTART_VIDEO_FEED,
    }

    private var missionViewResizeAnimation: ResizeAnimation? = null

    // Rearranges the FPV widget, map and telemetry views for the given UI state.
    private fun updateUIConstraints(uiState: AutoflyUIState) {
        // Any exception thrown below is swallowed here. The remaining steps for that state are
        // then skipped, so the views can be left with only some of their new constraints.
        runCatching {
            when (uiState.state) {
                UIState.MISSIONS -> {
                    addMissionView()
                    addBatteryView()

                    handleEvent(EventWithParam(Event.FPV_SET_Z_ON_TOP_ORDER, false))
                    fpvWidget?.let { ViewCompat.setTranslationZ(it, 0f) }
                    autoflyMap?.let { ViewCompat.setTranslationZ(it, 0f) }
                    telemetryView?.let { ViewCompat.setTranslationZ(it, 2f) }
                    djiTelemetryView?.let { ViewCompat.setTranslationZ(it, 2f) }

                    // The cast only succeeds when the view's parent is a ConstraintLayout.
                    // Otherwise it throws, and runCatching ends this update.
                    telemetryView?.layoutParams = (telemetryView?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        // Without an FPV widget the telemetry view keeps its previous anchors,
                        // which point at the parent in the other two states.
                        fpvWidget?.let {
                            this.bottomToBottom = it.id
                            this.endToEnd = it.id
                            this.startToStart = it.id
                        }
                    }
                    djiTelemetryView?.layoutParams = (djiTelemetryView?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        fpvWidget?.let {
                            this.bottomToBottom = it.id
                            this.endToEnd = it.id
                            this.startToStart = it.id
                        }
                        this.height = resources.getDimensionPixelSize(R.dimen.dji_telemetry_widget_height_mini)
                    }

                    // The narrower split needs both conditions: the mission must allow minimising,
                    // and the screen state must ask for the reduced width.
                    val reduceWidth = missionStatusManager.missionStatus.let {
                        it.canBeMinimised
                                && baseUIViewModel.uiState.screenUIState.reduceMissionViewWidthWhenExecuting
                    }
                    fpvWidget?.layoutParams = (fpvWidget?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        // For a container 1920×1080 this gives 960 px, or 1248 px when reduced
                        // (1920 × 0.65). The height is 540 px.
                        width = if (!reduceWidth) mainContainer.width / 2 else (mainContainer.width * 0.65f).toInt()
                        height =  mainContainer.height / 2
                        constrainedWidth = false
                        constrainedHeight = false
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        // The same LayoutParams object is reused across states, so anchors set by
                        // another state must be reset to UNSET. Otherwise the stale anchors stay
                        // in force.
                        startToEnd = ConstraintLayout.LayoutParams.UNSET
                        endToStart = ConstraintLayout.LayoutParams.UNSET
                        endToEnd = ConstraintLayout.LayoutParams.UNSET
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        topToBottom = ConstraintLayout.LayoutParams.UNSET
                        bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                        bottomToTop = ConstraintLayout.LayoutParams.UNSET
                    }
                    // The map takes the lower half of the container and the FPV widget the upper
                    // half, both at the same width.
                    autoflyMap?.layoutParams = (autoflyMap?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        width = if (!reduceWidth) mainContainer.width / 2 else (mainContainer.width * 0.65f).toInt()
                        height =  mainContainer.height / 2
                        constrainedWidth = false
                        constrainedHeight = false
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        startToEnd = ConstraintLayout.LayoutParams.UNSET
                        endToStart = ConstraintLayout.LayoutParams.UNSET
                        endToEnd = ConstraintLayout.LayoutParams.UNSET
                        topToTop = ConstraintLayout.LayoutParams.UNSET
                        topToBottom = ConstraintLayout.LayoutParams.UNSET
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToTop = ConstraintLayout.LayoutParams.UNSET
                    }

                    fpvWidget?.requestLayout()
                    autoflyMap?.requestLayout()

                    // MapFullscreenExited is only sent when leaving fullscreen. A MISSIONS update
                    // from any other state sends no event.
                    if (uiState.prevState == UIState.MAP_FULLSCREEN) {
                        eventsManager.provideEvent(AutoflyEvent.MapFullscreenExited)
                    }
                }

                UIState.MAP_FULLSCREEN -> {
                    // The resize animation reference is cancelled and cleared whenever the mission
                    // view is removed.
                    missionViewResizeAnimation?.cancel()
                    missionViewResizeAnimation = null
                    removeMissionView()
                    removeBatteryView()

                    // The FPV widget is only put on top in this state, because here it sits as a
                    // small inset over the full-screen map.
                    handleEvent(EventWithParam(Event.FPV_SET_Z_ON_TOP_ORDER, true))
                    // The FPV widget (5) is above the map (0), and telemetry (6) is above both.
                    fpvWidget?.let { ViewCompat.setTranslationZ(it, 5f) }
                    autoflyMap?.let { ViewCompat.setTranslationZ(it, 0f) }
                    telemetryView?.let { ViewCompat.setTranslationZ(it, 6f) }
                    djiTelemetryView?.let { ViewCompat.setTranslationZ(it, 6f) }

                    telemetryView?.layoutParams = (telemetryView?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        this.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        this.endToEnd =  ConstraintLayout.LayoutParams.PARENT_ID
                        this.startToStart =  ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    djiTelemetryView?.layoutParams = (djiTelemetryView?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        this.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        this.endToEnd =  ConstraintLayout.LayoutParams.PARENT_ID
                        this.startToStart =  ConstraintLayout.LayoutParams.PARENT_ID
                        this.height =  ConstraintLayout.LayoutParams.WRAP_CONTENT
                    }
                    fpvWidget?.layoutParams = (fpvWidget?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        width = resources.getDimensionPixelSize(R.dimen.fpv_shrink_width)
                        height = resources.getDimensionPixelSize(R.dimen.fpv_shrink_height)
                        constrainedWidth = false
                        constrainedHeight = false
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        startToEnd = ConstraintLayout.LayoutParams.UNSET
                        endToStart = ConstraintLayout.LayoutParams.UNSET
                        endToEnd = ConstraintLayout.LayoutParams.UNSET
                        topToTop = ConstraintLayout.LayoutParams.UNSET
                        topToBottom = ConstraintLayout.LayoutParams.UNSET
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToTop = ConstraintLayout.LayoutParams.UNSET
                    }
                    autoflyMap?.layoutParams = (autoflyMap?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        // A size of 0 (MATCH_CONSTRAINT) with all four edges tied to the parent
                        // makes the map fill the whole container.
                        width = 0
                        height = 0
                        constrainedWidth = true
                        constrainedHeight = true
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        startToEnd = ConstraintLayout.LayoutParams.UNSET
                        endToStart = ConstraintLayout.LayoutParams.UNSET
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        topToBottom = ConstraintLayout.LayoutParams.UNSET
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToTop = ConstraintLayout.LayoutParams.UNSET
                    }

                    fpvWidget?.requestLayout()
                    autoflyMap?.requestLayout()

                    // This event is sent on every fullscreen update, even when the previous state
                    // was already MAP_FULLSCREEN.
                    eventsManager.provideEvent(AutoflyEvent.MapFullscreenEntered)
                }
                UIState.NORMAL -> {
                    missionViewResizeAnimation?.cancel()
                    missionViewResizeAnimation = null
                    removeMissionView()
                    removeBatteryView()

                    handleEvent(EventWithParam(Event.FPV_SET_Z_ON_TOP_ORDER, false))
                    fpvWidget?.let { ViewCompat.setTranslationZ(it, 0f) }
                    // In NORMAL the map inset (5) is raised above the full-size FPV widget (0).
                    autoflyMap?.let { ViewCompat.setTranslationZ(it, 5f) }
                    telemetryView?.let { ViewCompat.setTranslationZ(it, 2f) }
                    djiTelemetryView?.let { ViewCompat.setTranslationZ(it, 2f) }

                    telemetryView?.layoutParams = (telemetryView?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        this.bottomToBottom =  ConstraintLayout.LayoutParams.PARENT_ID
                        this.endToEnd =  ConstraintLayout.LayoutParams.PARENT_ID
                        this.startToStart =  ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    // The fixed mini height applies only in MISSIONS. Both other states restore
                    // WRAP_CONTENT.
                    djiTelemetryView?.layoutParams = (djiTelemetryView?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        this.bottomToBottom =  ConstraintLayout.LayoutParams.PARENT_ID
                        this.endToEnd =  ConstraintLayout.LayoutParams.PARENT_ID
                        this.startToStart =  ConstraintLayout.LayoutParams.PARENT_ID
                        this.height =  ConstraintLayout.LayoutParams.WRAP_CONTENT
                    }
                    // The map becomes a fixed-size inset anchored to the parent's bottom-start
                    // corner.
                    autoflyMap?.layoutParams = (autoflyMap?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        this.width = resources.getDimensionPixelSize(R.dimen.map_width)
                        this.height = resources.getDimensionPixelSize(R.dimen.map_height)
                        constrainedHeight = false
                        constrainedWidth = false
                        topToTop = ConstraintLayout.LayoutParams.UNSET
                        endToEnd = ConstraintLayout.LayoutParams.UNSET
                        bottomToTop = ConstraintLayout.LayoutParams.UNSET
                        startToEnd = ConstraintLayout.LayoutParams.UNSET
                        topToBottom = ConstraintLayout.LayoutParams.UNSET
                        endToStart = ConstraintLayout.LayoutParams.UNSET
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        topToTop = ConstraintLayout.LayoutParams.UNSET
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    }

                    // The FPV widget stretches from below topPanel to the parent's bottom, across
                    // the full width.
                    fpvWidget?.layoutParams = (fpvWidget?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                        height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                        constrainedHeight = true
                        constrainedWidth = true

                        startToStart =  ConstraintLayout.LayoutParams.PARENT_ID
                        startToEnd = ConstraintLayout.LayoutParams.UNSET
                        bottomToBottom =  ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToTop = ConstraintLayout.LayoutParams.UNSET
                        endToEnd =  ConstraintLayout.LayoutParams.PARENT_ID
                        endToStart = ConstraintLayout.LayoutParams.UNSET
                        topToTop =  ConstraintLayout.LayoutParams.UNSET
                        topToBottom =  topPanel.id
                    }

                    fpvWidget?.requestLayout()
                    autoflyMap?.requestLayout()

                    if (uiState.prevState == UIState.MAP_FULLSCREEN) {
                        eventsManager.provideEvent(AutoflyEvent.MapFullscreenExited)
                    }
                }
            }
        }
    }

    /**
     * Applies the turbine config to the confirm-start card, if that card exists. Visibility
     * follows the SI permission flag in the mission UI state.
     */
    internal fun updateTurbineConfig(config: TurbineInspectionConfig) {
        missionConfirmStartCard?.setTurbineConfig(config)
        missionConfirmStartCard?.setTurbineConfigVisibility(missionUIManager.uiState.isTurbineInspectionConfigAllowedForSI)

        missionConfirmStartCard?.setBladeInfo(
            missionUIManager.uiState.flightPathState.selectedFlightPath?.turbineName.orEmpty().let { turbineName ->
                turbineConfigManager.config.title.orEmpty().let {
                    // Blade info is "<turbine>-<title>", for example "T12" and "A" give "T12-A".
                    // If either part is null or empty, null is passed instead.
                    if (turbineName.isNotEmpty() && it.isNotEmpty()) "$turbineName-$it"
                    else null
                }
            }
        )
    }

}
