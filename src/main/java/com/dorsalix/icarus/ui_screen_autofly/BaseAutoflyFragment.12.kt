package com.dorsalix.icarus.ui_screen_autofly

import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import com.dorsalix.icarus.core_sdk_architecture.UIState
import com.dorsalix.icarus.core_sdk_architecture.isMap
import com.dorsalix.icarus.core_sdk_architecture.isMissions
import com.dorsalix.icarus.core_sdk_architecture.isNormal
import com.dorsalix.icarus.ui_common.TelemetryState
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import androidx.viewbinding.ViewBinding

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

    private var cameraSettingsPopup: PopupWindow? = null
    private var signalDetailsPopup: PopupWindow? = null
    private var customCommentInputPopup: PopupWindow? = null
    private var geofencePopup: PopupWindow? = null
    internal var batteryPopup: PopupWindow? = null
    internal var deviceHealthPopup: PopupWindow? = null
    internal var airSensePopup: PopupWindow? = null
    internal var gpsSignalPopup: PopupWindow? = null
    internal var iotPopup: PopupWindow? = null

    internal fun updateDrawerButtonNotification() {
        // Failures while refreshing the notification badge are ignored.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            val uiState = updater.getUiState()
            val pendingUploadWorkRequestsAvailable =
                flightLogsManager.pendingUploadWorkRequestsAvailable?.value ?: false
            val available =
                uiState.updateAvailable || uiState.isDownloadingUpdate || uiState.isReadyToInstall
                        || pendingUploadWorkRequestsAvailable

            openDrawerButton?.setNotificationIconVisibility(available)
        }
    }

    open fun handleMissionUIState(uiState: MissionUIState) {
        updateWaypointCommentView()
    }

    open fun handleFullscreenChanged(uiState: AutoflyUIState) {
        // The hint is shown only when fullscreen is entered from the normal state.
        if (uiState.isFullscreen && uiState.isNormal) {
            showToast(getString(R.string.tap_screen_to_disable_fullscreen))
        }
    }

    open fun handleStateChanged(uiState: AutoflyUIState) {
        updateMissionCards()
        updateUIConstraints(uiState)

        // Swipe-to-open is turned off while missions are shown.
        rootContainer?.setSwipeOpenEnabled(!uiState.isMissions)

        telemetryView?.setState(
            if (!uiState.isMissions) TelemetryState.NORMAL else TelemetryState.MINI
        )

        // This runs on every state change outside the map state, not only when leaving it.
        if (!uiState.isMap) {
            mapFullscreenSettings?.onMapMinimized()
        }

        // Each state passes its own overlay multiplier: 100 for normal, 40 for missions, 20 for
        // map fullscreen.
        when (uiState.state) {
            UIState.NORMAL -> {
                overlayManager.handleMultiplierChange(100)
            }

            UIState.MISSIONS -> {
                overlayManager.handleMultiplierChange(40)
            }

            UIState.MAP_FULLSCREEN -> {
                mapFullscreenSettings?.onMapExpanded(uiState.screenUIState.autoShowingAtlasLayersMenu)
                overlayManager.handleMultiplierChange(20)
            }
        }
    }

    /**
     * The default reads the current state from the view model, so callers can refresh without
     * passing one.
     */
    open fun updateViewsVisibility(uiState: AutoflyUIState = baseUIViewModel.getUiState()) {
        // Side panels and controls appear only in the normal state outside fullscreen.
        val shouldControlsBeVisible = uiState.isNormal && !uiState.isFullscreen
        val shouldBeVisible = shouldControlsBeVisible

        val isProductInit = djiManager.isProductInit

        // Uses the same condition as fpvInteractionWidget below, so interactions are enabled only
        // while the widget is shown.
        handleEvent(
            EventWithParam(
                Event.FPV_INTERACTIONS_ENABLE,
                !uiState.isMap && uiState.isCameraSourcePrimary
            )
        )

        val shouldShowTopPanel = !uiState.isFullscreen || uiState.screenUIState.showTopPanelOnFullscreen

        // On entering missions each status popup is dismissed and its reference cleared, so a
        // later show builds a new one.
        if (uiState.isMissions) {
            deviceHealthPopup?.dismiss()
            deviceHealthPopup = null
        }

        if (uiState.isMissions) {
            airSensePopup?.dismiss()
            airSensePopup = null
        }

        if (uiState.isMissions) {
            gpsSignalPopup?.dismiss()
            gpsSignalPopup = null
        }

        if (uiState.isMissions) {
            batteryPopup?.dismiss()
            batteryPopup = null
        }

        if (uiState.isMissions) {
            iotPopup?.dismiss()
            iotPopup = null
        }

        if (uiState.isMissions) {
            cameraSettingsPopup?.dismiss()
            cameraSettingsPopup = null
        }

        leftPanelView?.visibleElseGone(isProductInit && shouldBeVisible && !isConductorFocusMode)
        topPanelView?.visibleElseGone(!uiState.isMissions && shouldShowTopPanel)
        rightPanelView?.visibleElseGone(isProductInit && shouldBeVisible)
        rightPanelView?.binding?.hideShowButton?.setImageResource(
            if (uiState.screenUIState.focusExposurePanelVisible)
                R.drawable.ic_keyboard_double_arrow_right
            else
                R.drawable.ic_keyboard_double_arrow_left
        )
        rightPanelView?.binding?.hideShowButton?.visibleElseGone(shouldBeVisible && !isConductorFocusMode)
        fpvInteractionWidget?.visibleElseGone(!uiState.isMap && uiState.isCameraSourcePrimary)
        flightDisplayWidget?.visibleElseGone(
            isProductInit
                    && shouldBeVisible
                    && uiState.screenUIState.primaryFlightDisplayVisible
        )
        swapLensButton?.visibleElseGone(isProductInit && shouldBeVisible && uiState.isLensSwapVisible)
        closeMissionButton?.visibleElseGone(uiState.isMissions)

        // The map is hidden only in normal fullscreen; in every other state it stays visible.
        autoflyMap?.visibleElseGone(!uiState.isNormal || !uiState.isFullscreen)
        mapFullscreenSettings?.visibleElseGone(uiState.isMap && !uiState.isFullscreen)

        openDrawerButton?.visibleElseGone(!uiState.isMissions && !uiState.isFullscreen)
        remoteAccessSelector?.visibleElseGone(
            streamingViewModel.getCurrentStreamType() != StreamType.DISABLED
                    && !uiState.isMissions
                    && !uiState.isFullscreen
                    && !isConductorFocusMode
        )

        val isStreetViewFeatureAvailable = userConfigManager.streetViewFeatureAvailable
        // isStreetViewOn is nullable, so "== true" treats an unknown state as off and the street
        // map is removed.
        if (uiState.isFlying && isStreetViewFeatureAvailable && uiState.screenUIState.streetViewState.isStreetViewOn == true) {
            addStreetMap()
        } else {
            removeStreetMap()
        }

        val state = megaphoneManager.getState()
        // The megaphone view is removed when the manager has no state, the megaphone is
        // unavailable, or fullscreen is on while the view exists.
        if (state == null || !state.isMegaphoneAvailable || (uiState.isFullscreen && megaphoneView != null)) {
            removeMegaphoneView()
        }

        // These popups are removed through their helpers, and only when one is present.
        if (uiState.isMissions && geofencePopup != null) {
            removeGeofenceStatePopup()
        }

        if (uiState.isMissions && signalDetailsPopup != null) {
            removeRcSignalDetailsPopup()
        }

        if (uiState.isMissions && customCommentInputPopup != null) {
            removeCustomCommentInputPopup()
        }

        updateWaypointCommentView()
        updateMissionViews()

        missionButton?.visibleElseGone(!isConductorFocusMode)

        missionButton?.apply {
            // The cast assumes missionButton sits directly in a ConstraintLayout; any other parent
            // throws ClassCastException here.
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMarginEnd(
                this@BaseAutoflyFragment.resources.getDimensionPixelSize(
                    if (uiState.state == UIState.MAP_FULLSCREEN) {
                        R.dimen.swap_lens_margin_on_map_fullscreen
                    } else {
                        R.dimen.half_padding
                    }
                )
            )
            // Assigning layoutParams back makes the view re-layout with the new end margin;
            // editing the object alone is not enough.
            this@apply.layoutParams = layoutParams
        }

        updateTelemetryView(uiState)
        updateSpotlightView()
        updatePoiView()
        updateConductorAutopilotView(uiState)
    }

}
