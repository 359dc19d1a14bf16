package com.dorsalix.icarus.ui_screen_autofly

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.flowOf

// This file shows part 5 of 23 of the class BaseAutoflyFragment. This part sets up the
// observers that collect the UI, drone, manager and view-model flows.
// Members used here and declared in other parts:
//   protected abstract val baseDroneViewModel: AutoflyDroneViewModel
//   protected abstract val baseUIViewModel: AutoflyUIManager
//   by name only: megaphoneManager, companiesViewModel, continueTaskSuggestionManager, customCommentManager, djiManager, dynamicGeofenceManager, flightLogsManager, freemiumViewModel, geofenceManager, intelligentFlightManager, missionUIManager, obstacleAvoidanceManager, overlayManager, telemetryView, updater, isAutostart(), updateDrawerButtonNotification()
abstract class BaseAutoflyFragment<VB : ViewBinding> : BaseBindingFragment<VB>() {

    @SuppressLint("MissingPermission")
    protected open fun initUIObservers() {
        // Events
        baseUIViewModel.uiStateFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onUIStateChanged)
        baseUIViewModel.stateChangedEvents.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onUIStateChangedEvent)
        baseUIViewModel.fullscreenChangedEvents.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onFullscreenChangedEvent)
        djiManager.isProductConnectedFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onDeviceConnectionStatusChanged)
        missionUIManager.uiStateFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onMissionUIStateChanged)
        customCommentManager.commentsHistoryFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onCommentsHistoryChanged)
        companiesViewModel.companyFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onCompanyFlowChanged)

        updater.uiStateFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onUpdaterUIStateChanged)

        // If the pending-upload LiveData is null, no observer is attached and the drawer badge is
        // not refreshed from it.
        flightLogsManager.pendingUploadWorkRequestsAvailable?.observe(viewLifecycleOwner){
            updateDrawerButtonNotification()
        }

        freemiumViewModel.openBuySubscriptionFragment.observe(viewLifecycleOwner) {
            // During autostart the buy-subscription request is ignored and no navigation takes
            // place.
            if (!isAutostart) {
                (requireActivity() as ToFlowNavigatable).navigateToFlow(NavigationFlow.BuySubscriptionFlow)
            }
        }
        continueTaskSuggestionManager.stateFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onContinueSuggestionStateChanged)
        // If stateFlow is null, neither this collector nor the availability collector below is set
        // up.
        megaphoneManager.stateFlow?.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onMegaphoneStateChanged)
        // distinctUntilChangedBy lets this block run only when megaphone availability changes, so
        // the permission dialog is not shown again on every megaphone state emission.
        megaphoneManager.stateFlow?.distinctUntilChangedBy { it?.isMegaphoneAvailable }?.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED) {
            if (it!!.isMegaphoneAvailable) {
                when {
                    // The when branch stops at the first unmet check, so one change shows at most
                    // one dialog and MANAGE_EXTERNAL_STORAGE is checked before
                    // WRITE_EXTERNAL_STORAGE. The dialog cannot be cancelled; it only closes
                    // through the button that opens this package's app details settings.
                    ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED -> {
                        AlertDialog.Builder(requireContext())
                            .setTitle("Missing permission")
                            .setMessage("Missing permission MANAGE_EXTERNAL_STORAGE")
                            .setPositiveButton("Open app permissions settings") { _, _ ->
                                startActivity(
                                    Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:com.dorsalix.icarus"),
                                    )
                                )
                            }
                            .setCancelable(false)
                            .show()
                    }

                    ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED -> {
                        AlertDialog.Builder(requireContext())
                            .setTitle("Missing permission")
                            .setMessage("Missing permission WRITE_EXTERNAL_STORAGE")
                            .setPositiveButton("Open app permissions settings") { _, _ ->
                                startActivity(
                                    Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:com.dorsalix.icarus"),
                                    )
                                )
                            }
                            .setCancelable(false)
                            .show()
                    }
                }
            }
        }
        megaphoneManager.errorFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onMegaphoneErrorFlowChanged)
        megaphoneManager.recentFilesFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onMegaphoneRecentFilesChanged)

        overlayManager.settingsFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onConductorSettingsChanged)

        // The geofencing state is true when a custom area is present or the dynamic geofence is
        // not OFF. A null geofenceManager counts as NotPresent. combine emits nothing until both
        // flows have emitted once.
        combine(
            geofenceManager?.statusFlow ?: flowOf(GeofencingStatus.NotPresent),
            dynamicGeofenceManager.stateFlow,
        ) { geofencing, dynamic -> // Is dynamic on or custom area on
            geofencing != GeofencingStatus.NotPresent || (dynamic.state != DynamicGeofenceState.OFF)
        }.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onGeofencingStateChanged)

        // State
        baseDroneViewModel.state.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onStateUpdated)
        // Only changes in frame width, height or aspect ratio reach the handler. Other updates to
        // the video interaction state are dropped here.
        baseDroneViewModel.videoInteractionFlow.distinctUntilChangedBy {
            Triple(it.frameWidth, it.frameHeight, it.frameAspectRatio)
        }.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onVideoInteractionStateChanged)

        // Uses STARTED, unlike the RESUMED used by the other collectors in this method.
        baseDroneViewModel.events.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.STARTED, ::onEventsChanged)

        // Collected with the fragment's own lifecycle, not the view's
        baseDroneViewModel.cameraPanelState.launchAndCollectIn(this, Lifecycle.State.RESUMED, ::onCameraPanelStateUpdated)
        // Same source as the line above, but bound to the view's lifecycle and passed on only when
        // the landing prompt changes.
        baseDroneViewModel.cameraPanelState.distinctUntilChangedBy { it.flight.landingPrompt }.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onLandingPromptStateUpdated)

        obstacleAvoidanceManager?.stateFlow?.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onObstacleAvoidanceStateChanged)
        baseUIViewModel.isMetricSystem.observe(viewLifecycleOwner) {
            // A null value counts as metric.
            telemetryView?.setCompassMetricSystem(it ?: true)
        }

        // Smart Features
        intelligentFlightManager.stateFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onIntelligentFlightStateChanged)
        // Passes on only changes to the supported missions or the active mode.
        baseDroneViewModel.intelligentFlightStateFlow.distinctUntilChangedBy { Pair(it.supportedMissions, it.activeMode) }
            .launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onIntelligentFlightWithCameraStateChanged)

        // Reacts only when thermal palette visibility changes, not on every drone state update.
        baseDroneViewModel.state.distinctUntilChangedBy { it.overlays.isThermalPaletteVisible }
            .launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onThermalPaletteVisibilityChanged)

        // Passes on only changes in autopilot visibility.
        baseDroneViewModel.conductorAutopilotFlow.distinctUntilChangedBy { it.isVisible }.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onConductorAutopilotModeStateChanged)
    }
}
