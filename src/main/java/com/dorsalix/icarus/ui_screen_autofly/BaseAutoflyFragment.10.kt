package com.dorsalix.icarus.ui_screen_autofly

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.extensions.notActiveOrNotPresent
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.ConfirmMessage
import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import com.dorsalix.icarus.core_models.local.FrameRate
import com.dorsalix.icarus.core_models.local.IotMessage
import com.dorsalix.icarus.core_models.local.IotSeverity
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.Resolution
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.VideoFrameGeometry
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {

    /**
     * This flag is shared by both layout methods so the map can follow the PiP mode when it is
     * resized on its own.
     */
    private var isThermalPipHalfScreen = false

    private fun initIotObservers() {
        iotViewModel.dismissConfirmDialog.observe(viewLifecycleOwner) { dismiss ->
            if (dismiss) confirmViewModel.dismissDialog()
        }

        iotViewModel.showConfirmDialog.observe(viewLifecycleOwner) { shouldConfirm ->
            shouldConfirm ?: return@observe
            // Tells the drone view model whether the pending confirmation is a return-home (true)
            // or a land (false) before the dialog opens.
            if (shouldConfirm == ConfirmMessage.CONFIRM_RETURN_HOME || shouldConfirm == ConfirmMessage.CONFIRM_LAND) {
                val isRTH = shouldConfirm == ConfirmMessage.CONFIRM_RETURN_HOME
                baseDroneViewModel.setGoingHomeClicked(isRTH)
            }
            showConfirmationDialog(shouldConfirm)
        }

        iotViewModel.toggleSimpleConfirmDialog.observe(viewLifecycleOwner) {
            when {
                it == null -> simpleConfirmViewModel.dismissDialog()
                // An empty text is shown when no take-off warning is available.
                it == ConfirmMessage.NOT_SAFE_TO_FLY -> showNotSafeToFly(iotViewModel.takeOffWarning ?: "")
            }
        }

        iotViewModel.showCompassCalibration.observe(viewLifecycleOwner) {
            checkCompassCalibration()
        }

        // Actions whose names are not listed below are ignored.
        iotViewModel.executeAction.asLiveData().observe(viewLifecycleOwner) { iotAction ->
            when (iotAction.action) {
                "drone load mission" -> lifecycleScope.launch { droneLoadMission(iotAction) }
                "fps" -> (iotAction.param as? FrameRate)?.let { streamManager.setStreamFrameRate(it) }
                "resolution" -> (iotAction.param as? Resolution)?.let { streamManager.setStreamResolution(it) }
                "lens" -> {
                    (iotAction.param as? AutoflyCameraVideoStreamSource)?.let { streamSource ->
                        if (streamSource != AutoflyCameraVideoStreamSource.UNKNOWN) {
                            baseDroneViewModel.setLens(streamSource)
                        }
                    }
                }
                "drone take off" -> baseDroneViewModel.takeOff()
                "drone land" -> baseDroneViewModel.land()
                "push to talk" -> (iotAction.param as? Boolean)?.let { isPushingTo ->
                    streamManager.enablePushToTalk(isPushingTo)
                }
                "drone hold" -> onHoldOn()
                "drone unhold" -> onHoldOff()
                "restart autofly" -> restartApp()
                "drone go home" -> baseDroneViewModel.goHome()
                "drone start stream" -> changeRemoteAccess(RemoteAccess.BROADCAST_ONLY)
                "drone stop stream" -> changeRemoteAccess(RemoteAccess.NO_BROADCAST)
                "stream type" -> (iotAction.param as? StreamType)?.let { streamType ->
                    streamingViewModel.changeStreamType(streamType)
                }
                "drone camera zoom out" -> {
                    baseDroneViewModel.onAction(AutoflyScreenAction.Camera.ZoomStep(-1f))
                }
                "drone camera zoom in" -> {
                    baseDroneViewModel.onAction(AutoflyScreenAction.Camera.ZoomStep(1f))
                }
                "drone sync media" -> {
                    // Returning from the observer skips the sync. The reason is shown as a toast
                    // instead.
                    canStartSyncErrorMsg()?.let { errMsg ->
                        showToast(errMsg)
                        return@observe
                    }
                    startSyncMediaService(SyncMode.ALL, true)
                }

                "drone pause mission" -> missionsViewModel.pauseMission()
                "drone resume mission" -> missionsViewModel.resumeMission()
                "drone start new mission" -> {
                    // Without a geofence manager the new-mission request is reported back as an
                    // IoT error.
                    val geofence = geofenceManager ?: let {
                        iotViewModel.handleIotError(iotAction.action)
                        return@observe
                    }
                    val status = geofence.status
                    // A null status also lands in the error branch. A new mission starts only when
                    // the status is known and not active or present.
                    if (status != null && notActiveOrNotPresent(status)) {
                        missionsViewModel.stopMission()
                        lifecycleScope.launch {
                            startNewMissionFlow()
                        }
                        flightPathManager.handleOnMissionSelectedEvent()
                        flightTasksManager.onTaskSelected(null)
                    } else {
                        iotViewModel.handleIotError(iotAction.action)
                    }
                }
                "drone stop mission" -> {
                    // If no mission is running, the stop request is dropped without any message.
                    if (missionsViewModel.missionStatus.isStarted()) {
                        iotViewModel.sendConfirmMessage(
                            ConfirmMessage.CONFIRM_END_MISSION,
                            missionsViewModel.missionStatus.missionName
                        )
                    }
                }
                "confirm_end_mission" -> missionsViewModel.stopMission()
                "confirm_start_mission" -> {
                    // in case our current flying state is detected - let's proceed with mission start
                    if (baseDroneViewModel.isFlying()) {
                        missionsViewModel.onStartMissionConfirmed()
                        return@observe
                    }

                    // if we are in autostart flow and drone is not flying - let's first trigger the take off
                    val selectedMissionIsWaypoint =
                        missionsViewModel.uiState.tasksUIType == FlightTasksUIType.WAYPOINTS

                    // In autostart with a waypoint mission, the drone takes off first. The mission
                    // starts only if the take-off callback reports success.
                    if (isAutostart && !baseDroneViewModel.isFlying() && selectedMissionIsWaypoint) {
                        baseDroneViewModel.takeOffOnMissionStart {
                            if (it) {
                                missionsViewModel.onStartMissionConfirmed()
                            } else {
                                iotViewModel.sendMessage(
                                    IotMessage(
                                        title = "Error happened",
                                        description = "Something went wrong when trying to take off before starting the mission. Please try again to take off first and then start the mission.",
                                        severity = IotSeverity.ERROR
                                    )
                                )
                            }
                        }
                        return@observe
                    }

                    // in case we have selected an SI mission - check if we are flying
                    val isSiFlightPath =
                        missionStatusManager.missionStatus.selectedMission?.isSI() == true
                    // An SI mission cannot trigger its own take-off, so the start is refused until
                    // the drone is flying.
                    if (isSiFlightPath) {
                        iotViewModel.sendMessage(
                            IotMessage(
                                title = getString(R.string.take_off_needed),
                                description = getString(R.string.take_off_needed_si_description),
                                severity = IotSeverity.ERROR
                            )
                        )
                        return@observe
                    }

                    missionsViewModel.onStartMissionConfirmed()
                }
            }
        }
    }

    /**
     * Returns a string resource for the reason syncing is blocked, or null when syncing may start.
     */
    private fun canStartSyncErrorMsg(): Int? {
        if (!djiManager.isProductInit()) return R.string.product_disconnected
        // A null flying state counts as not flying.
        if (djiManager.isFlying().isFlying == true) return R.string.cant_sync_while_flying
        return null
    }

    protected fun updatePipModeRelatedViewsSize(isHalfScreen: Boolean) {
        val mainContainerWidth = mainContainer.width

        val fpvWidgetView = fpvWidget ?: return
        val fpvViewId = fpvWidgetView.id

        flightDisplayWidget?.let {
            val params =
                it.layoutParams as ConstraintLayout.LayoutParams
            // A width of 0 is match-constraint, so outside half-screen the widget spans the FPV
            // view start to end. If the main container has not been measured yet, 0 / 2 also gives
            // 0.
            params.width = if (isHalfScreen) mainContainerWidth / 2 else 0
            params.height = 0
            // Clearing the start constraint leaves only the end anchor, so the half-width view
            // sits against the FPV view's right edge.
            params.startToStart =
                if (isHalfScreen) ConstraintLayout.LayoutParams.UNSET else fpvViewId
            params.endToEnd = fpvViewId
            params.bottomToBottom = fpvViewId
            params.topToTop = fpvViewId
            it.layoutParams = params
        }

        // The street map layout reads this flag, so it must be stored before
        // updateStreetMapFrameSize runs.
        isThermalPipHalfScreen = isHalfScreen

        updateStreetMapFrameSize()
    }

    internal fun updateStreetMapFrameSize() {
        val streetMapView = streetMapView ?: return
        val fpvWidgetView = fpvWidget ?: return
        val fpvViewId = fpvWidgetView.id
        val contentWidth = fpvWidget?.width ?: 0
        val contentHeight = fpvWidget?.height ?: 0

        // In half-screen PiP the map copies the flight display layout: half the main container
        // wide, pinned to the FPV view's end edge, and full height.
        if (isThermalPipHalfScreen) {
            streetMapView.updateLayoutParams<ConstraintLayout.LayoutParams> {
                width = mainContainer.width / 2
                height = 0
                startToStart = ConstraintLayout.LayoutParams.UNSET
                endToEnd = fpvViewId
                topToTop = fpvViewId
                bottomToBottom = fpvViewId
            }
            return
        }

        val interaction = baseDroneViewModel.videoInteractionFlow.value
        val frameWidth = interaction.frameWidth
        val frameHeight = interaction.frameHeight
        // Both frame sizes must be known and the FPV view must already be measured. Otherwise the
        // map falls back to filling the FPV view.
        val videoContentRect = if (
            frameWidth != null &&
            frameHeight != null &&
            contentWidth > 0 &&
            contentHeight > 0
        ) {
            VideoFrameGeometry.contentRect(
                frameWidth = frameWidth,
                frameHeight = frameHeight,
                frameAspectRatio = interaction.frameAspectRatio,
                viewportWidth = contentWidth,
                viewportHeight = contentHeight,
            )
        } else {
            null
        }

        // With no content rect both sizes stay 0, which ConstraintLayout treats as
        // match-constraint, so the map fills the FPV view's bounds. With a rect, the exact size is
        // centred inside those bounds because both pairs of opposite edges are constrained.
        streetMapView.updateLayoutParams<ConstraintLayout.LayoutParams> {
            // The geometry is fractional and is rounded to whole pixels, e.g. 1280.6 becomes 1281.
            width = videoContentRect?.width?.roundToInt() ?: 0
            height = videoContentRect?.height?.roundToInt() ?: 0
            startToStart = fpvViewId
            endToEnd = fpvViewId
            topToTop = fpvViewId
            bottomToBottom = fpvViewId
        }
    }
}
