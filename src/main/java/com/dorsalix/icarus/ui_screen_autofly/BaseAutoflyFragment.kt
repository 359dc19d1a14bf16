/*
 * Forms the flight screen's shared base: a fragment that ties injected managers and view models to
 * views a subclass supplies, and adds or removes panels, mission cards, popups and Compose
 * overlays in a ConstraintLayout as flight, mission and UI state change. Observers are registered
 * on the fragment lifecycle in onCreate and on the view lifecycle in onViewCreated, and most flows
 * are collected while the view is RESUMED. Each view added at runtime is tracked only by its
 * generated id and removed in onDestroyView. Commands come from on-screen controls, the drawer,
 * remapped RC buttons and IoT, and flight actions go through confirmation dialogs that are
 * mirrored to IoT under full control.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.ResizeAnimation
import com.dorsalix.icarus.core_common.ZipManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.extensions.colorRes
import com.dorsalix.icarus.core_common.extensions.notActiveOrNotPresent
import com.dorsalix.icarus.core_common.extensions.toStartTaskCondition
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_common.helpers.metricCheckFormatted
import com.dorsalix.icarus.core_common.hideSystemUI
import com.dorsalix.icarus.core_common.isServiceRunning
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.inflater
import com.dorsalix.icarus.core_common.ui.popup
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_location.AutoflyUserLocationManager
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.ConfirmMessage
import com.dorsalix.icarus.core_models.local.ConfirmMessage.CONFIRM_CANCELING_RETURN_HOME
import com.dorsalix.icarus.core_models.local.ConfirmMessage.CONFIRM_LAND
import com.dorsalix.icarus.core_models.local.ConfirmMessage.CONFIRM_LANDING_CANCEL
import com.dorsalix.icarus.core_models.local.ConfirmMessage.CONFIRM_LOW_TO_GROUND_LANDING
import com.dorsalix.icarus.core_models.local.ConfirmMessage.CONFIRM_RETURN_HOME
import com.dorsalix.icarus.core_models.local.ContinueTaskSuggestion
import com.dorsalix.icarus.core_models.local.CustomRCButtonCommand
import com.dorsalix.icarus.core_models.local.DroneRcConnectionType
import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import com.dorsalix.icarus.core_models.local.FrameRate
import com.dorsalix.icarus.core_models.local.IotMessage
import com.dorsalix.icarus.core_models.local.IotSeverity
import com.dorsalix.icarus.core_models.local.LTEConnectionState
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.Resolution
import com.dorsalix.icarus.core_models.local.RthButtonMode
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_models.local.dynamic_geofence.AutoflyDynamicGeofenceState
import com.dorsalix.icarus.core_models.local.geo.GeofenceStartCondition
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus
import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePlayMode
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneState
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneWorkMode
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.VideoFrameGeometry
import com.dorsalix.icarus.core_models.rest.TaskType
import com.dorsalix.icarus.core_models.rest.UserTaskStatus
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable
import com.dorsalix.icarus.core_sdk_architecture.AutoflyContinueTaskSuggestionManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyCustomCommentManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDroneViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyIntelligentFlightManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyLTEManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMovementViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyObstacleAvoidanceManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyRCButtonsMappingViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyTelemetryViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUpdater
import com.dorsalix.icarus.core_sdk_architecture.CompaniesViewModel
import com.dorsalix.icarus.core_sdk_architecture.IotViewModel
import com.dorsalix.icarus.core_sdk_architecture.OverlayMenuManager
import com.dorsalix.icarus.core_sdk_architecture.UIState
import com.dorsalix.icarus.core_sdk_architecture.camera_settings.AutoflyCameraSettingsManager
import com.dorsalix.icarus.core_sdk_architecture.device_health.AutoflyDeviceHealthManager
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo.AutoflyFlightLogsManager
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import com.dorsalix.icarus.core_sdk_architecture.flight_path.FlightPathEvent
import com.dorsalix.icarus.core_sdk_architecture.flight_record.AutoflyFlightRecordManager
import com.dorsalix.icarus.core_sdk_architecture.isMap
import com.dorsalix.icarus.core_sdk_architecture.isMissions
import com.dorsalix.icarus.core_sdk_architecture.isNormal
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaManager
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.models.StartSyncError
import com.dorsalix.icarus.core_sdk_architecture.media.models.message
import com.dorsalix.icarus.core_sdk_architecture.megaphone.AutoflyMegaphoneManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseMissionsManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionPreviewManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import com.dorsalix.icarus.core_sdk_architecture.mission.turbine_config.TurbineConfigManager
import com.dorsalix.icarus.core_sdk_architecture.pre_flight_check.AutoflyPreFlightCheckManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyDynamicGeofenceManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager
import com.dorsalix.icarus.core_streaming.AutoflyStreamingViewModel
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.KMZManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import com.dorsalix.icarus.ui_common.AutoflyDrawerLayout
import com.dorsalix.icarus.ui_common.CommonPopups
import com.dorsalix.icarus.ui_common.ContinueTaskView
import com.dorsalix.icarus.ui_common.ContinueTaskViewListener
import com.dorsalix.icarus.ui_common.CustomCommentInputView
import com.dorsalix.icarus.ui_common.CustomCommentInputViewListener
import com.dorsalix.icarus.ui_common.DrawerOpenButton
import com.dorsalix.icarus.ui_common.MissionCardCallback
import com.dorsalix.icarus.ui_common.MissionExecutingCard
import com.dorsalix.icarus.ui_common.MissionExecutingCardCallback
import com.dorsalix.icarus.ui_common.MissionExecutingCardEvent
import com.dorsalix.icarus.ui_common.MissionStartCard
import com.dorsalix.icarus.ui_common.OverlayMenu
import com.dorsalix.icarus.ui_common.RcLteSignalDetailsView
import com.dorsalix.icarus.ui_common.RcLteSignalPopupViewCallback
import com.dorsalix.icarus.ui_common.RemoteAccessSelector
import com.dorsalix.icarus.ui_common.TelemetryBatteryView
import com.dorsalix.icarus.ui_common.TelemetryState
import com.dorsalix.icarus.ui_common.TelemetryType
import com.dorsalix.icarus.ui_common.TelemetryView
import com.dorsalix.icarus.ui_common.TurbineConfigCallback
import com.dorsalix.icarus.ui_common.WaypointCommentView
import com.dorsalix.icarus.ui_common.camera_settings.CameraSettingsCallback
import com.dorsalix.icarus.ui_common.databinding.PopupCameraSettingsBinding
import com.dorsalix.icarus.ui_common.databinding.PopupContinueTaskBinding
import com.dorsalix.icarus.ui_common.databinding.PopupCustomCommentInputBinding
import com.dorsalix.icarus.ui_common.databinding.PopupRcSignalDetailsBinding
import com.dorsalix.icarus.ui_common.megaphone.MegaphoneView
import com.dorsalix.icarus.ui_common.megaphone.MegaphoneViewCallback
import com.dorsalix.icarus.ui_common_compose.ConductorAutopilotComponent
import com.dorsalix.icarus.ui_common_compose.PoiComponent
import com.dorsalix.icarus.ui_common_compose.SpotlightComponent
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_dialogs.ConfirmDialogSliderViewModel
import com.dorsalix.icarus.ui_dialogs.ConfirmDialogViewModel
import com.dorsalix.icarus.ui_drawer.AutoflyDrawerSliderView
import com.dorsalix.icarus.ui_drawer.DrawerSliderViewModel
import com.dorsalix.icarus.ui_drawer.SliderAction
import com.dorsalix.icarus.ui_freemium.FreemiumViewModel
import com.dorsalix.icarus.ui_map.fullscreen_settings.AutoflyMapFullscreenSettings
import com.dorsalix.icarus.ui_map.map.AutoflyMap
import com.dorsalix.icarus.ui_map.street_map.AutoflyStreetMap
import com.dorsalix.icarus.ui_media.SyncMediaService
import com.dorsalix.icarus.ui_media.sync.SyncReducer
import com.dorsalix.icarus.ui_media.sync.SyncUiState
import com.dorsalix.icarus.ui_media.sync.UploadSyncOverlay
import com.dorsalix.icarus.ui_missions.MissionsView
import com.dorsalix.icarus.ui_missions.databinding.PopupGeofenceStatusBinding
import com.dorsalix.icarus.ui_missions.models.MissionViewFileListener
import com.dorsalix.icarus.ui_screen_autofly.R
import com.dorsalix.icarus.ui_screen_autofly.landing.LandingPromptOverlay
import com.dorsalix.icarus.ui_screen_autofly.left_panel.AutoflyLeftPanel
import com.dorsalix.icarus.ui_screen_autofly.left_panel.LeftPanelBadgeOverhang
import com.dorsalix.icarus.ui_screen_autofly.left_panel.leftPanelButtonId
import com.dorsalix.icarus.ui_screen_autofly.left_panel.toRenderState
import com.dorsalix.icarus.ui_screen_autofly.right_panel.AutoflyRightPanel
import com.dorsalix.icarus.ui_screen_autofly.thermal_pallete.AutoflyThermalPalettePanel
import com.dorsalix.icarus.ui_screen_autofly.top_panel.AutoflyTopPanel
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import com.dorsalix.icarus.core_models.rest.Company
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneAudioFile
import com.dorsalix.icarus.core_models.local.AutoflyOverlaySettings
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenEvent
import com.dorsalix.icarus.core_models.local.CameraPanelState
import com.dorsalix.icarus.core_models.local.LandingPrompt
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleState
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenState
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState
import com.dorsalix.icarus.core_models.local.AutoflyUpdateState
import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.core_models.local.AudioStatus
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import com.dorsalix.icarus.core_common.base.Inflate
import com.dorsalix.icarus.core_common.launchAndCollectIn

/**
 * The type parameter is the subclass's view binding, built by the Inflate function handed to
 * BaseBindingFragment. Every add method here follows one pattern: record a generated id, create
 * the view, insert it into its container and position it with a ConstraintSet. The matching remove
 * method returns early when the id is null, removes the view inside runCatching and clears the id
 * even if removal threw, so a later add always starts from scratch.
 */
abstract class BaseAutoflyFragment<T : ViewBinding>(
    inflate: Inflate<T>
) : BaseBindingFragment<T>(inflate) {
    /**
     * Set once the started mission has triggered returnToVideoFeedOnStart, and reset when the
     * mission status reports not started; see onMissionStartedChanged.
     */
    private var autoCloseOnMissionStartHandled = false

    /**
     * activityViewModel returns the instance scoped to the host activity, so these objects outlive
     * this fragment's view and are the same instances other fragments of that activity receive.
     * Dialogs reached through navigation are fed by writing fields on them, as
     * showSimpleConfirmDialog and showConfirmationDialog do.
     */
    internal val simpleConfirmViewModel: ConfirmDialogViewModel by activityViewModel()
    private val confirmViewModel: ConfirmDialogSliderViewModel by activityViewModel()
    protected val telemetryViewModel: AutoflyTelemetryViewModel by activityViewModel()
    private val drawerViewModel: DrawerSliderViewModel by activityViewModel()
    private val companiesViewModel: CompaniesViewModel by activityViewModel()
    protected val freemiumViewModel: FreemiumViewModel by activityViewModel()
    private val movementViewModel: AutoflyMovementViewModel by activityViewModel()
    internal val iotViewModel: IotViewModel by activityViewModel()
    val streamingViewModel: AutoflyStreamingViewModel by activityViewModel()

    /**
     * Resolved from Koin on first access rather than at construction.
     */
    internal val missionsViewModel: AutoflyBaseMissionsManager by inject()
    internal val flightTasksManager: AutoflyFlightTasksManager by inject()
    internal val flightPathManager: AutoflyFlightPathManager by inject()
    private val kmzManager: KMZManager by inject()

    // Only resolved when this screen has a media manager
    private val syncReducer: SyncReducer? by lazy {
        if (getBaseMediaManager() != null) getKoin().get<SyncReducer>() else null
    }
    private val updater: AutoflyUpdater by inject()
    private val flightLogsManager: AutoflyFlightLogsManager by inject()
    internal val missionUIManager: AutoflyMissionUIManager by inject()
    private val missionStatusManager: AutoflyMissionStatusManager by inject()
    private val missionConfigManager: AutoflyMissionConfigManager by inject()
    private val turbineConfigManager: TurbineConfigManager by inject()
    private val flightRecordManager: AutoflyFlightRecordManager by inject()
    private val streamManager: AutoflyBaseStreamManager by inject()
    internal val eventsManager: AutoflyEventsManager by inject()
    /**
     * injectOrNull yields null when no AutoflyLTEManager is bound in Koin, so every use below goes
     * through ?. or a null check; geofenceManager and obstacleAvoidanceManager are obtained the
     * same way and used the same way.
     */
    private val lteManager: AutoflyLTEManager? by KoinJavaComponent.injectOrNull(AutoflyLTEManager::class.java)
    protected val djiManager: AutoflyDJIManager by inject()

    /**
     * Not assigned anywhere in this class; here it is only read by onConductorSettingsChanged,
     * which pushes the overlay manager's settings and multiplier into it when it is set.
     */
    internal var overlayMenuView: OverlayMenu? = null

    internal val continueTaskSuggestionManager by inject<AutoflyContinueTaskSuggestionManager>()
    protected val preFlightCheckManager: AutoflyPreFlightCheckManager by inject()
    protected val customCommentManager: AutoflyCustomCommentManager by inject()
    protected val deviceHealthManager: AutoflyDeviceHealthManager by inject()
    internal val megaphoneManager: AutoflyMegaphoneManager by inject()
    internal val overlayManager: OverlayMenuManager by inject()

    private val userLocationManager: AutoflyUserLocationManager by inject()

    private val missionPreviewManager: AutoflyMissionPreviewManager by inject()

    internal val geofenceManager: AutoflyTaskGeofencingManager? by KoinJavaComponent.injectOrNull(AutoflyTaskGeofencingManager::class.java)
    private val dynamicGeofenceManager: AutoflyDynamicGeofenceManager by inject()
    private val userConfigManager: UserConfigManager by inject()
    private val obstacleAvoidanceManager: AutoflyObstacleAvoidanceManager? by KoinJavaComponent.injectOrNull(AutoflyObstacleAvoidanceManager::class.java)
    protected val intelligentFlightManager: AutoflyIntelligentFlightManager by inject()


    // Start time of the megaphone broadcast
    var megaphoneBroadcastStartedAt: Long? = null

    /**
     * Receives the document chosen through the mission view's import action (selectImportMission
     * in addMissionView). A result without a URI ends silently; a failed unzip shows
     * error_unzipping_kmz; a KMZ that yields no mission shows error_parsing_kmz_mission; a parsed
     * mission is handed to the MissionsView found under the UI manager's missionsViewId.
     */
    private val missionImportLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            val uri = activityResult.data?.data ?: return@registerForActivityResult
            // A null from ZipManager.unzip is the unzip failure case; the file name passed on to
            // getMissionFromKMZ is taken from the picked URI.
            ZipManager.unzip(requireContext(), uri)?.let {
                kmzManager.getMissionFromKMZ(it, FileHelper.getURIFileName(uri, requireContext()))?.let { mission ->
                    val viewById = mainContainer.getViewById(getBaseUIViewModel().uiState.missionsViewId)
                    val missionsView = viewById as? MissionsView
                    missionsView?.handleImportedMission(mission)
                    // Returning Unit keeps the let result non-null even when no MissionsView is
                    // found, so the parse-error toast appears only when getMissionFromKMZ returned
                    // null; a mission parsed while the mission view is closed is dropped without a
                    // message.
                    Unit
                } ?: showToast(R.string.error_parsing_kmz_mission)
            } ?: showToast(R.string.error_unzipping_kmz)
        }

    // Android 11+ full storage access, needed before picking a megaphone audio file
    private val storagePermissionsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Check the permission again once the user comes back
        if (!Environment.isExternalStorageManager()) {
            // This launcher is started from onSelectFileClick only when all-files access is
            // missing, so coming back still without it ends with this toast and the picker is not
            // opened.
            showToast(getString(R.string.storage_permission_not_granted))
        } else {
            // Permission granted: open the audio file picker
            runCatching { megaphoneAudioSelectLauncher.launch(megaphoneFileSelectIntent) }
                .onFailure { showToast(getString(R.string.megaphone_file_upload_failed)) }
        }
    }

    // Megaphone audio file selection
    var megaphoneAudioSelectLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data ?: return@registerForActivityResult
            // Handles the file picked with megaphoneFileSelectIntent; a cancelled pick carries no
            // URI and does nothing. The upload runs in the view lifecycle scope, so it is
            // cancelled if the view is destroyed. Without this handler an exception from
            // startFileUpload would go to the default uncaught-exception handling; with it, the
            // failure becomes the megaphone_file_upload_failed toast.
            val exceptionHandler = CoroutineExceptionHandler { _, _ ->
                showToast(getString(R.string.megaphone_file_upload_failed))
            }
            viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
                megaphoneManager.startFileUpload(uri)
            }
        }

    /**
     * Registered on fpvWidget by addStreetMap and removed by removeStreetMap. Only width and
     * height are compared, so a pure move such as left 0 to 10 with right 1000 to 1010 keeps width
     * 1000 and does nothing, while any size change resizes the street map through
     * updateStreetMapFrameSize.
     */
    private val streetMapFpvLayoutListener =
        View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val sizeChanged = right - left != oldRight - oldLeft ||
                              bottom - top != oldBottom - oldTop
            if (sizeChanged) updateStreetMapFrameSize()
        }

    /**
     * Disposed and set to null in onDestroyView. It is created only here, at construction, so
     * after the first view teardown it stays null unless a subclass assigns a new one; users must
     * go through ?.
     */
    protected var compositeDisposable : CompositeDisposable? = CompositeDisposable()

    /**
     * Checked anew on every read and passed to the media manager's canStartSync in
     * prepareMediaSync.
     */
    internal val isMediaSyncServiceRunning: Boolean get() = isServiceRunning(SyncMediaService::class.java)

    private val megaphoneFileSelectIntent : Intent
        get() =
            Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "audio/*"
                addCategory(Intent.CATEGORY_OPENABLE)
                putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                // Update with mime types
                val mimeTypes = arrayOf("audio/opus", "audio/ogg")
                putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }

    override val needRegisterBackCallback: Boolean = true

    /**
     * The decision is left to the UI manager; its return value is passed back unchanged as whether
     * the press was consumed.
     */
    override fun handledBackPress(): Boolean {
        return baseUIViewModel.onBackClickConsumed()
    }

    /**
     * Id-backed references: each pair keeps only the generated id of a view added at runtime and
     * looks the view up in mainContainer on every read, so no reference to a removed view is held.
     * A null id means the view is not currently added, and the add methods use it as their guard
     * against adding twice.
     */
    private var missionConfirmStartCardId: Int? = null
    internal val missionConfirmStartCard: MissionStartCard? get() = missionConfirmStartCardId?.let { mainContainer.getViewById(it) as? MissionStartCard }

    private var missionExecutingCardId: Int? = null
    private val missionExecutingCard: MissionExecutingCard? get() = missionExecutingCardId?.let { mainContainer.getViewById(it) as? MissionExecutingCard }

    private var syncViewId: Int? = null
    private val syncView: ComposeView? get() = syncViewId?.let { mainContainer.getViewById(it) as? ComposeView }

    private var streetMapViewId: Int? = null
    private val streetMapView: AutoflyStreetMap? get() = streetMapViewId?.let { mainContainer.getViewById(it) as? AutoflyStreetMap }

    private var closeMissionButtonId: Int? = null
    private val closeMissionButton: ImageView? get() = closeMissionButtonId?.let { mainContainer.getViewById(it) as? ImageView }

    private var batteryViewId: Int? = null
    private val batteryView: TelemetryBatteryView? get() = batteryViewId?.let { mainContainer.getViewById(it) as? TelemetryBatteryView }

    private var waypointCommentViewId: Int? = null
    private val waypointCommentView: WaypointCommentView? get() = waypointCommentViewId?.let { mainContainer.getViewById(it) as? WaypointCommentView }

    private var megaphoneViewId: Int? = null
    internal val megaphoneView: MegaphoneView? get() = megaphoneViewId?.let { mainContainer.getViewById(it) as? MegaphoneView }

    private var topPanelViewId: Int? = null
    /**
     * Unlike the others, the top panel lives inside topPanel, not mainContainer, so it is looked
     * up with findViewById on that container.
     */
    internal val topPanelView: AutoflyTopPanel? get() = topPanelViewId?.let { topPanel.findViewById<View>(it) as? AutoflyTopPanel }

    private var rightPanelViewId: Int? = null
    /**
     * Looked up inside rightTakeOffPanel, where addRightPanelView adds it.
     */
    internal val rightPanelView: AutoflyRightPanel? get() = rightPanelViewId?.let { rightTakeOffPanel?.findViewById(it) }

    private var telemetryViewId: Int? = null
    internal val telemetryView: TelemetryView? get() = telemetryViewId?.let { mainContainer.getViewById(it) as? TelemetryView }

    private var poiViewId: Int? = null

    private val poiView: ComposeView? get() = poiViewId?.let { mainContainer.getViewById(it) as? ComposeView }

    private var spotlightViewId: Int? = null

    private val spotlightView: ComposeView? get() = spotlightViewId?.let { mainContainer.getViewById(it) as? ComposeView }

    private var conductorAutopilotViewId: Int? = null
    private val conductorAutopilotView: ComposeView? get() = conductorAutopilotViewId?.let { mainContainer.getViewById(it) as? ComposeView }

    /**
     * Reads the conductor autopilot flow's current value. When true, updateViewsVisibility hides
     * the left panel, the focus/exposure toggle, the mission button and the remote access
     * selector.
     */
    internal val isConductorFocusMode: Boolean get() = baseDroneViewModel.conductorAutopilotFlow.value.isVisible

    private var thermalPaletteViewId: Int? = null
    private val thermalPaletteView: ComposeView? get() = thermalPaletteViewId?.let { mainContainer.getViewById(it) as? ComposeView }

    private var leftPanelViewId: Int? = null
    private val leftPanelView: ComposeView? get() = leftPanelViewId?.let { mainContainer.getViewById(it) as? ComposeView }

    private var landingPromptViewId: Int? = null
    private val landingPromptView: ComposeView? get() = landingPromptViewId?.let { mainContainer.getViewById(it) as? ComposeView }



    /**
     * Requests this base class hands to the subclass through handleEvent, wrapped in
     * EventWithParam; the subclass decides what each does. Callers here pass a Boolean for
     * FPV_INTERACTIONS_ENABLE and FPV_SET_Z_ON_TOP_ORDER, true or false for ZOOM_IN_OR_OUT (true
     * for the RC zoom-in button), and the selector's value for CLICK_CHANGE_REMOTE_ACCESS.
     */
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
        RESTART_VIDEO_FEED
    }

    /**
     * Observers tied to the fragment's own lifecycle, not the view's, are added here and removed
     * in onDestroy, so they span view recreation. isAutostart(), baseMediaManager and
     * baseDroneViewModel are read before any view exists, so the subclass must be able to supply
     * them by onCreate. In autostart mode the IoT observer is never added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!isAutostart()) {
            lifecycle.addObserver(iotViewModel.lifecycleObserver)
        }
        baseMediaManager?.mainFragmentViewLifecycleObserver?.let {
            lifecycle.addObserver(it)
        }
        lifecycle.addObserver(baseDroneViewModel.fragmentLifecycleObserver)
        lifecycle.addObserver(missionUIManager.fragmentLifecycleObserver)
        lifecycle.addObserver(preFlightCheckManager.fragmentLifecycleObserver)
        lifecycle.addObserver(streamingViewModel.fragmentLifecycleObserver)
        lifecycle.addObserver(continueTaskSuggestionManager.fragmentLifecycleObserver)
    }

    /**
     * Mirrors onCreate, removing the same observers. The IoT one is skipped under the same
     * isAutostart() check, so that check must give the same answer at both times for the add and
     * the remove to pair up.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isAutostart()) lifecycle.removeObserver(iotViewModel.lifecycleObserver)
        baseMediaManager?.mainFragmentViewLifecycleObserver?.let {
            lifecycle.removeObserver(it)
        }
        lifecycle.removeObserver(baseDroneViewModel.fragmentLifecycleObserver)
        lifecycle.removeObserver(missionUIManager.fragmentLifecycleObserver)
        lifecycle.removeObserver(preFlightCheckManager.fragmentLifecycleObserver)
        lifecycle.removeObserver(streamingViewModel.fragmentLifecycleObserver)
        lifecycle.removeObserver(continueTaskSuggestionManager.fragmentLifecycleObserver)
    }

    /**
     * Registers view-scoped observers first, then initialises telemetry and the RC button mapping,
     * then starts every collector. All of this needs viewLifecycleOwner, which exists only once
     * the view has been created, which is why it is not done in onCreate. Nothing in this class
     * calls initViews. checkCompassCalibration runs last, so the calibration dialog can appear as
     * soon as the screen opens.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycle.addObserver(baseUIViewModel.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(streamingViewModel.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(flightTasksManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(baseDroneViewModel.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(missionsViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(confirmViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(simpleConfirmViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(flightRecordManager.autoflyScreenLifecycleObserver)
        // The LTE observer is attached only when an LTE manager is bound; onDestroyView removes it
        // under the same check.
        lteManager?.lifecycleObserver?.let {
            viewLifecycleOwner.lifecycle.addObserver(it)
        }
        viewLifecycleOwner.lifecycle.addObserver(customCommentManager.mainScreenLifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(deviceHealthManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(overlayManager.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(userLocationManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(missionPreviewManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(intelligentFlightManager.lifecycleObserver)

        telemetryViewModel.init()

        // The RC button mapping view model is initialised before initCustomizeButtonsObservers
        // attaches its executeCommand observer.
        baseCustomizeButtonsViewModel?.init()

        initUIObservers()
        initIotObservers()
        initDroneObservers()
        initMissionObservers()
        initTelemetryObservers()
        initDrawerMenuObservers()
        initCustomizeButtonsObservers()
        initMediaObservers()
        initConfirmationObservers()
        initStreamingObservers()
        checkCompassCalibration()
    }

    /**
     * Every view added at runtime is removed, and its id cleared, before super.onDestroyView runs,
     * so the next onViewCreated starts with no ids and the add methods build fresh views. The
     * view-lifecycle observers are removed afterwards; viewLifecycleOwner can still be read inside
     * onDestroyView.
     */
    override fun onDestroyView() {
        compositeDisposable?.let {
            it.dispose()
            compositeDisposable = null
        }
        removeAutoflyTelemetryView()
        removeLeftPanelView()
        removePoiView()
        removeSpotlightView()
        removeConductorAutopilotView()
        removeThermalPaletteView()
        removeLandingPromptView()
        removeDJITelemetryView()
        removeTopPanelView()
        removeRightPanelView()
        removeMissionView()
        removeSyncView()
        removeConfirmMissionStartCard()
        removeExecutingMissionCard()
        removeBatteryView()
        removeCustomCommentInputPopup()
        removeContinueTaskPopup()
        removeMegaphoneView()
        removeGeofenceStatePopup()
        removeStreetMap()
        super.onDestroyView()

        viewLifecycleOwner.lifecycle.removeObserver(baseUIViewModel.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(streamingViewModel.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(flightTasksManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(baseDroneViewModel.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(missionsViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(confirmViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(simpleConfirmViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(flightRecordManager.autoflyScreenLifecycleObserver)
        lteManager?.lifecycleObserver?.let {
            viewLifecycleOwner.lifecycle.removeObserver(it)
        }
        viewLifecycleOwner.lifecycle.removeObserver(customCommentManager.mainScreenLifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(deviceHealthManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(overlayManager.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(userLocationManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(missionPreviewManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(intelligentFlightManager.lifecycleObserver)
    }

    /**
     * Reapplies visibility from the UI manager's current state on each start, without waiting for
     * any collector to emit.
     */
    override fun onStart() {
        super.onStart()

        companiesViewModel.loadCompanyIfNeed()

        updateViewsVisibility(baseUIViewModel.uiState)
    }

    override fun onStop() {
        super.onStop()
        movementViewModel.onStop()
    }

    /**
     * System bars can reappear while the app is in the background, so fullscreen is reapplied on
     * every resume, and the media manager's mode is reset at the same time.
     */
    override fun onResume() {
        super.onResume()
        activity?.hideSystemUI()
        baseMediaManager?.resetMode()
    }

    /**
     * Wires click handlers for views the subclass provides and adds the three panels: the left
     * panel at once, the top panel after 200 ms and the right panel after 400 ms. The delayed adds
     * run in the view lifecycle scope, so they are dropped if the view goes away first, and the
     * empty exception handlers discard their failures.
     */
    protected open fun initViews() {
        openDrawerButton?.setOnDrawerClickListener {
            handleEvent(EventWithParam(Event.CLICK_OPEN_DRAWER))
        }
        // The listener's result is computed before onMapClicked can change the state: it is true
        // only when the click happened in the NORMAL state.
        autoflyMap?.setOnMapClickListener {
            val ret = baseUIViewModel.uiState.state == UIState.NORMAL
            baseUIViewModel.onMapClicked()
            ret
        }
        // The selector passes the chosen remote access, which reaches the subclass as the event's
        // param.
        remoteAccessSelector?.onClickCallback = {
            handleEvent(EventWithParam(Event.CLICK_CHANGE_REMOTE_ACCESS, it))
        }
        fpvWidget?.setOnClickListener {
            baseUIViewModel.onFPVClicked()
        }
        // The drone view model gets the first chance to handle a click; only when it returns false
        // does the click open the missions panel, and only when it is not already open.
        missionButton?.setOnClickListener {
            if (!baseDroneViewModel.onMissionButtonClick()) {
                if (!baseUIViewModel.isStateMissions()) {
                    baseUIViewModel.onMissionsClick()
                }
            }
        }
        // A long press skips the drone view model, always consumes the event, and opens the
        // missions panel if it is not already open.
        missionButton?.setOnLongClickListener {
            if (!baseUIViewModel.isStateMissions()) {
                baseUIViewModel.onMissionsClick()
            }
            true
        }

        // The full-control flag is read once when views are set up; the selector is not updated
        // here if that value changes later.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            remoteAccessSelector?.setFullControlEnable(streamingViewModel.isFullControlEnable())
        }
        // Top and right panels are added with staggered delays
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(200L)
            addTopPanelView()
        }
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(400L)
            addRightPanelView()
        }
        addLeftPanelView()
    }

    /**
     * A toggle keyed on whether the megaphone view exists. Opening reports MegaphonePanelOpened
     * before addMegaphoneView, which still declines when the manager's contract is unavailable, so
     * the event can be reported without a panel appearing.
     */
    internal fun toggleMegaphone() {
        if (megaphoneView == null) {
            eventsManager.provideEvent(AutoflyEvent.MegaphonePanelOpened)
            addMegaphoneView()
        } else {
            removeMegaphoneView()
        }
    }

    /**
     * True while broadcasting live, recording or playing; a null manager state counts as inactive.
     */
    protected fun isMegaphoneActive(): Boolean = megaphoneManager.state?.run {
        isRealTimeBroadcasting || isRecordingAudio || isPlaying
    } ?: false

    // -- UI logic
    private fun initTopPanelRelatedViews() {
        // Runs right after addTopPanelView has put a new panel in topPanel, seeding it with the
        // current screen state so it shows values before the first emission. The simulator
        // indicator is shown only when isSimulatorEnable() is true and toggles the simulator
        // widget; the system status item opens the pre-flight flow, and the health, AirSense, GPS,
        // battery and IoT items are forwarded to baseDroneViewModel as Layout actions.
        topPanelView?.setState(baseDroneViewModel.state.value.topPanel)
        topPanelView?.binding?.simulatorIndicatorWidget?.visibleElseGone(isSimulatorEnable())
        topPanelView?.binding?.simulatorIndicatorWidget?.setOnClickListener {
            if (simulatorView == null) addSimulatorWidget() else removeSimulatorWidget()
        }
        topPanelView?.binding?.systemStatusWidget?.setOnClickListener {
            (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.PreFlightFlow)
        }
        topPanelView?.binding?.rcSignalWidget?.setOnClickListener { showRcSignalDetailsPopup() }
        // RC signal and LTE state are seeded from the managers' current values; later changes
        // arrive through the collectors in initTelemetryObservers. Without an LTE manager the
        // widget gets null.
        topPanelView?.binding?.rcSignalWidget?.setRcSignalStrength(djiManager.rcSignal)
        topPanelView?.binding?.rcSignalWidget?.setLteState(lteManager?.state)
        topPanelView?.binding?.geofenceStateView?.setOnClickListener { showGeofenceStatePopup() }
        topPanelView?.onDeviceHealthClick = { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.DeviceHealthClick) }
        topPanelView?.onAirSenseClick = { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.AirSenseClick) }
        topPanelView?.onGpsSignalClick = { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.GpsSignalClick) }
        topPanelView?.onBatteryClick = { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.BatteryClick) }
        topPanelView?.onIotClick = { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.IotClick) }
    }

    /**
     * Runs once addRightPanelView has created the panel, seeding it with cameraPanelState's
     * current value; later values arrive through onCameraPanelStateUpdated.
     */
    private fun initRightPanelRelatedViews() {
        rightPanelView?.setState(baseDroneViewModel.cameraPanelState.value)
        rightPanelView?.binding?.cameraSettingsButton?.setOnClickListener { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.CameraSettingsClick) }
        rightPanelView?.binding?.photoVideoSwitchButton?.setOnClickListener { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.PhotoVideoSwitchClick) }
        rightPanelView?.binding?.captureButton?.setOnClickListener { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.CaptureClick) }
        // With the button in CANCEL mode the dialog asks to cancel the return home; otherwise
        // isGoingHomeClicked is set to true before asking to return home. Under FULL_CONTROL
        // remote access the same confirmation is also sent over IoT.
        rightPanelView?.binding?.returnHomeButton?.setOnClickListener {
            val confirmMessage = if (baseDroneViewModel.cameraPanelState.value.flight.rthButton == RthButtonMode.CANCEL) {
                CONFIRM_CANCELING_RETURN_HOME
            } else {
                baseDroneViewModel.isGoingHomeClicked = true
                CONFIRM_RETURN_HOME
            }
            showConfirmationDialog(confirmMessage)
            if (streamingViewModel.currentRemoteAccess == RemoteAccess.FULL_CONTROL) {
                iotViewModel.sendConfirmMessage(confirmMessage)
            }
        }
        // While flying, the button cancels an active return home, else cancels an ongoing landing,
        // else asks to land, in that order; asking to land clears isGoingHomeClicked. On the
        // ground, a pending compass calibration blocks takeoff first, then an IoT takeoff warning,
        // and only with neither is the takeoff confirmation shown. For example, flying with
        // isReturningHome true shows CONFIRM_CANCELING_RETURN_HOME and returns before the landing
        // check.
        rightPanelView?.binding?.takeOffButton?.setOnClickListener {
            if (baseDroneViewModel.isFlying) {
                if (baseDroneViewModel.cameraPanelState.value.flight.isReturningHome) {
                    showConfirmationDialog(CONFIRM_CANCELING_RETURN_HOME)
                    if (streamingViewModel.currentRemoteAccess == RemoteAccess.FULL_CONTROL) {
                        iotViewModel.sendConfirmMessage(CONFIRM_CANCELING_RETURN_HOME)
                    }
                    return@setOnClickListener
                }
                baseDroneViewModel.isLanding.let {
                    val confirmMessage = if (it) {
                        CONFIRM_LANDING_CANCEL
                    } else {
                        baseDroneViewModel.isGoingHomeClicked = false
                        CONFIRM_LAND
                    }
                    showConfirmationDialog(confirmMessage)
                    if (streamingViewModel.currentRemoteAccess == RemoteAccess.FULL_CONTROL) {
                        iotViewModel.sendConfirmMessage(confirmMessage)
                    }
                }
            } else {
                val takeOffWarning = iotViewModel.takeOffWarning
                if (compassCalibrationNeed) {
                    checkCompassCalibration(blockedTakeoff = true)
                } else if (takeOffWarning != null) {
                    showNotSafeToFly(takeOffWarning)
                } else {
                    confirmTakeoff()
                }
            }
        }
        rightPanelView?.binding?.hideShowButton?.setOnClickListener { baseUIViewModel.toggleFocusExposurePanelExpandState() }
    }

    /**
     * Wires the drone view model's one-off requests: media sync starts, fullscreen reapplication
     * and the low-to-ground landing confirmation.
     */
    private fun initDroneObservers() {
        // Each SyncMode delivered here starts the sync service directly, with IoT error reporting
        // off.
        baseDroneViewModel.startMediaSync.observe(viewLifecycleOwner) { startSyncMediaService(it) }
        baseDroneViewModel.setFullscreenUI.observe(viewLifecycleOwner) { activity?.hideSystemUI() }
        // Under FULL_CONTROL each value sends or withdraws the low-to-ground landing confirmation
        // over IoT; under any other remote access the values are ignored here.
        baseDroneViewModel.landingConfirmationNeedFlow.asLiveData().observe(viewLifecycleOwner) { showConfirmation ->
            if (streamingViewModel.currentRemoteAccess == RemoteAccess.FULL_CONTROL) {
                if (showConfirmation) {
                    iotViewModel.sendConfirmMessage(CONFIRM_LOW_TO_GROUND_LANDING)
                } else {
                    iotViewModel.sendCancelMessage(CONFIRM_LOW_TO_GROUND_LANDING)
                }
            }
        }
    }

    /**
     * Starts the screen's main collectors. Most are given Lifecycle.State.RESUMED; the drone
     * screen events are given STARTED. The method is protected open so a subclass can add
     * collectors, but an override has to call this one or none of these handlers run.
     */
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

        // The flight logs LiveData may be absent; when present, each change recomputes the drawer
        // badge, which also depends on the updater state collected just above.
        flightLogsManager.pendingUploadWorkRequestsAvailable?.observe(viewLifecycleOwner){
            updateDrawerButtonNotification()
        }

        // Ignored in autostart mode; otherwise each request opens the buy-subscription flow.
        freemiumViewModel.openBuySubscriptionFragment.observe(viewLifecycleOwner) {
            if (!isAutostart) {
                (requireActivity() as ToFlowNavigatable).navigateToFlow(NavigationFlow.BuySubscriptionFlow)
            }
        }
        continueTaskSuggestionManager.stateFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onContinueSuggestionStateChanged)
        megaphoneManager.stateFlow?.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onMegaphoneStateChanged)
        // Reacts only when isMegaphoneAvailable changes, including the first value. When it
        // becomes true and storage access is missing, a non-cancelable dialog sends the user to
        // the app's details settings: from API level R the check is all-files access, below R the
        // WRITE_EXTERNAL_STORAGE permission. With access already granted nothing is shown.
        megaphoneManager.stateFlow?.distinctUntilChangedBy { it?.isMegaphoneAvailable }?.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED) {
            if (it!!.isMegaphoneAvailable) {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager() -> {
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

                    Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED -> {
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
        // Megaphone errors arrive as ready-made strings and are shown as toasts.
        megaphoneManager.errorFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onMegaphoneErrorFlowChanged)
        megaphoneManager.recentFilesFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onMegaphoneRecentFilesChanged)

        overlayManager.settingsFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onConductorSettingsChanged)

        // Emits true when a task geofence is present or the dynamic geofence is enabled. Without a
        // geofence manager the first input is a constant NotPresent, so only the dynamic state
        // decides; for example NotPresent with dynamic enabled gives true. The value itself is
        // only used to trigger updateViewsVisibility.
        combine(
            geofenceManager?.statusFlow ?: flowOf(GeofencingStatus.NotPresent),
            dynamicGeofenceManager.stateFlow,
        ) { geofencing, dynamic -> // Is dynamic on or custom area on
            geofencing != GeofencingStatus.NotPresent || dynamic.isEnabled
        }.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onGeofencingStateChanged)

        // State
        baseDroneViewModel.state.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onStateUpdated)
        // Only changes of frame width, height or aspect ratio pass, so other video interaction
        // updates do not cause a street map resize.
        baseDroneViewModel.videoInteractionFlow.distinctUntilChangedBy {
            Triple(it.frameWidth, it.frameHeight, it.frameAspectRatio)
        }.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onVideoInteractionStateChanged)

        // The one collector in this method given STARTED instead of RESUMED.
        baseDroneViewModel.events.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.STARTED, ::onEventsChanged)

        // Collected with the view's lifecycle
        baseDroneViewModel.cameraPanelState.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onCameraPanelStateUpdated)
        // Same source as the line above, also bound to the view's lifecycle and passed on only when
        // the landing prompt changes.
        baseDroneViewModel.cameraPanelState.distinctUntilChangedBy { it.flight.landingPrompt }.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onLandingPromptStateUpdated)

        // Obstacle state is collected only when an obstacle avoidance manager is bound.
        obstacleAvoidanceManager?.stateFlow?.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onObstacleAvoidanceStateChanged)
        // A null metric flag defaults the compass to metric units.
        baseUIViewModel.isMetricSystem().observe(viewLifecycleOwner) {
            telemetryView?.setCompassMetricSystem(it ?: true)
        }

        // Smart Features
        intelligentFlightManager.stateFlow.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onIntelligentFlightStateChanged)
        // Only changes of the supported missions or the active mode pass, and each refreshes both
        // the POI and the Spotlight overlays.
        baseDroneViewModel.intelligentFlightStateFlow.distinctUntilChangedBy { Pair(it.supportedMissions, it.activeMode) }
            .launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onIntelligentFlightWithCameraStateChanged)

        // Adds or removes the thermal palette only when its visibility flag flips, not on every
        // screen state emission.
        baseDroneViewModel.state.distinctUntilChangedBy { it.overlays.isThermalPaletteVisible }
            .launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onThermalPaletteVisibilityChanged)

        baseDroneViewModel.conductorAutopilotFlow.distinctUntilChangedBy { it.isVisible }.launchAndCollectIn(viewLifecycleOwner, Lifecycle.State.RESUMED, ::onConductorAutopilotModeStateChanged)
    }

    //region Observer handlers (bodies from the collector helpers of this folder)
    private suspend fun onUIStateChanged(scope: CoroutineScope, uiState: AutoflyUIState) = UiStateCollector(scope, this).emit(uiState)
    /**
     * The handlers take a CoroutineScope first because they are passed as function references to
     * launchAndCollectIn; most ignore it.
     */
    private fun onUIStateChangedEvent(scope: CoroutineScope, uiState: AutoflyUIState) = handleStateChanged(uiState)
    private fun onFullscreenChangedEvent(scope: CoroutineScope, uiState: AutoflyUIState) = handleFullscreenChanged(uiState)
    private fun onMissionUIStateChanged(scope: CoroutineScope, uiState: MissionUIState) = handleMissionUIState(uiState)
    private fun onCommentsHistoryChanged(scope: CoroutineScope, history: List<String>) { customCommentInputView?.setInitHistory(history) }
    private fun onCompanyFlowChanged(scope: CoroutineScope, company: Company?) = updateMissionViews()
    private fun onUpdaterUIStateChanged(scope: CoroutineScope, state: AutoflyUpdateState?) = updateDrawerButtonNotification()
    /**
     * Shows the popup only for a non-null suggestion that asks for it; showContinueTaskPopup
     * itself ignores the call while a popup is already open.
     */
    private fun onContinueSuggestionStateChanged(scope: CoroutineScope, suggestion: ContinueTaskSuggestion?) {
        if (suggestion != null && suggestion.needShowPopup) showContinueTaskPopup(suggestion)
    }
    private suspend fun onMegaphoneStateChanged(scope: CoroutineScope, state: MegaphoneState?) = MegaphoneCollector(scope, this).emit(state)
    private fun onMegaphoneErrorFlowChanged(scope: CoroutineScope, message: String) = showToast(message)
    private fun onMegaphoneRecentFilesChanged(scope: CoroutineScope, files: List<MegaphoneAudioFile>) { megaphoneView?.recentFiles = files }
    /**
     * The emitted settings are ignored; settings and multiplier are read from overlayManager
     * directly, and nothing happens until overlayMenuView has been set.
     */
    private fun onConductorSettingsChanged(scope: CoroutineScope, settings: AutoflyOverlaySettings) {
        overlayMenuView?.updateSettings(overlayManager.settings, overlayManager.multiplier, false)
    }
    private suspend fun onEventsChanged(scope: CoroutineScope, event: AutoflyScreenEvent) = ScreenEventsCollect(flowOf(event), this).run()
    private fun onCameraPanelStateUpdated(scope: CoroutineScope, state: CameraPanelState) { rightPanelView?.setState(state) }
    /**
     * This collector passes only landing prompt changes: None removes the overlay and anything
     * else adds it. Since the overlay reads cameraPanelState itself, a switch from one prompt to
     * another keeps the same view, and addLandingPromptView ignores the repeat call.
     */
    private fun onLandingPromptStateUpdated(scope: CoroutineScope, state: CameraPanelState) {
        if (state.flight.landingPrompt is LandingPrompt.None) removeLandingPromptView() else addLandingPromptView()
    }
    private fun onObstacleAvoidanceStateChanged(scope: CoroutineScope, state: AutoflyObstacleState) { telemetryView?.setCompassObstacleState(state) }
    /**
     * Refreshes the Spotlight overlay, then removes whichever overlay does not match the active
     * mode: an active POI removes Spotlight and an active Spotlight removes POI; any other mode
     * leaves both as updateSpotlightView left them.
     */
    private fun onIntelligentFlightStateChanged(scope: CoroutineScope, state: AutoflyIntelligentFlightState) {
        updateSpotlightView()
        when (state.activeMode) {
            AutoflyMissionType.POI -> removeSpotlightView()
            AutoflyMissionType.SPOTLIGHT -> removePoiView()
            else -> {}
        }
    }
    private fun onIntelligentFlightWithCameraStateChanged(scope: CoroutineScope, state: AutoflyIntelligentFlightState) {
        updatePoiView()
        updateSpotlightView()
    }
    private fun onThermalPaletteVisibilityChanged(scope: CoroutineScope, state: AutoflyScreenState) {
        if (state.overlays.isThermalPaletteVisible) addThermalPaletteView() else removeThermalPaletteView()
    }
    /**
     * Visibility of the conductor panel also changes isConductorFocusMode, which several rules in
     * updateViewsVisibility read, so both are refreshed.
     */
    private fun onConductorAutopilotModeStateChanged(scope: CoroutineScope, state: ConductorAutopilotState) {
        updateConductorAutopilotView()
        updateViewsVisibility()
    }
    private fun onVideoInteractionStateChanged(scope: CoroutineScope, state: VideoInteractionState) = updateStreetMapFrameSize()
    /**
     * Only STARTED flight path events return to the video feed; other events and null are ignored.
     */
    private fun onFlightPathEvent(event: FlightPathEvent?) {
        if (event == FlightPathEvent.STARTED) returnToVideoFeedOnStart()
    }
    /**
     * A null mission counts as not SI; selecting an SI mission lets the overlay manager enable
     * itself if needed.
     */
    private fun onOriginSelectedMission(mission: Mission?) {
        if (mission?.isSI() ?: false) overlayManager.enableIfNeedOnSISelected()
    }
    private fun onTurbineConfigChanged(config: TurbineInspectionConfig) = updateTurbineConfig(config)
    private fun onFavoriteSIChanged(favorites: List<MissionUIWrapper>) { missionConfirmStartCard?.setFavoriteMissions(favorites) }
    private fun handleRemoteAccessChanged(remoteAccess: RemoteAccess?) { remoteAccess?.let { remoteAccessSelector?.onCurrentRemoteAccessChanged(it) } }
    private suspend fun handleStreamTypeChanged(streamType: StreamType) = StreamTypeVisibilityCollector(lifecycleScope, this).emit(streamType)
    private suspend fun handleLocalAudioStatusChanged(status: AudioStatus) = AudioStatusTrueCollector(lifecycleScope, this).emit(status)
    private suspend fun toggleRemoteAudio(status: AudioStatus) = AudioStatusFalseCollector(lifecycleScope, this).emit(status)
    /**
     * Connection and geofence changes matter only through updateViewsVisibility, which reads
     * product state and the other inputs itself; the emitted values are not used.
     */
    private fun onDeviceConnectionStatusChanged(scope: CoroutineScope, isConnected: Boolean) = updateViewsVisibility()
    private fun onGeofencingStateChanged(scope: CoroutineScope, isGeofencing: Boolean) = updateViewsVisibility()
    /**
     * Only the top panel is fed from the full screen state here; the thermal palette reacts to the
     * same flow through its own filtered collector.
     */
    private fun onStateUpdated(scope: CoroutineScope, state: AutoflyScreenState) { topPanelView?.setState(state.topPanel) }
    private fun renderMissionsUiState(uiState: MissionUIState) = handleMissionUIState(uiState)
    /**
     * Every status emission refreshes the mission cards. The mission view is resized only when the
     * screen state asks to reduce its width while executing: to 35% of the container when the
     * status can be minimised, 50% otherwise (see resizeMissionView).
     */
    private fun onMissionStatusChanged(status: MissionStatus) {
        updateMissionViews()
        if (baseUIViewModel.uiState.screenUIState.reduceMissionViewWidthWhenExecuting) {
            resizeMissionView(status.canBeMinimised)
        }
    }
    /**
     * Collected from a flow filtered by isStarted; repeatOnLifecycle restarts that collection on
     * each resume, and a restarted collection can deliver started again, so the flag keeps
     * returnToVideoFeedOnStart to once per start. Example: started gives a return and sets the
     * flag; leaving and resuming with the mission still started finds the flag set and does
     * nothing; not started clears it for the next start.
     */
    private fun onMissionStartedChanged(status: MissionStatus) {
        // Return to the video feed only once per mission start
        if (!status.isStarted) {
            autoCloseOnMissionStartHandled = false
        } else if (!autoCloseOnMissionStartHandled) {
            autoCloseOnMissionStartHandled = true
            returnToVideoFeedOnStart()
        }
    }
    // A null value hides the readout. A non-null value shows it and then sets its value.
    private fun onWindValueChanged(vm: AutoflyTelemetryViewModel, fragment: BaseAutoflyFragment<*>, wind: String?) {
        wind?.let {
            fragment.telemetryView?.setTelemetryVisibility(TelemetryType.WIND, true)
            fragment.telemetryView?.setTelemetryValue(TelemetryType.WIND, it)
        } ?: fragment.telemetryView?.setTelemetryVisibility(TelemetryType.WIND, false)
    }
    private fun onLrfValueChanged(vm: AutoflyTelemetryViewModel, fragment: BaseAutoflyFragment<*>, lrfDistance: String?) {
        lrfDistance?.let {
            fragment.telemetryView?.setTelemetryVisibility(TelemetryType.LRF_DISTANCE, true)
            fragment.telemetryView?.setTelemetryValue(TelemetryType.LRF_DISTANCE, it)
        } ?: fragment.telemetryView?.setTelemetryVisibility(TelemetryType.LRF_DISTANCE, false)
    }
    // Here the value is set before the readout is made visible, the reverse of wind and LRF.
    private fun onRcLateralDistanceChanged(vm: AutoflyTelemetryViewModel, fragment: BaseAutoflyFragment<*>, distance: String?) {
        distance?.let {
            fragment.telemetryView?.setTelemetryValue(TelemetryType.RC_DRONE_DISTANCE, it)
            fragment.telemetryView?.setTelemetryVisibility(TelemetryType.RC_DRONE_DISTANCE, true)
        } ?: fragment.telemetryView?.setTelemetryVisibility(TelemetryType.RC_DRONE_DISTANCE, false)
    }
    //endregion

    protected open fun initMissionObservers() {
        // Each flow is collected only while the view lifecycle is at least RESUMED.
        val uiStateOwner = viewLifecycleOwner
        // Each owner local is the viewLifecycleOwner of this view instance, read once, so each
        // collection belongs to this view and its coroutine ends when that view is destroyed.
        uiStateOwner.lifecycleScope.launch {
            uiStateOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionsViewModel.uiStateFlow.collect { uiState ->
                    renderMissionsUiState(uiState)
                }
            }
        }
        val missionStatusOwner = viewLifecycleOwner
        missionStatusOwner.lifecycleScope.launch {
            missionStatusOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionStatusManager.missionStatusFlow.collect { status ->
                    onMissionStatusChanged(status)
                }
            }
        }
        // Only reacts when the mission switches between started and not started.
        val missionStartedFlow = missionStatusManager.missionStatusFlow.distinctUntilChangedBy { it.isStarted }
        val missionStartedOwner = viewLifecycleOwner
        missionStartedOwner.lifecycleScope.launch {
            missionStartedOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionStartedFlow.collect { status ->
                    onMissionStartedChanged(status)
                }
            }
        }
        // Flight path start and mission start (below) both lead to returnToVideoFeedOnStart.
        val flightPathOwner = viewLifecycleOwner
        flightPathOwner.lifecycleScope.launch {
            flightPathOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                flightPathManager.eventsFlow.collect { event ->
                    onFlightPathEvent(event)
                }
            }
        }
        val originSelectedOwner = viewLifecycleOwner
        originSelectedOwner.lifecycleScope.launch {
            originSelectedOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionStatusManager.originSelectedMissionFlow.collect { mission ->
                    onOriginSelectedMission(mission)
                }
            }
        }
        // Turbine config changes reach the start card through updateTurbineConfig, which does
        // nothing while no start card exists.
        val turbineConfigOwner = viewLifecycleOwner
        turbineConfigOwner.lifecycleScope.launch {
            turbineConfigOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                turbineConfigManager.configFlow.collect { config ->
                    onTurbineConfigChanged(config)
                }
            }
        }
        // Favourite SI missions are forwarded to an existing start card only;
        // addConfirmMissionStartCard seeds a new card from missionsViewModel.favoriteSIMissions.
        val favoriteSIOwner = viewLifecycleOwner
        favoriteSIOwner.lifecycleScope.launch {
            favoriteSIOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionsViewModel.favoriteSIFlow.collect { favoriteSI ->
                    onFavoriteSIChanged(favoriteSI)
                }
            }
        }
        // The mission cards follow the mission UI state (a tapped mission button shows its card).
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                collectMissionFlow(missionUIManager.uiStateFlow, this@BaseAutoflyFragment)
            }
        }
    }

    /**
     * Telemetry arrives as LiveData observed with viewLifecycleOwner, so updates stop when the
     * view is destroyed. Units and values come on separate streams: speedMetrics labels both
     * vertical and horizontal speed, distanceMetrics both home height and ASL altitude. Every
     * write goes through telemetryView's null check, so values emitted while the telemetry view is
     * removed are dropped; addAutoflyTelemetryView reads the current values back when it adds the
     * view.
     */
    private fun initTelemetryObservers() {
        val vm = telemetryViewModel
        val fragment = this

        vm.speedMetrics.observe(viewLifecycleOwner) { speed ->
            fragment.telemetryView?.setTelemetryMetric(TelemetryType.VERTICAL_SPEED, speed)
            telemetryView?.setTelemetryMetric(TelemetryType.HORIZONTAL_SPEED, speed)
        }
        vm.distanceMetrics.observe(viewLifecycleOwner) { distance ->
            fragment.telemetryView?.setTelemetryMetric(TelemetryType.HOME_HEIGHT, distance)
            telemetryView?.setTelemetryMetric(TelemetryType.ASL_ALTITUDE, distance)
        }
        vm.homeDistanceMetrics.observe(viewLifecycleOwner) { distanceMetric ->
            telemetryView?.setTelemetryMetric(TelemetryType.HOME_DISTANCE, distanceMetric)
        }
        vm.lrfDistanceMetrics.observe(viewLifecycleOwner) { distanceMetric ->
            telemetryView?.setTelemetryMetric(TelemetryType.LRF_DISTANCE, distanceMetric)
        }
        vm.rcLateralDistanceMetrics.observe(viewLifecycleOwner) { distanceMetric ->
            telemetryView?.setTelemetryMetric(TelemetryType.RC_DRONE_DISTANCE, distanceMetric)
        }

        vm.distanceToHomeValue.observe(viewLifecycleOwner) { distanceToHome ->
            telemetryView?.setTelemetryValue(TelemetryType.HOME_DISTANCE, distanceToHome)
        }
        vm.heightFromHomeValue.observe(viewLifecycleOwner) { heightFromHome ->
            telemetryView?.setTelemetryValue(TelemetryType.HOME_HEIGHT, heightFromHome)
        }
        // A null ASL altitude hides the readout instead of showing an empty value; a non-null one
        // sets the value before showing it.
        vm.aslAltitudeValue.observe(viewLifecycleOwner) { aslAltitude ->
            if (aslAltitude != null) {
                telemetryView?.setTelemetryValue(TelemetryType.ASL_ALTITUDE, aslAltitude)
                telemetryView?.setTelemetryVisibility(TelemetryType.ASL_ALTITUDE, true)
            } else {
                telemetryView?.setTelemetryVisibility(TelemetryType.ASL_ALTITUDE, false)
            }
        }
        vm.horizontalSpeedValue.observe(viewLifecycleOwner) { horizontalSpeed ->
            telemetryView?.setTelemetryValue(TelemetryType.HORIZONTAL_SPEED, horizontalSpeed)
        }
        vm.verticalSpeedValue.observe(viewLifecycleOwner) { verticalSpeed ->
            telemetryView?.setTelemetryValue(TelemetryType.VERTICAL_SPEED, verticalSpeed)
        }
        vm.windValue.observe(viewLifecycleOwner) { wind ->
            onWindValueChanged(vm, fragment, wind)
        }
        vm.windMetric.observe(viewLifecycleOwner) { windMetric ->
            telemetryView?.setTelemetryMetric(TelemetryType.WIND, windMetric)
        }
        // Null heading and yaw leave the compass at its last value.
        vm.headingValue.observe(viewLifecycleOwner) { heading ->
            heading?.let { telemetryView?.setCompassHeading(it) }
        }
        // Pitch is converted with toFloat and not null-checked, unlike heading and yaw.
        vm.gimbalPitchValue.observe(viewLifecycleOwner) { pitch ->
            telemetryView?.setCompassGimbalPitch(pitch.toFloat())
        }
        vm.gimbalYawValue.observe(viewLifecycleOwner) { yaw ->
            yaw?.let { telemetryView?.setCompassGimbalYaw(it) }
        }
        vm.lrfValue.observe(viewLifecycleOwner) { lrf ->
            onLrfValueChanged(vm, fragment, lrf)
        }
        // A null percentage hides the battery view. That view exists only in the missions state
        // (addBatteryView), so elsewhere these updates do nothing.
        vm.batteryPercentage.observe(viewLifecycleOwner) { percentage ->
            if (percentage != null) {
                batteryView?.visible()
                batteryView?.setBatteryPercentage(percentage)
            } else {
                batteryView?.gone()
            }
        }
        vm.rcLateralDistanceValue.observe(viewLifecycleOwner) { lateral ->
            onRcLateralDistanceChanged(vm, fragment, lateral)
        }
        // LTE connection state — update the indicator whenever the manager emits a new state.
        lteManager?.stateFlow?.let { stateFlow ->
            val lteOwner = viewLifecycleOwner
            // Without an LTE manager, or when it exposes no state flow, neither LTE indicator is
            // updated here. While the RC signal popup is open, rcSignalDetailsView is non-null and
            // receives the same state as the top panel widget.
            lteOwner.lifecycleScope.launch {
                lteOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    stateFlow.collect { state ->
                        topPanelView?.binding?.rcSignalWidget?.setLteState(state)
                        rcSignalDetailsView?.setLteState(state)
                    }
                }
            }
        }

        // RC signal strength is handled by TelemetrySignalFlowCollection, invoked with the
        // repeatOnLifecycle scope so it restarts on every resume.
        val rcSignalOwner = viewLifecycleOwner
        rcSignalOwner.lifecycleScope.launch {
            rcSignalOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                TelemetrySignalFlowCollection(djiManager.rcSignalFlow, this@BaseAutoflyFragment)(this)
            }
        }
    }

    //region Streaming Stuff

    // Every flow is collected only while the view lifecycle is at least RESUMED.
    protected open fun initStreamingObservers() {
        // Each streaming flow gets its own coroutine, so a handler that suspends, such as
        // handleStreamTypeChanged, only holds back its own flow.
        val currentRemoteAccessFlow = streamingViewModel.currentRemoteAccessFlow
        viewLifecycleOwner.let { owner ->
            owner.lifecycleScope.launch {
                owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    currentRemoteAccessFlow.collect { handleRemoteAccessChanged(it) }
                }
            }
        }

        val currentStreamTypeFlow = streamingViewModel.currentStreamTypeFlow
        viewLifecycleOwner.let { owner ->
            owner.lifecycleScope.launch {
                owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    currentStreamTypeFlow.collect { handleStreamTypeChanged(it) }
                }
            }
        }

        val localAudioStatusFlow = streamingViewModel.localAudioStatusFlow
        viewLifecycleOwner.let { owner ->
            owner.lifecycleScope.launch {
                owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    localAudioStatusFlow.collect { handleLocalAudioStatusChanged(it) }
                }
            }
        }

        val remoteAudioStatus = streamingViewModel.remoteAudioStatus
        viewLifecycleOwner.let { owner ->
            owner.lifecycleScope.launch {
                owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    remoteAudioStatus.collect { toggleRemoteAudio(it) }
                }
            }
        }

        val streamStats = streamingViewModel.streamStats
        viewLifecycleOwner.let { owner ->
            owner.lifecycleScope.launch {
                owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    // If remoteAccessSelector is null, the stats are dropped and are not kept for later.
                    streamStats.collect { remoteAccessSelector?.updateStreamStats(it) }
                }
            }
        }
    }

    //endregion

    //region Customize Buttons Stuff
    private fun initCustomizeButtonsObservers() {
        // Maps remapped RC button commands to the same entry points the on-screen controls use;
        // commands not listed fall into the else branch and do nothing.
        baseCustomizeButtonsViewModel?.executeCommand?.observe(
            viewLifecycleOwner,
        ) { command ->
            when (command) {
                CustomRCButtonCommand.START_OR_STOP_STREAM -> streamingViewModel.startOrStopStream()
                CustomRCButtonCommand.MISSION_PAUSE_RESUME -> missionsViewModel.pauseOrResumeMission()
                CustomRCButtonCommand.MISSION_START_STOP -> missionUIManager.handleShowMissionConfirmEvent()
                // SYNC_MEDIA goes through prepareMediaSync, so it ends in the folder-name dialog
                // or the media manager's refusal message.
                CustomRCButtonCommand.SYNC_MEDIA -> prepareMediaSync(SyncMode.ALL)
                // HOLD_ON_OFF toggles hold through onHoldButtonClicked, which pauses or resumes a
                // mission.
                CustomRCButtonCommand.HOLD_ON_OFF -> onHoldButtonClicked()
                CustomRCButtonCommand.SWAP_LENS -> handleEvent(EventWithParam(Event.CHANGE_LENS))
                CustomRCButtonCommand.ZOOM_IN -> handleEvent(EventWithParam(Event.ZOOM_IN_OR_OUT, true))
                CustomRCButtonCommand.ZOOM_OUT -> handleEvent(EventWithParam(Event.ZOOM_IN_OR_OUT, false))
                // CONFIRM_ACTION confirms whatever the slider confirmation dialog currently holds
                // and closes it.
                CustomRCButtonCommand.CONFIRM_ACTION -> confirmViewModel.confirmAndDismiss()
                // Fullscreen is not toggled while the missions panel is open.
                CustomRCButtonCommand.FULLSCREEN -> {
                    if (!baseUIViewModel.isStateMissions()) {
                        baseUIViewModel.toggleFullscreenMode()
                    }
                }

                // TOGGLE_MISSION_VIEW closes the missions panel when open and opens it otherwise.
                CustomRCButtonCommand.TOGGLE_MISSION_VIEW -> {
                    when {
                        baseUIViewModel.isStateMissions() -> {
                            baseUIViewModel.onMissionClose()
                        }

                        else -> openMissionView()
                    }
                }

                // Ignored in missions; NORMAL treats it as a map click and any other state as an
                // FPV click, matching the on-screen taps.
                CustomRCButtonCommand.TOGGLE_MAP_FULLSCREEN -> {
                    when {
                        baseUIViewModel.isStateMissions() -> {}
                        baseUIViewModel.isStateNormal() -> {
                            baseUIViewModel.onMapClicked()
                        }

                        else -> {
                            baseUIViewModel.onFPVClicked()
                        }
                    }
                }

                CustomRCButtonCommand.UPDATE_HOME_WITH_RC_LOCATION -> {
                    baseDroneViewModel.setHomeLocationCurrentRCLocation()
                }

                else -> {
                    // do nothing
                }
            }
        }
    }
    //endregion

    //region Media and Sync Stuff

    private fun initMediaObservers() {
        // Each media stream is observed only if the media manager exposes it; the ?.let blocks
        // leave that observer out otherwise. The stop and start sync observers are given the view
        // owner and RESUMED and launched in that owner's scope.
        baseMediaManager?.stopSyncService?.let { stopSyncFlow ->
            viewLifecycleOwner.let { owner ->
                owner.lifecycleScope.launch {
                    MediaSyncStopObserver(owner, Lifecycle.State.RESUMED, stopSyncFlow, this@BaseAutoflyFragment).observe()
                }
            }
        }

        // A mode reset from the media manager restarts the drone view model through onStart.
        baseMediaManager?.modeResetEvent?.observe(viewLifecycleOwner) {
            baseDroneViewModel.onStart()
        }

        baseMediaManager?.folderNameChannelAccepted?.let { folderNameChannelAccepted ->
            viewLifecycleOwner.let { owner ->
                owner.lifecycleScope.launch {
                    MediaStartSyncObserver(owner, Lifecycle.State.RESUMED, folderNameChannelAccepted, this@BaseAutoflyFragment).observe()
                }
            }
        }

        // syncReducer is lazily resolved on this first access, and only when getBaseMediaManager()
        // returns a manager.
        syncReducer?.state?.let { syncState ->
            viewLifecycleOwner.let { owner ->
                owner.lifecycleScope.launch {
                    owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        syncState.collect(SyncViewVisibilityCollector(this, this@BaseAutoflyFragment))
                    }
                }
            }
        }

        baseMediaManager?.syncResultFlow?.let { syncResultFlow ->
            viewLifecycleOwner.let { owner ->
                owner.lifecycleScope.launch {
                    owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        collectSyncResultFlow(syncResultFlow, this@BaseAutoflyFragment)
                    }
                }
            }
        }
    }

    //endregion

    //region Confirmation Overlay Stuff
    private fun initConfirmationObservers() {
        // Slider and simple confirmations come from two activity-scoped view models; null simple
        // events are filtered out before the launcher sees them.
        val confirmEvent = confirmViewModel.confirmEvent
        collectConfirmMessages(viewLifecycleOwner, Lifecycle.State.RESUMED, confirmEvent)

        val simpleConfirmEvent = simpleConfirmViewModel.confirmEvent
        viewLifecycleOwner.let { owner ->
            owner.lifecycleScope.launch {
                ConfirmationObserverLauncher(owner, Lifecycle.State.RESUMED, simpleConfirmEvent.filterNotNull(), this@BaseAutoflyFragment).launch()
            }
        }
    }

    //endregion

    //region Telemetry Stuff

    //endregion



    /**
     * Observers
     */
    private fun initDrawerMenuObservers() {
        // Runs drawer menu actions. The executor and its flow may be absent, in which case no
        // observer is attached. Actions that need a parameter cast it with as?, so a missing or
        // wrongly typed one becomes null: changeRemoteAccess does nothing with null, and
        // CHANGE_STREAM_TYPE skips the change.
        drawerViewModel.actionsExecutor?.executeAction?.asLiveData()?.observe(
            viewLifecycleOwner,
        ) { actionWithParam ->
            when (actionWithParam.action) {
                SliderAction.OPEN_HOTPOINT_MISSION_DIALOG -> handleEvent(EventWithParam(event = Event.NAVIGATE_HOTPOINT_MISSION))
                // The blade inspection item opens the missions panel, as LOAD_MISSION does.
                SliderAction.OPEN_BLADE_INSPECT_DIALOG -> openMissionView()

                // The mission name is stored on the dialog view model before the dialog is
                // requested, so it is in place when navigation happens after
                // showConfirmationDialog's 300 ms delay.
                SliderAction.START_MISSION -> {
                    confirmViewModel.currentMissionName = missionsViewModel.missionStatus.getMissionName()
                    showConfirmationDialog(ConfirmMessage.CONFIRM_START_MISSION)
                }

                SliderAction.STOP_MISSION -> showConfirmationDialog(ConfirmMessage.CONFIRM_END_MISSION)
                SliderAction.LOAD_MISSION -> openMissionView()
                SliderAction.PAUSE_MISSION -> missionsViewModel.pauseMission()
                SliderAction.RESUME_MISSION -> missionsViewModel.resumeMission()
                SliderAction.CHANGE_REMOTE_ACCESS -> changeRemoteAccess(actionWithParam.param as? RemoteAccess)
                SliderAction.CHANGE_LOCAL_AUDIO_STATE -> streamingViewModel.switchLocalAudioEnable()
                SliderAction.CHANGE_REMOTE_AUDIO_STATE -> streamingViewModel.switchRemoteAudioEnable()
                SliderAction.CHANGE_STREAM_TYPE -> {
                    val streamType = actionWithParam.param as? StreamType
                    streamType?.let {
                        streamingViewModel.changeStreamType(it)
                    }
                }

                // Download-only sync is refused with a toast when the product is disconnected or
                // flying, and otherwise starts the service directly, skipping prepareMediaSync and
                // its folder-name dialog. return@observe ends only this action.
                SliderAction.SYNC_START_DOWNLOAD -> {
                    canStartSyncErrorMsg()?.let {
                        showToast(it)
                        return@observe
                    }
                    startSyncMediaService(SyncMode.DOWNLOAD)
                }

                // Upload goes through prepareMediaSync without the disconnected or flying
                // pre-check used for download and sync-all; any refusal comes from the media
                // manager's canStartSync.
                SliderAction.SYNC_START_UPLOAD -> prepareMediaSync(SyncMode.UPLOAD)
                SliderAction.SYNC_ALL -> {
                    canStartSyncErrorMsg()?.let {
                        showToast(it)
                        return@observe
                    }

                    prepareMediaSync(SyncMode.ALL)
                }
                SliderAction.OPEN_SESSIONS_SCREEN -> (activity as? ToFlowNavigatable)?.navigateToFlow(
                    NavigationFlow.MediaSessionsFlow,
                    bundleOf("type" to mediaType.ordinal)
                )
                // While a stream is on, fullscreen is turned off before screen share is toggled.
                SliderAction.CHANGE_USING_SCREEN_SHARE_STATE -> {
                    if (streamingViewModel.isStreamOn) {
                        baseUIViewModel.disableFullscreenMode()
                    }
                    streamingViewModel.onChangeScreenShareClick()
                }

                SliderAction.OPEN_RTK -> {
                    (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.RTKDialog)
                }

                SliderAction.COMPASS_CALIBRATION -> checkCompassCalibration(true)
                SliderAction.OPEN_REMOTE_ID_SCREEN -> (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.RemoteIdFlow)
                SliderAction.OPEN_FLIGHT_LOGS_SCREEN -> (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.FlightLogsFlow)
                // Download is accepted only when an update is available and not already
                // downloading, and install only when ready, so repeated taps do not restart either
                // step.
                SliderAction.DOWNLOAD_UPDATE -> {
                    if (updater.uiState.updateAvailable && !updater.uiState.isDownloadingUpdate) {
                        updater.onDownloadUpdateAcceptedByUser()
                    }
                }

                SliderAction.INSTALL_UPDATE -> {
                    if (updater.uiState.isReadyToInstall) {
                        updater.onInstallAcceptedByUser()
                    }
                }

                SliderAction.SET_HOME_POINT_RC_LOCATION -> baseDroneViewModel.setHomeLocationCurrentRCLocation()
                SliderAction.RESTART_VIDEO_FEED -> handleEvent(EventWithParam(event = Event.RESTART_VIDEO_FEED))
                SliderAction.OPEN_INTERNAL_FILES_SCREEN -> (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.InternalFilesFlow)
                else -> Unit
            }
        }
    }

    /**
     * Set by updatePipModeRelatedViewsSize and read by updateStreetMapFrameSize to choose between
     * the half-screen layout and the video-content-sized layout.
     */
    private var isThermalPipHalfScreen = false

    /**
     * Turns IoT requests into local actions; several are the remote counterpart of a button on
     * this screen and reuse the same code path.
     */
    private fun initIotObservers() {
        // A true flag closes the slider confirmation; false is ignored.
        iotViewModel.dismissConfirmDialog.observe(viewLifecycleOwner) { dismiss ->
            if (dismiss) confirmViewModel.dismissDialog()
        }

        // Null values are ignored. Before a return-home or land confirmation is shown,
        // isGoingHomeClicked is set to match, true for return home and false for land, as the
        // right panel buttons do.
        iotViewModel.showConfirmDialog.observe(viewLifecycleOwner) { shouldConfirm ->
            shouldConfirm ?: return@observe
            if (shouldConfirm == ConfirmMessage.CONFIRM_RETURN_HOME || shouldConfirm == ConfirmMessage.CONFIRM_LAND) {
                val isRTH = shouldConfirm == ConfirmMessage.CONFIRM_RETURN_HOME
                baseDroneViewModel.isGoingHomeClicked = isRTH
            }
            showConfirmationDialog(shouldConfirm)
        }

        // A null value closes the simple dialog; the takeoff warning value reopens it with the
        // current warning, or an empty title when none is set.
        iotViewModel.toggleSimpleConfirmDialog.observe(viewLifecycleOwner) {
            when {
                it == null -> simpleConfirmViewModel.dismissDialog()
                it == ConfirmMessage.CONFIRM_TAKE_OFF_WARNING -> showNotSafeToFly(iotViewModel.takeOffWarning ?: "")
            }
        }

        // IoT can ask for the calibration check; the dialog appears only if calibration is needed.
        iotViewModel.showCompassCalibration.observe(viewLifecycleOwner) {
            checkCompassCalibration()
        }

        // Actions are matched by exact string, and an unknown string falls through without effect.
        // Parameters are cast with as?, so a missing or wrongly typed parameter skips that action.
        iotViewModel.executeAction.asLiveData().observe(viewLifecycleOwner) { iotAction ->
            when (iotAction.action) {
                "drone load mission" -> lifecycleScope.launch { IotMissionLoader(this@BaseAutoflyFragment, iotAction).load() }
                "fps" -> (iotAction.param as? FrameRate)?.let { streamManager.setStreamFrameRate(it) }
                "resolution" -> (iotAction.param as? Resolution)?.let { streamManager.setStreamResolution(it) }
                "lens" -> {
                    (iotAction.param as? AutoflyCameraVideoStreamSource)?.let { streamSource ->
                        if (streamSource != AutoflyCameraVideoStreamSource.UNKNOWN) {
                            // An UNKNOWN stream source is ignored instead of being passed to
                            // setLens.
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
                    // Remote zoom moves one step each way: -1 for out, 1 for in.
                    baseDroneViewModel.onAction(AutoflyScreenAction.Camera.ZoomStep(-1f))
                }
                "drone camera zoom in" -> {
                    baseDroneViewModel.onAction(AutoflyScreenAction.Camera.ZoomStep(1f))
                }
                "drone sync media" -> {
                    // A remote sync that cannot start is reported only as a local toast; when it
                    // can, the service starts for all media with IoT error reporting on.
                    canStartSyncErrorMsg()?.let { errMsg ->
                        showToast(errMsg)
                        return@observe
                    }
                    startSyncMediaService(SyncMode.ALL, true)
                }

                "drone pause mission" -> missionsViewModel.pauseMission()
                "drone resume mission" -> missionsViewModel.resumeMission()
                "drone start new mission" -> {
                    // A remote new mission needs a geofence manager; without one, or with a null
                    // status or an active geofence, the action is reported back as an IoT error.
                    // Otherwise the running mission is stopped, the remote selection runs in the
                    // fragment's lifecycleScope, and the current flight path and task are cleared.
                    val geofence = geofenceManager ?: let {
                        iotViewModel.handleIotError(iotAction.action)
                        return@observe
                    }
                    val status = geofence.status
                    if (status != null && status.notActiveOrNotPresent()) {
                        missionsViewModel.stopMission()
                        lifecycleScope.launch {
                            RemoteMissionSelector(this@BaseAutoflyFragment).select()
                        }
                        flightPathManager.handleOnMissionSelectedEvent()
                        flightTasksManager.onTaskSelected(null)
                    } else {
                        iotViewModel.handleIotError(iotAction.action)
                    }
                }
                "drone stop mission" -> {
                    // A remote stop only asks for confirmation, and only for a started mission;
                    // the stop itself happens when confirm_end_mission arrives.
                    if (missionsViewModel.missionStatus.isStarted) {
                        iotViewModel.sendConfirmMessage(
                            ConfirmMessage.CONFIRM_END_MISSION,
                            missionsViewModel.missionStatus.getMissionName()
                        )
                    }
                }
                "confirm_end_mission" -> missionsViewModel.stopMission()
                "confirm_start_mission" -> {
                    // in case our current flying state is detected - let's proceed with mission start
                    if (baseDroneViewModel.isFlying) {
                        missionsViewModel.onStartMissionConfirmed()
                        return@observe
                    }

                    // if we are in autostart flow and drone is not flying - let's first trigger the take off
                    val selectedMissionIsWaypoint =
                        missionsViewModel.uiState.tasksUIType == FlightTasksUIType.WAYPOINTS

                    // Reached only when not flying. In autostart with a waypoint mission, takeoff
                    // runs first and the mission starts only if takeOffOnMissionStart reports
                    // true; a false result is sent back as an IoT error message.
                    if (isAutostart && !baseDroneViewModel.isFlying && selectedMissionIsWaypoint) {
                        baseDroneViewModel.takeOffOnMissionStart {
                            if (it) {
                                missionsViewModel.onStartMissionConfirmed()
                            } else {
                                iotViewModel.sendMessage(
                                    IotMessage(
                                        title = "Error happened",
                                        message = "Something went wrong when trying to take off before starting the mission. Please try again to take off first and then start the mission.",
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
                    // Reached only when not flying and not in the autostart waypoint case: an SI
                    // selection is refused with a take-off-needed message, and any other selection
                    // starts the mission directly.
                    if (isSiFlightPath) {
                        iotViewModel.sendMessage(
                            IotMessage(
                                title = getString(R.string.take_off_needed),
                                message = getString(R.string.take_off_needed_si_description),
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
     * Returns the string resource explaining why sync cannot start, or null when it can.
     * Disconnection is checked before flight, and isFlying is compared with true, so a null flying
     * state counts as not flying.
     */
    private fun canStartSyncErrorMsg(): Int? {
        if (!djiManager.isProductInit()) return R.string.product_disconnected
        if (djiManager.isFlying().isFlying == true) return R.string.cant_sync_while_flying
        return null
    }

    /**
     * Lays the flight display over the FPV widget. In half-screen mode it takes half the container
     * width pinned to the FPV widget's end, e.g. 1000 px of a 2000 px container on the right;
     * otherwise its width is 0 with both sides pinned, which ConstraintLayout treats as match
     * constraint, so it covers the FPV widget.
     */
    protected fun updatePipModeRelatedViewsSize(isHalfScreen: Boolean) {
        val mainContainerWidth = mainContainer.width

        val fpvWidgetView = fpvWidget ?: return
        val fpvViewId = fpvWidgetView.id

        flightDisplayWidget?.let {
            val params =
                it.layoutParams as ConstraintLayout.LayoutParams
            params.width = if (isHalfScreen) mainContainerWidth / 2 else 0
            params.height = 0
            params.startToStart =
                if (isHalfScreen) ConstraintLayout.LayoutParams.UNSET else fpvViewId
            params.endToEnd = fpvViewId
            params.bottomToBottom = fpvViewId
            params.topToTop = fpvViewId
            it.layoutParams = params
        }

        // Stored before the street map update below, which reads it.
        isThermalPipHalfScreen = isHalfScreen

        updateStreetMapFrameSize()
    }

    /**
     * Sizes the street map overlay. In half-screen mode it copies the flight display's half-width
     * layout, e.g. 1000 px of 2000. Otherwise VideoFrameGeometry.contentRect gives the rectangle
     * for the video frame inside the FPV widget, and its rounded size is used, centred by pinning
     * all four sides; 1599.6 becomes 1600. With an unknown frame size, or an FPV widget not yet
     * measured, both sizes become 0, i.e. match constraint, so the map covers the whole FPV
     * widget.
     */
    internal fun updateStreetMapFrameSize() {
        val streetMapView = streetMapView ?: return
        val fpvWidgetView = fpvWidget ?: return
        val fpvViewId = fpvWidgetView.id
        val contentWidth = fpvWidget?.width ?: 0
        val contentHeight = fpvWidget?.height ?: 0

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

        // The frame size comes from videoInteractionFlow's current value;
        // onVideoInteractionStateChanged calls this whenever that size changes.
        val interaction = baseDroneViewModel.videoInteractionFlow.value
        val frameWidth = interaction.frameWidth
        val frameHeight = interaction.frameHeight
        val videoContentRect = if (
            frameWidth != null &&
            frameHeight != null &&
            contentWidth > 0 &&
            contentHeight > 0
        ) {
            VideoFrameGeometry.contentRect(
                frameW = frameWidth,
                frameH = frameHeight,
                aspect = interaction.frameAspectRatio,
                surfaceW = contentWidth,
                surfaceH = contentHeight,
            )
        } else {
            null
        }

        streetMapView.updateLayoutParams<ConstraintLayout.LayoutParams> {
            width = videoContentRect?.width?.roundToInt() ?: 0
            height = videoContentRect?.height?.roundToInt() ?: 0
            startToStart = fpvViewId
            endToEnd = fpvViewId
            topToTop = fpvViewId
            bottomToBottom = fpvViewId
        }
    }

    /**
     * Stores the requested mode on the media manager before calling canStartSync, so the check and
     * the later folder-name dialog see that mode. A null error opens the folder-name dialog;
     * MetadataNotMapped with a drawer slider opens a popup beside the slider offering the media
     * sessions screen, and any other error is a toast. With sendErrorViaIoT the message is also
     * sent to IoT.
     */
    private fun prepareMediaSync(selectedSyncMode: SyncMode, sendErrorViaIoT: Boolean = false) {
        val manager = getBaseMediaManager()
        if (manager == null) {
            Timber.w("prepareMediaSync: no media manager in this app, sync skipped")
            return
        }
        manager.let {
            it.selectedSyncMode = selectedSyncMode
            val error = it.canStartSync(isMediaSyncServiceRunning)
            if (error == null) {
                (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.MediaFolderNameDialog)
                return
            }

            context?.let {
                if (error is StartSyncError.MetadataNotMapped && getDrawerSlider() != null) {
                    // The popup is offset by 15 plus the slider's width horizontally and -150
                    // vertically from the slider; a 300 px slider gives an x offset of 315.
                    CommonPopups.showInfoWithActionsPopup(
                        anchor = getDrawerSlider()!!,
                        title = it.getString(R.string.menu_media_metadata_mapping_needed),
                        description = error.message(it),
                        xOffset = 15 + getDrawerSlider()!!.width,
                        yOffset = -150,
                        positiveButtonTextRes = R.string.open,
                        negativeButtonTextRes = R.string.dismiss,
                        positiveCallback = {
                            (activity as? ToFlowNavigatable)
                                ?.navigateToFlow(NavigationFlow.MediaSessionsFlow, bundleOf("type" to getMediaType().ordinal))
                        }
                    )
                } else {
                    showToast(error.message(it))
                }

                if (sendErrorViaIoT) {
                    iotViewModel.sendSyncAllMediaServiceError(error.message(it))
                }
            }
        }
    }

    /**
     * Runs the sync start in the fragment's lifecycleScope rather than the view's, with exceptions
     * logged, and hands shouldSendIotError on to startSyncMediaServiceBlock.
     */
    fun startSyncMediaService(mode: SyncMode = SyncMode.ALL, shouldSendIotError: Boolean = false) {
        val manager = getBaseMediaManager()
        // Checked here so no coroutine is launched without a manager; startSyncMediaServiceBlock
        // prepares the sync with it and starts the service.
        if (manager == null) {
            Timber.w("startSyncMediaService: no media manager in this app, sync skipped")
            return
        }
        lifecycleScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }) {
            startSyncMediaServiceBlock(manager, this@BaseAutoflyFragment, mode, shouldSendIotError)
        }
    }

    /**
     * Used for a favourite mission picked on the start card. The selected task is cleared first
     * only when a task is selected, no flight path is in progress and the geofence is inactive or
     * absent; without a geofence manager, or with a null status, the task stays selected. The
     * mission is then selected by id.
     */
    private fun handleMissionClick(missionId: String) {
        flightPathManager.handleOnMissionSelectedEvent()
        if (flightTasksManager.selectedTask != null && !flightPathManager.state.inProgress) {
            geofenceManager?.let { manager ->
                manager.status?.apply {
                    if (notActiveOrNotPresent()) {
                        flightTasksManager.onTaskSelected(null) // unselect old task
                    }
                }
            }
        }
        missionsViewModel.onMissionSelected(missionId)
    }

    /**
     * Full control is the only level that needs a trial or paid plan and a slider confirmation;
     * without a plan the upgrade flow opens instead. The other levels change at once, and null
     * does nothing.
     */
    protected fun changeRemoteAccess(remoteAccess: RemoteAccess?) {
        when (remoteAccess) {
            RemoteAccess.NO_BROADCAST,
            RemoteAccess.BROADCAST_ONLY,
            RemoteAccess.CAMERA_CONTROL
            -> streamingViewModel.onChangeRemoteAccessClick(remoteAccess)

            RemoteAccess.FULL_CONTROL -> {
                if (freemiumViewModel.userHasTrialOrPaidPlan) {
                    showConfirmationDialog(ConfirmMessage.CONFIRM_REMOTE_FULL_CONTROL)
                } else {
                    (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.UpgradeSubscriptionFlow)
                }
            }

            null -> {}
        }
    }

    /**
     * Opens the missions panel unless it is already open, so repeated calls never close it.
     */
    private fun openMissionView() {
        if (!getBaseUIViewModel().isStateMissions()) {
            getBaseUIViewModel().onMissionsClick()
        }
    }

    /**
     * Reads the IoT hold flag to choose between releasing and holding, then reads it again and
     * stores its inverse. onHoldOn only pauses a mission in progress and onHoldOff only resumes a
     * paused one, so with no mission only the flag changes.
     */
    private fun onHoldButtonClicked() {
        if (iotViewModel.isHoldOn()) {
            onHoldOff()
        } else {
            onHoldOn()
        }

        iotViewModel.setHoldButtonState(!iotViewModel.isHoldOn())
    }

    private fun onHoldOn() {
        if (missionsViewModel.missionStatus.isInProgress()) {
            missionsViewModel.pauseMission()
        }
    }

    private fun onHoldOff() {
        if (missionsViewModel.missionStatus.isPaused) {
            missionsViewModel.resumeMission()
        }
    }

    /**
     * Decides which mission card, if any, is shown. In the missions state both cards are removed
     * and nothing else happens; otherwise the start card takes precedence over the executing card,
     * and the two branches always remove one before adding the other.
     */
    fun updateMissionCards(
        uiState: MissionUIState = missionUIManager.uiState
    ) {
        if (getBaseUIViewModel().isStateMissions()) {
            removeConfirmMissionStartCard()
            removeExecutingMissionCard()
            return
        }

        // && binds tighter than ||: the start card shows when confirmation is visible, or when a
        // start is under way and the mission is not yet started; for example isMissionStarting
        // true with isStarted true falls through to the executing-card branch.
        if (uiState.isStartConfirmationVisible || uiState.isMissionStarting && !missionStatusManager.missionStatus.isStarted) {
            removeExecutingMissionCard()
            addConfirmMissionStartCard()
            // A missing geofence manager or status counts as ALLOWED. The start button shows only
            // when allowed and no start is under way, while the warning is given the condition in
            // every case.
            val startCondition = geofenceManager?.status?.toStartTaskCondition() ?: GeofenceStartCondition.ALLOWED
            missionConfirmStartCard?.apply {
                setStartingProgressVisibility(uiState.isMissionStarting)
                setStartButtonVisibility(startCondition == GeofenceStartCondition.ALLOWED && !uiState.isMissionStarting)
                setGeofenceStartWarning(startCondition)
                setTurbineConfigVisibility(uiState.isTurbineInspectionConfigAllowedForSI)
                setIsMetric(telemetryViewModel.isMetricSystem())

                // The card is refreshed with the selected mission and template thumbnail on every
                // update, not only when it is first added.
                setMission(
                    missionStatusManager.missionStatus.selectedMission,
                    missionStatusManager.selectedTemplate?.thumbnailUrl
                )
            }
        } else {
            if (uiState.isExecutingViewVisible) {
                removeConfirmMissionStartCard()
                addExecutingMissionCard()
                missionExecutingCard?.updateState(
                    missionStatusManager.missionStatus,
                    uiState)
            } else {
                // These two checks read missionUIManager.uiState rather than the uiState argument;
                // the executing card also stays only while the mission is started.
                if (!missionUIManager.uiState.isStartConfirmationVisible) {
                    removeConfirmMissionStartCard()
                }

                if (!missionUIManager.uiState.isExecutingViewVisible || !missionStatusManager.missionStatus.isStarted) {
                    removeExecutingMissionCard()
                }
            }
        }
    }

    /**
     * Writes type, title and description onto the activity-scoped dialog view model before
     * navigating, so the dialog finds them already set. Without a ToFlowNavigatable activity
     * nothing opens.
     */
    private fun showSimpleConfirmDialog(type: ConfirmDialogViewModel.ConfirmDialogType, title: String, description: String) =
        simpleConfirmViewModel.let {
            it.type = type
            it.title = title
            it.description = description
            (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.ConfirmDialog)
        }

    /**
     * forceOpen shows the dialog even when no calibration is needed,
     * blockedTakeoff also reports a blocked takeoff event.
     */
    protected fun checkCompassCalibration(forceOpen: Boolean = false, blockedTakeoff: Boolean = false) {
        // getCompassCalibrationNeed() is consulted on every call, so the answer reflects the
        // subclass's current state.
        if (getCompassCalibrationNeed() || forceOpen) {
            if (blockedTakeoff) {
                eventsManager.provideEvent(AutoflyEvent.FlightTakeoffBlocked("compass_calibration"))
            }
            showSimpleConfirmDialog(
                type = ConfirmDialogViewModel.ConfirmDialogType.CALIBRATION,
                title = getString(R.string.compass_need_calibration),
                description = getString(R.string.start_calibration_question)
            )
        }
    }

    /**
     * Every call, IoT ones included, reports a blocked takeoff with reason takeoff_warning before
     * showing the warning text as the dialog title.
     */
    protected fun showNotSafeToFly(takeOffWarning: String) {
        eventsManager.provideEvent(AutoflyEvent.FlightTakeoffBlocked("takeoff_warning"))
        showSimpleConfirmDialog(
            type = ConfirmDialogViewModel.ConfirmDialogType.NOT_SAFE_TO_FLY,
            title = takeOffWarning,
            description = getString(R.string.confirm_not_safe_to_fly)
        )
    }

    /**
     * Sets the message at once but navigates only after 300 ms in the view lifecycle scope; if the
     * view is destroyed in that time the coroutine is cancelled and no dialog opens. A second call
     * within the window overwrites confirmMessage before the first navigation happens. Without a
     * ToFlowNavigatable activity nothing opens.
     */
    override fun showConfirmationDialog(confirmMessage: ConfirmMessage) {
        confirmViewModel.confirmMessage = confirmMessage
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }) {
            delay(300)
            (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.ConfirmSliderDialog)
        }
    }

    /**
     * Shows the takeoff confirmation and mirrors it to IoT under FULL_CONTROL; the calibration and
     * warning checks are the caller's job, as in the takeoff button handler.
     */
    protected fun confirmTakeoff() {
        showConfirmationDialog(ConfirmMessage.CONFIRM_TAKE_OFF)

        if (streamingViewModel.currentRemoteAccess == RemoteAccess.FULL_CONTROL) {
            iotViewModel.sendConfirmMessage(ConfirmMessage.CONFIRM_TAKE_OFF)
        }
    }

    /**
     * Refreshes an existing executing card with the latest status, then reruns updateMissionCards,
     * which may add or remove cards.
     */
    fun updateMissionViews() {
        missionExecutingCard?.updateState(
            missionStatusManager.missionStatus,
            missionUIManager.uiState)
        updateMissionCards()
    }

    /**
     * Each open popup is kept so later state changes can dismiss it, and each is set back to null
     * by its dismiss handler or remove method. The internal ones are not opened in this class;
     * here they are only dismissed when the missions state begins.
     */
    private var cameraSettingsPopup: PopupWindow? = null
    private var signalDetailsPopup: PopupWindow? = null
    private var customCommentInputPopup: PopupWindow? = null
    private var geofencePopup: PopupWindow? = null
    internal var batteryPopup: PopupWindow? = null
    internal var deviceHealthPopup: PopupWindow? = null
    internal var airSensePopup: PopupWindow? = null
    internal var gpsSignalPopup: PopupWindow? = null
    internal var iotPopup: PopupWindow? = null

    /**
     * Shows the drawer button badge when any of four conditions holds: update available, update
     * downloading, ready to install, or flight logs waiting to upload, where a missing LiveData or
     * value counts as false. For example only isReadyToInstall true still shows it. Failures are
     * discarded.
     */
    internal fun updateDrawerButtonNotification() {
        // Failures while refreshing the notification badge are ignored.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            val uiState = updater.uiState
            val pendingUploadWorkRequestsAvailable =
                flightLogsManager.pendingUploadWorkRequestsAvailable?.value ?: false
            val available =
                uiState.updateAvailable || uiState.isDownloadingUpdate || uiState.isReadyToInstall
                        || pendingUploadWorkRequestsAvailable

            openDrawerButton?.setNotificationIconVisibility(available)
        }
    }

    /**
     * The base behaviour only refreshes the waypoint comment; an override should call super to
     * keep it.
     */
    open fun handleMissionUIState(uiState: MissionUIState) {
        updateWaypointCommentView()
    }

    /**
     * The hint toast appears only for fullscreen in the NORMAL state, not for fullscreen in other
     * states.
     */
    open fun handleFullscreenChanged(uiState: AutoflyUIState) {
        if (uiState.isFullscreen && uiState.isNormal) {
            showToast(getString(R.string.tap_screen_to_disable_fullscreen))
        }
    }

    /**
     * Runs on each UI state change event: mission cards first, then the layout rearrangement,
     * which also adds or removes the mission and battery views. Drawer swipe-open is disabled in
     * missions and telemetry switches to MINI there. The overlay multiplier follows the state: 100
     * in NORMAL, 40 in MISSIONS, 20 in MAP_FULLSCREEN.
     */
    open fun handleStateChanged(uiState: AutoflyUIState) {
        updateMissionCards()
        updateUIConstraints(uiState)

        rootContainer?.isSwipeOpenEnabled = !uiState.isMissions

        telemetryView?.setState(
            if (!uiState.isMissions) TelemetryState.NORMAL else TelemetryState.MINI
        )

        if (!uiState.isMap) {
            mapFullscreenSettings?.onMapMinimized()
        }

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
     * Recomputes visibility of every panel and control from one UI state. Controls need NORMAL
     * without fullscreen, and most also need an initialised product; for example connected and
     * NORMAL but fullscreen hides the left and right panels, while the top panel stays only with
     * showTopPanelOnFullscreen. It ends by refreshing mission cards, telemetry and the three
     * overlays.
     */
    open fun updateViewsVisibility(uiState: AutoflyUIState = baseUIViewModel.uiState) {
        val shouldControlsBeVisible = uiState.isNormal && !uiState.isFullscreen
        val shouldBeVisible = shouldControlsBeVisible

        val isProductInit = djiManager.isProductInit()

        // FPV interactions are allowed only outside the map state and when the camera is the
        // primary source; the subclass applies this through handleEvent.
        handleEvent(
            EventWithParam(
                Event.FPV_INTERACTIONS_ENABLE,
                !uiState.isMap && uiState.isCameraSourcePrimary
            )
        )

        // In fullscreen the top panel stays only with showTopPanelOnFullscreen; in missions it is
        // hidden regardless (below).
        val shouldShowTopPanel = !uiState.isFullscreen || uiState.screenUIState.showTopPanelOnFullscreen

        // Entering missions dismisses and forgets each popup tied to the top or right panel, since
        // both panels are hidden in that state.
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

        // Left panel: product initialised, NORMAL without fullscreen, and not in conductor focus
        // mode.
        leftPanelView?.visibleElseGone(isProductInit && shouldBeVisible && !isConductorFocusMode)
        topPanelView?.visibleElseGone(!uiState.isMissions && shouldShowTopPanel)
        rightPanelView?.visibleElseGone(isProductInit && shouldBeVisible)
        // The double-arrow icon points right while the focus/exposure panel is shown and left
        // while it is hidden.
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
        // The lens swap button additionally needs isLensSwapVisible.
        swapLensButton?.visibleElseGone(isProductInit && shouldBeVisible && uiState.isLensSwapVisible)
        closeMissionButton?.visibleElseGone(uiState.isMissions)

        // The map is hidden only in NORMAL fullscreen; its fullscreen settings show only in the
        // map state without fullscreen.
        autoflyMap?.visibleElseGone(!uiState.isNormal || !uiState.isFullscreen)
        mapFullscreenSettings?.visibleElseGone(uiState.isMap && !uiState.isFullscreen)

        openDrawerButton?.visibleElseGone(!uiState.isMissions && !uiState.isFullscreen)
        // The remote access selector needs streaming not DISABLED and is hidden in missions,
        // fullscreen and conductor focus mode.
        remoteAccessSelector?.visibleElseGone(
            streamingViewModel.currentStreamType != StreamType.DISABLED
                    && !uiState.isMissions
                    && !uiState.isFullscreen
                    && !isConductorFocusMode
        )

        // The street map overlay needs flight, the feature flag and street view turned on; any of
        // them false removes it. isStreetViewOn is compared with true, so null counts as off.
        val isStreetViewFeatureAvailable = userConfigManager.streetViewFeatureAvailable
        if (uiState.isFlying && isStreetViewFeatureAvailable && uiState.screenUIState.streetViewState.isStreetViewOn == true) {
            addStreetMap()
        } else {
            removeStreetMap()
        }

        // The megaphone panel is closed when the manager has no state, the megaphone is
        // unavailable, or fullscreen starts while it is open; otherwise it stays as the user left
        // it.
        val state = megaphoneManager.state
        if (state == null || !state.isMegaphoneAvailable || (uiState.isFullscreen && megaphoneView != null)) {
            removeMegaphoneView()
        }

        // Entering missions also closes the geofence, RC signal and comment popups.
        if (uiState.isMissions && geofencePopup != null) {
            removeGeofenceStatePopup()
        }

        if (uiState.isMissions && signalDetailsPopup != null) {
            removeRcSignalDetailsPopup()
        }

        if (uiState.isMissions && customCommentInputPopup != null) {
            removeCustomCommentInputPopup()
        }

        // Waypoint comment and mission cards are refreshed on every visibility pass because both
        // depend on whether missions is open.
        updateWaypointCommentView()
        updateMissionViews()

        missionButton?.visibleElseGone(!isConductorFocusMode)

        // The end margin switches between two dimensions for map fullscreen and the other states;
        // the params are assigned back so the new margin takes effect.
        missionButton?.apply {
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
            this@apply.layoutParams = layoutParams
        }

        // The telemetry choice and the three overlays are refreshed last, after the visibility
        // rules above.
        updateTelemetryView(uiState)
        updateSpotlightView()
        updatePoiView()
        updateConductorAutopilotView(uiState)
    }



    /**
     * the id of the close mission button,
     * the button is added and removed programmatically
     **/
    private var missionViewResizeAnimation: ResizeAnimation? = null
    /**
     * Holds the mission view's import listener while the view exists; cleared in
     * removeMissionView.
     */
    private var missionViewCallack: MissionViewFileListener? = null

    /**
     * Animates the mission view's width to 35% of the container when minimised or 50% otherwise,
     * cancelling an unfinished animation first; with no mission view (id 0) it only cancels. The
     * block given to ResizeAnimation, while still in missions, puts FPV at top start and map at
     * bottom start with the remaining width and half the height: a 2000×1200 container minimised
     * gives the mission view 700 px and FPV and map 1300×600.
     */
    internal fun resizeMissionView(isMinimised: Boolean) {
        if (baseUIViewModel.uiState.missionsViewId == 0) {
            missionViewResizeAnimation?.cancel()
            missionViewResizeAnimation = null
            return
        }
        // Failures in the lookup or animation setup are discarded without being reported.
        runCatching {
            if (missionViewResizeAnimation?.hasEnded() == false) {
                missionViewResizeAnimation?.cancel()
                missionViewResizeAnimation = null
            }
            // A missing view ends this block quietly.
            val missionView = mainContainer.getViewById(baseUIViewModel.uiState.missionsViewId) ?: return@runCatching
            missionViewResizeAnimation = ResizeAnimation(
                missionView,
                toWidth = if (isMinimised) (mainContainer.width * 0.35f).toInt() else (mainContainer.width / 2)
            ) {
                if (baseUIViewModel.uiState.isMissions()) {
                    fpvWidget?.run {
                        // relayout the fpv widget
                        val params = layoutParams as ConstraintLayout.LayoutParams
                        params.width = if (isMinimised) (mainContainer.width * 0.65f).toInt() else (mainContainer.width / 2)
                        params.height = mainContainer.height / 2
                        params.constrainedWidth = false
                        params.constrainedHeight = false
                        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        params.startToEnd = ConstraintLayout.LayoutParams.UNSET
                        params.endToStart = ConstraintLayout.LayoutParams.UNSET
                        params.endToEnd = ConstraintLayout.LayoutParams.UNSET
                        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        params.topToBottom = ConstraintLayout.LayoutParams.UNSET
                        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                        params.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                        layoutParams = params
                    }
                    autoflyMap?.run {
                        // relayout the map
                        val params = layoutParams as ConstraintLayout.LayoutParams
                        params.width = if (isMinimised) (mainContainer.width * 0.65f).toInt() else (mainContainer.width / 2)
                        params.height = mainContainer.height / 2
                        params.constrainedWidth = false
                        params.constrainedHeight = false
                        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        params.startToEnd = ConstraintLayout.LayoutParams.UNSET
                        params.endToStart = ConstraintLayout.LayoutParams.UNSET
                        params.endToEnd = ConstraintLayout.LayoutParams.UNSET
                        params.topToTop = ConstraintLayout.LayoutParams.UNSET
                        params.topToBottom = ConstraintLayout.LayoutParams.UNSET
                        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        params.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                        layoutParams = params
                    }

                    fpvWidget?.requestLayout()
                    autoflyMap?.requestLayout()
                }
            }
            missionView.startAnimation(missionViewResizeAnimation)
        }
    }

    /**
     * Adds the missions panel once, guarded by the UI manager's missionsViewId where 0 means none,
     * and registers the new id there. The panel is pinned to the top, end and bottom with 35% of
     * the container width when the mission can be minimised, 50% otherwise. A close button goes at
     * the top start with translationZ 16, and FlightTasksPanelOpened is reported.
     */
    private fun addMissionView() {
        if (baseUIViewModel.uiState.missionsViewId != 0) {
            return
        }
        runCatching {
            val context = requireContext()
            val missionsView = MissionsView(context).apply {
                // Width and height 0 are match constraint; the percent width and constraints
                // applied below give the real size.
                this.layoutParams = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(0, 0)
                this.id = View.generateViewId()
                baseUIViewModel.onMissionViewAdded(this.id)
            }
            // Inserted below the last two children in drawing order; with 20 children it goes in
            // at index 18, so the two last-added children still draw above it.
            mainContainer.addView(missionsView, mainContainer.childCount - 2)
            ConstraintSet().apply {
                this.clone(mainContainer)
                this.constrainPercentWidth(missionsView.id, if (missionStatusManager.missionStatus.canBeMinimised) 0.35f else 0.5f)
                this.connect(missionsView.id, ConstraintSet.TOP, mainContainer.id, ConstraintSet.TOP, 0)
                this.connect(missionsView.id, ConstraintSet.END, mainContainer.id, ConstraintSet.END, 0)
                this.connect(missionsView.id, ConstraintSet.BOTTOM, mainContainer.id, ConstraintSet.BOTTOM, 0)
                this.applyTo(mainContainer)
            }

            missionViewCallack =  object : MissionViewFileListener {
                override fun selectImportMission() {
                    runCatching {
                        missionImportLauncher.launch(Intent(Intent.ACTION_OPEN_DOCUMENT).apply { addCategory(Intent.CATEGORY_OPENABLE); type = "*/*" })
                    }.onFailure { showToast(R.string.error_importing_kmz_mission) }
                }
            }
            missionsView.listener = missionViewCallack

            eventsManager.provideEvent(AutoflyEvent.FlightTasksPanelOpened)

            val closeMissionImageButton = ImageView(context).apply {
                resources.getDimensionPixelSize(R.dimen.dimen_close_mission_button_size).let {
                    this.layoutParams = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(it, it)
                }
                this.id = View.generateViewId()
                closeMissionButtonId = this.id
                val outValue = TypedValue()
                // Resolves the theme's borderless selectable background so the button gets the
                // platform's standard touch feedback.
                context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
                setBackgroundResource(outValue.resourceId)
                setImageResource(R.drawable.ic_fullscreen_white_24dp)
                setTint(R.color.white)
                resources.getDimensionPixelSize(R.dimen.medium_padding).let { setPadding(it, it, it, it) }
            }
            mainContainer.addView(closeMissionImageButton)
            ConstraintSet().apply {
                this.clone(mainContainer)
                this.setTranslationZ(closeMissionImageButton.id, 16f)
                this.connect(closeMissionImageButton.id, ConstraintSet.TOP, mainContainer.id, ConstraintSet.TOP, 0)
                this.connect(closeMissionImageButton.id, ConstraintSet.START, mainContainer.id, ConstraintSet.START, 0)
                this.applyTo(mainContainer)
            }
            closeMissionImageButton.setOnClickListener {
                baseUIViewModel.onMissionClose()
            }
        }
    }

    /**
     * Returns early when the UI manager holds no mission view id. The listener is dropped, the
     * mission view and close button are removed inside runCatching, and the UI manager is told the
     * view is gone; closeMissionButtonId is cleared and FlightTasksPanelClosed reported even if
     * removal threw.
     */
    private fun removeMissionView() {
        if (baseUIViewModel.uiState.missionsViewId == 0) {
            return
        }
        missionViewCallack = null
        runCatching {
            if (baseUIViewModel.uiState.missionsViewId != 0) {
                mainContainer.removeView(mainContainer.getViewById(baseUIViewModel.uiState.missionsViewId))
            }
            closeMissionButton?.gone()
            baseUIViewModel.onMissionViewRemoved()
            if (closeMissionButtonId != null) {
                closeMissionButton?.let(mainContainer::removeView)
            }
        }
        closeMissionButtonId = null
        eventsManager.provideEvent(AutoflyEvent.FlightTasksPanelClosed)
    }

    /**
     * Closes the missions panel only when the mission config asks for auto-close on start and the
     * panel is open; called on flight path start and, once per start, from
     * onMissionStartedChanged.
     */
    internal fun returnToVideoFeedOnStart() {
        if (missionConfigManager.missionConfig.isAutoCloseMissionViewOnStart && baseUIViewModel.isStateMissions()) {
            baseUIViewModel.onMissionClose()
        }
    }



    // Rearranges the FPV widget, map and telemetry views for the given UI state.
    private fun updateUIConstraints(uiState: AutoflyUIState) {
        // Each branch runs inside runCatching, so an exception stops the rest of that branch
        // without a report. The layoutParams casts are evaluated only for views that are present,
        // because a ?. assignment skips its right-hand side when the receiver is null.
        runCatching {
            when (uiState.state) {
                // Missions: FPV on the top half and map on the bottom half at the container's
                // start, each half the height and half the width, or 65% when the mission can be
                // minimised and reduced width is requested; telemetry is pinned over the FPV
                // widget at z 2 above both. A 2000×1200 container without reduction gives each
                // 1000×600.
                UIState.MISSIONS -> {
                    addMissionView()
                    addBatteryView()

                    // FPV_SET_Z_ON_TOP_ORDER is false here and in NORMAL and true only in map
                    // fullscreen, where the shrunken FPV widget lies over the map.
                    handleEvent(EventWithParam(Event.FPV_SET_Z_ON_TOP_ORDER, false))
                    fpvWidget?.let { ViewCompat.setTranslationZ(it, 0f) }
                    autoflyMap?.let { ViewCompat.setTranslationZ(it, 0f) }
                    telemetryView?.let { ViewCompat.setTranslationZ(it, 2f) }
                    djiTelemetryView?.let { ViewCompat.setTranslationZ(it, 2f) }

                    telemetryView?.layoutParams = (telemetryView?.layoutParams as ConstraintLayout.LayoutParams).apply {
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
                        // In missions djiTelemetryView gets the mini height; the other states
                        // restore WRAP_CONTENT.
                        this.height = resources.getDimensionPixelSize(R.dimen.dji_telemetry_widget_height_mini)
                    }

                    val reduceWidth = missionStatusManager.missionStatus.let {
                        it.canBeMinimised
                                && baseUIViewModel.uiState.screenUIState.reduceMissionViewWidthWhenExecuting
                    }
                    fpvWidget?.layoutParams = (fpvWidget?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        width = if (!reduceWidth) mainContainer.width / 2 else (mainContainer.width * 0.65f).toInt()
                        height =  mainContainer.height / 2
                        constrainedWidth = false
                        constrainedHeight = false
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        startToEnd = ConstraintLayout.LayoutParams.UNSET
                        endToStart = ConstraintLayout.LayoutParams.UNSET
                        endToEnd = ConstraintLayout.LayoutParams.UNSET
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        topToBottom = ConstraintLayout.LayoutParams.UNSET
                        bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                        bottomToTop = ConstraintLayout.LayoutParams.UNSET
                    }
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

                    if (uiState.prevState == UIState.MAP_FULLSCREEN) {
                        eventsManager.provideEvent(AutoflyEvent.MapFullscreenExited)
                    }
                }

                // Map fullscreen: the map fills the container at z 0 and the FPV widget shrinks to
                // fixed dimensions at the bottom start, drawn above it at z 5, with telemetry at z
                // 6 pinned to the container. Mission and battery views are removed and
                // MapFullscreenEntered is reported.
                UIState.MAP_FULLSCREEN -> {
                    missionViewResizeAnimation?.cancel()
                    missionViewResizeAnimation = null
                    removeMissionView()
                    removeBatteryView()

                    handleEvent(EventWithParam(Event.FPV_SET_Z_ON_TOP_ORDER, true))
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

                    eventsManager.provideEvent(AutoflyEvent.MapFullscreenEntered)
                }
                // Normal: the FPV widget fills the container below topPanel at z 0, and the map is
                // a fixed-size inset at the bottom start drawn above it at z 5. Leaving map
                // fullscreen for this state reports MapFullscreenExited, as the missions branch
                // does.
                UIState.NORMAL -> {
                    missionViewResizeAnimation?.cancel()
                    missionViewResizeAnimation = null
                    removeMissionView()
                    removeBatteryView()

                    handleEvent(EventWithParam(Event.FPV_SET_Z_ON_TOP_ORDER, false))
                    fpvWidget?.let { ViewCompat.setTranslationZ(it, 0f) }
                    autoflyMap?.let { ViewCompat.setTranslationZ(it, 5f) }
                    telemetryView?.let { ViewCompat.setTranslationZ(it, 2f) }
                    djiTelemetryView?.let { ViewCompat.setTranslationZ(it, 2f) }

                    telemetryView?.layoutParams = (telemetryView?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        this.bottomToBottom =  ConstraintLayout.LayoutParams.PARENT_ID
                        this.endToEnd =  ConstraintLayout.LayoutParams.PARENT_ID
                        this.startToStart =  ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    djiTelemetryView?.layoutParams = (djiTelemetryView?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        this.bottomToBottom =  ConstraintLayout.LayoutParams.PARENT_ID
                        this.endToEnd =  ConstraintLayout.LayoutParams.PARENT_ID
                        this.startToStart =  ConstraintLayout.LayoutParams.PARENT_ID
                        this.height =  ConstraintLayout.LayoutParams.WRAP_CONTENT
                    }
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
                        // Tying the top to the bottom of topPanel keeps the video below the top
                        // bar instead of under it.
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
     * Pushes the turbine config to the start card and labels the blade as turbine name and config
     * title joined by a hyphen, e.g. T7 and A give T7-A; if either part is empty the label is
     * null. Does nothing without a start card.
     */
    internal fun updateTurbineConfig(config: TurbineInspectionConfig) {
        missionConfirmStartCard?.setTurbineConfig(config)
        missionConfirmStartCard?.setTurbineConfigVisibility(missionUIManager.uiState.isTurbineInspectionConfigAllowedForSI)

        missionConfirmStartCard?.setBladeInfo(
            missionUIManager.uiState.flightPathState.selectedFlightPath?.turbineName.orEmpty().let { turbineName ->
                turbineConfigManager.config.getTitle().orEmpty().let {
                    if (turbineName.isNotEmpty() && it.isNotEmpty()) "$turbineName-$it"
                    else null
                }
            }
        )
    }


    // MISSION START CONFIRMATION

    // Ids of views which are added to main ClConstraintLayout (mainContainer) dinamically


    private var confirmMissionCallback: MissionCardCallback? = null
    private var confirmTurbineConfigCallback: TurbineConfigCallback? = null

    private var missionExecutingCardCallback: MissionExecutingCardCallback? = null

    /**
     * Adds the start card once, never in autostart, at z 64 against the bottom with its end at the
     * right take-off panel's start. Its callbacks are kept in fields while the card exists.
     * updateTurbineConfig runs afterwards even when no card was added, where its calls find no
     * card.
     */
    private fun addConfirmMissionStartCard() {
        if (isAutostart || missionConfirmStartCardId != null) return // we ignore confirm mission card in favor of autostart
        runCatching {
            MissionStartCard(requireContext()).also { confirmCard ->
                confirmCard.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintSet.WRAP_CONTENT,
                    ConstraintSet.WRAP_CONTENT
                )
                confirmCard.id = View.generateViewId()
                missionConfirmStartCardId = confirmCard.id // remember id which is dynamically generated
                mainContainer.addView(confirmCard)
                val constraintSet = ConstraintSet().apply {
                    clone(mainContainer)
                    setTranslationZ(confirmCard.id, 64f)
                    connect(
                        confirmCard.id,
                        ConstraintSet.END,
                        rightTakeOffPanel?.id ?: mainContainer.id,
                        ConstraintSet.START
                    )
                    connect(
                        confirmCard.id,
                        ConstraintSet.BOTTOM,
                        mainContainer.id,
                        ConstraintSet.BOTTOM
                    )
                    applyTo(mainContainer)
                }
                val missionCallback = object : MissionCardCallback {
                    // A mission chosen through origin selection is started first; failing that, a
                    // selected flight path not already in progress is started; with neither,
                    // confirming does nothing.
                    override fun onConfirm() {
                        if (missionStatusManager.originSelectedMission != null) {
                            missionsViewModel.onStartMissionConfirmed()
                        } else if (flightPathManager.state.selectedFlightPath != null && !flightPathManager.state.inProgress) {
                            flightPathManager.startFlightPath()
                        }
                    }

                    override fun onInteraction() {
                        missionUIManager.handleMissionConfirmUserInteraction()
                    }

                    override fun onCancel() {
                        missionUIManager.handleCancelMissionConfirmEvent()
                    }

                    override fun onFavoriteMissionSelected(id: String) {
                        handleMissionClick(id)
                    }

                    override fun onOpenMissionView() {
                        openMissionView()
                    }
                }
                // The callbacks are held in fields for as long as the card exists and cleared when
                // it is removed.
                confirmMissionCallback = missionCallback

                val turbineCallback = object : TurbineConfigCallback {
                    override fun onConfigChange(config: TurbineInspectionConfig) {
                        turbineConfigManager.onConfigChanged(config)
                    }
                }
                confirmTurbineConfigCallback = turbineCallback

                confirmCard.setCallback(missionCallback)
                confirmCard.setTurbineCallback(turbineCallback)
                confirmCard.setMission(
                    missionStatusManager.missionStatus.selectedMission,
                    missionStatusManager.selectedTemplate?.thumbnailUrl
                )
                confirmCard.setIsMetric(telemetryViewModel.isMetricSystem())
                confirmCard.setTurbineConfig(turbineConfigManager.config)
                confirmCard.setTurbineConfigVisibility(missionUIManager.uiState.isTurbineInspectionConfigAllowedForSI)
                confirmCard.setFavoriteMissions(missionsViewModel.favoriteSIMissions)
            }
        }
        updateTurbineConfig(turbineConfigManager.config)
    }

    private fun removeConfirmMissionStartCard() {
        if (missionConfirmStartCardId == null) return
        runCatching {
            confirmMissionCallback = null
            confirmTurbineConfigCallback = null
            missionConfirmStartCard?.let {
                mainContainer.removeView(it)
            }
        }
        missionConfirmStartCardId = null
    }

    /**
     * Adds the executing card once, never in autostart, at the same place and z as the start card;
     * updateMissionCards removes one before adding the other, so they do not overlap.
     */
    private fun addExecutingMissionCard() {
        if (isAutostart || missionExecutingCardId != null) return
        runCatching {
            MissionExecutingCard(requireContext()).also { executingCard ->
                executingCard.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintSet.WRAP_CONTENT,
                    ConstraintSet.WRAP_CONTENT
                )
                executingCard.id = View.generateViewId()
                missionExecutingCardId = executingCard.id
                mainContainer.addView(executingCard)
                val constraintSet = ConstraintSet().apply {
                    clone(mainContainer)
                    setTranslationZ(executingCard.id, 64f)
                    connect(
                        executingCard.id,
                        ConstraintSet.END,
                        rightTakeOffPanel?.id ?: mainContainer.id,
                        ConstraintSet.START
                    )
                    connect(
                        executingCard.id,
                        ConstraintSet.BOTTOM,
                        mainContainer.id,
                        ConstraintSet.BOTTOM
                    )
                    applyTo(mainContainer)
                }
                val callback = object : MissionExecutingCardCallback {
                    override fun onClick(event: MissionExecutingCardEvent) {
                        when (event) {
                            MissionExecutingCardEvent.PAUSE_RESUME_CLICK -> missionsViewModel.pauseOrResumeMission()
                            MissionExecutingCardEvent.STOP_CLICK -> missionUIManager.handleShowMissionStopConfirm()
                            // A confirmed stop hides the confirmation and the executing view
                            // before asking the missions manager to stop.
                            MissionExecutingCardEvent.STOP_CONFIRMED -> {
                                missionUIManager.handleCancelMissionStopConfirmEvent()
                                missionUIManager.handleHideMissionExecutingView()
                                missionsViewModel.stopMission()
                            }

                            // CLOSE hides the executing view without calling stopMission.
                            MissionExecutingCardEvent.CLOSE -> {
                                missionUIManager.handleHideMissionExecutingView()
                            }

                            MissionExecutingCardEvent.OPEN_MISSION_VIEW -> {
                                openMissionView()
                            }
                        }
                    }
                }
                missionExecutingCardCallback = callback
                executingCard.callback = callback
                executingCard.updateState(
                    missionStatusManager.missionStatus,
                    missionUIManager.uiState
                )
            }
        }
    }

    private fun removeExecutingMissionCard() {
        if (missionExecutingCardId == null) return
        runCatching {
            missionExecutingCardCallback = null
            missionExecutingCard?.let {
                mainContainer.removeView(it)
            }
        }
        missionExecutingCardId = null
    }

    // SYNC

    /**
     * Adds upload sync view dynamically to main container
     *
     * Since sync view is a Compose Views block,
     * ensure that sync view can be correctly added and removed by handling `syncViewId`
     * and sync view instance itself
     *
     */
    fun addSyncView() {
        // Needs a sync reducer, which exists only with a media manager. The overlay sits at z 32
        // with its end half padding before the right take-off panel and its top a quarter padding
        // below the remote access selector. Its content starts from an empty SyncUiState, and
        // cancel reports MediaSyncCanceled with the session id and stage name before cancelling
        // the reducer.
        if (syncViewId != null) return
        val syncReducer = syncReducer ?: return
        runCatching {
            ComposeView(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintSet.WRAP_CONTENT,
                    ConstraintSet.WRAP_CONTENT
                )
                id = View.generateViewId()
                syncViewId = id
                // DisposeOnDetachedFromWindow ends the composition when the view is removed from
                // mainContainer, which also stops its state collection.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)

                setContent {
                    val syncState = syncReducer.state.collectAsState(SyncUiState())
                    AppTheme {
                        UploadSyncOverlay(
                            state = syncState.value,
                            onCancel = {
                                val stage = syncState.value.stage
                                eventsManager.provideEvent(
                                    AutoflyEvent.MediaSyncCanceled(
                                        baseMediaManager?.syncSessionId,
                                        stage?.analyticsName,
                                    )
                                )
                                syncReducer.cancel()
                            },
                        )
                    }
                }

                mainContainer.addView(this)
                ConstraintSet().apply {
                    clone(mainContainer)
                    setTranslationZ(id, 32f)
                    connect(
                        id,
                        ConstraintSet.END,
                        rightTakeOffPanel!!.id,
                        ConstraintSet.START,
                        resources.getDimensionPixelSize(R.dimen.half_padding)
                    )
                    connect(
                        id,
                        ConstraintSet.TOP,
                        remoteAccessSelector!!.id,
                        ConstraintSet.BOTTOM,
                        resources.getDimensionPixelSize(R.dimen.quarter_padding)
                    )
                }.applyTo(mainContainer)
            }
        }
    }

    fun removeSyncView() {
        if (syncViewId == null) return
        runCatching {
            syncView?.also {
                mainContainer.removeView(it)
            }
        }
        syncViewId = null
    }

    // CLOSEBLE VIEWS

    /**
     * Adds battery view to the main container
     */
    private fun addBatteryView() {
        // Added only in the missions state, at the FPV widget's top end with default padding. It
        // is seeded from the telemetry view model's current state: a percentage is converted with
        // toInt and shown, while none hides the view until batteryPercentage emits.
        if (batteryViewId != null) return
        runCatching {
            TelemetryBatteryView(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintSet.WRAP_CONTENT,
                    ConstraintSet.WRAP_CONTENT
                )
                id = View.generateViewId()
                batteryViewId = id
                mainContainer.addView(this)
                ConstraintSet().apply {
                    clone(mainContainer)
                    connect(
                        id,
                        ConstraintSet.END,
                        fpvWidget?.id ?: mainContainer.id,
                        ConstraintSet.END,
                        resources.getDimensionPixelSize(R.dimen.default_padding)
                    )
                    connect(
                        id,
                        ConstraintSet.TOP,
                        fpvWidget?.id ?: mainContainer.id,
                        ConstraintSet.TOP,
                        resources.getDimensionPixelSize(R.dimen.default_padding)
                    )
                }.applyTo(mainContainer)

                telemetryViewModel.state.batteryPercentage?.let { batteryLevel ->
                    this.setBatteryPercentage(batteryLevel.toInt())
                    this.visible()
                } ?: run {
                    this.gone()
                }
            }
        }
    }

    private fun removeBatteryView() {
        if (batteryViewId == null) return
        runCatching {
            batteryView?.also {
                mainContainer.removeView(it)
            }
        }
        batteryViewId = null
    }


    //region RC-LTE SIGNAL POPUP

    private var rcLteViewCallback: RcLteSignalPopupViewCallback? = null
    internal var rcSignalDetailsView: RcLteSignalDetailsView? = null

    /**
     * Opens a popup under the RC signal widget. The content is measured with UNSPECIFIED specs
     * first so its natural size is known to popupOffsetByPosition. The popup's dismiss lambda
     * clears all three references, so rcSignalDetailsView is non-null, and fed by the LTE
     * collector, only while the popup is open. Its LTE switch sets OSU_LTE when enabled and OSU
     * otherwise.
     */
    private fun showRcSignalDetailsPopup() {
        val view: View = topPanelView?.binding?.rcSignalWidget ?: return

        val binding = view.inflater()?.let { PopupRcSignalDetailsBinding.inflate(it) } ?: return

        val window = binding.popup {
            rcLteViewCallback = null
            rcSignalDetailsView = null
            signalDetailsPopup = null
        }
        signalDetailsPopup = window

        // measure
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        binding.root.measure(measureSpec, measureSpec)

        // update
        rcSignalDetailsView = binding.detailsView
        binding.detailsView.setRcState(djiManager.rcSignal)
        binding.detailsView.setLteState(lteManager?.state)
        rcLteViewCallback = object : RcLteSignalPopupViewCallback {
            override fun setLteEnable(enable: Boolean) {
                lteManager?.setConnectionType(if (enable) DroneRcConnectionType.OSU_LTE else DroneRcConnectionType.OSU)
            }
        }
        binding.detailsView.setCallback(rcLteViewCallback)

        // show
        val offset = CommonPopups.popupOffsetByPosition(
            binding.root.measuredWidth,
            binding.root.measuredHeight,
            view,
            0,
            0,
        )
        window.showAsDropDown(view, offset.first, offset.second)

    }

    /**
     * Clears the same three references as the popup's dismiss lambda, so either path leaves them
     * null.
     */
    private fun removeRcSignalDetailsPopup() {
        signalDetailsPopup?.dismiss()
        signalDetailsPopup = null
        rcLteViewCallback = null
        rcSignalDetailsView = null
    }

    //endregion

    //region CHAT POPUP

    private var customCommentCallback: CustomCommentInputViewListener? = null
    internal var customCommentInputView: CustomCommentInputView? = null

    /**
     * Reports ChatOpened before inflating, so the event fires even when no inflater is found. The
     * parent is the left panel, then the drawer button, then the main container. The popup opens
     * beside the drawer button: x is its x plus its width plus default padding, e.g. 20 + 48 + 16
     * = 84, y its y, and 200 for each when no button is found. Each edit goes to the comment
     * manager; Done dismisses.
     */
    internal fun showCustomCommentInputPopup() {
        val parent: ViewGroup = leftPanelView ?: openDrawerButton ?: mainContainer
        eventsManager.provideEvent(AutoflyEvent.ChatOpened)

        val binding = parent.inflater()?.let { PopupCustomCommentInputBinding.inflate(it) } ?: return

        val popupWindow = binding.popup(false) {
            customCommentCallback = null
            customCommentInputView = null
            customCommentInputPopup = null
        }
        customCommentInputPopup = popupWindow

        // measure
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        binding.root.measure(measureSpec, measureSpec)

        // update
        customCommentInputView = binding.customCommentInputView
        customCommentCallback = object : CustomCommentInputViewListener {
            override fun onMessageChange(message: String) {
                customCommentManager.onCommentChanged(message)
            }

            override fun onDoneClick() {
                popupWindow.dismiss()
            }
        }
        binding.customCommentInputView.listener = customCommentCallback
        // The input is seeded with the current comment and history; later history changes reach it
        // through onCommentsHistoryChanged while the popup is open.
        binding.customCommentInputView.setInitComment(customCommentManager.customComment)
        binding.customCommentInputView.setInitHistory(customCommentManager.commentsHistory)

        // show
        popupWindow.showAtLocation(
            parent,
            Gravity.NO_GRAVITY,
            openDrawerButton?.let {
                it.x.toInt() + (openDrawerButton?.width
                    ?: 0) + resources.getDimensionPixelSize(R.dimen.default_padding)
            } ?: 200,
            openDrawerButton?.y?.toInt() ?: 200,
        )
    }

    /**
     * Clears the same references as the popup's dismiss lambda, so either path leaves them null.
     */
    private fun removeCustomCommentInputPopup() {
        customCommentInputPopup?.dismiss()
        customCommentInputPopup = null
        customCommentCallback = null
        customCommentInputView = null
    }

    //endregion

    //region CONTINUE TASK POPUP

    private var continueTaskCallback: ContinueTaskViewListener? = null
    private var continueTaskView: ContinueTaskView? = null
    private var continueTaskPopup: PopupWindow? = null

    /**
     * One popup at a time, guarded by continueTaskView. With a left panel it drops down from the
     * panel, otherwise it is centred on the main container. Whatever status is chosen, the popup
     * is dismissed afterwards, and the dismiss lambda tells the suggestion manager the dialog was
     * dismissed.
     */
    internal fun showContinueTaskPopup(state: ContinueTaskSuggestion) {
        if (continueTaskView != null) return
        val parent: ViewGroup
        var isCenterPosition: Boolean
        if (leftPanelView != null) {
            parent = leftPanelView!!
            isCenterPosition = false
        } else {
            parent = mainContainer
            isCenterPosition = true
        }
        val binding = parent.inflater()?.let { PopupContinueTaskBinding.inflate(it) } ?: return

        val popupWindow = binding.popup(false) {
            continueTaskCallback = null
            continueTaskView = null
            continueTaskPopup = null

            continueTaskSuggestionManager.onSuggestedDialogDismissed()
        }
        continueTaskPopup = popupWindow

        // measure
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        binding.root.measure(measureSpec, measureSpec)

        // update
        continueTaskView = binding.continueTaskView
        continueTaskCallback = object : ContinueTaskViewListener {
            override fun onStatusSelected(task: FlightTaskLite, status: UserTaskStatus) {
                // IN_PROGRESS continues the task only for manual flight requests; any other type
                // shows error_happened, yet the action still counts as performed. COMPLETED and
                // FAILED update the task status; other statuses only dismiss.
                when (status) {
                    UserTaskStatus.IN_PROGRESS -> {
                        if (task.type == TaskType.FLIGHT_REQUEST_MANUAL) {
                            lifecycleScope.launch {
                                selectContinueTask(task)
                            }
                        } else {
                            showToast(R.string.error_happened)
                        }
                        continueTaskSuggestionManager.onSuggestedDialogActionPerformed()
                    }

                    UserTaskStatus.COMPLETED,
                    UserTaskStatus.FAILED,
                        -> {
                        flightTasksManager.changeTaskStatus(
                            taskId = task.id,
                            newStatus = status,
                        )
                        continueTaskSuggestionManager.onSuggestedDialogActionPerformed()
                    }

                    else -> {
                        // skip
                    }
                }
                popupWindow.dismiss()
            }

            override fun onDismiss() {
                popupWindow.dismiss()
            }
        }
        binding.continueTaskView.listener = continueTaskCallback
        binding.continueTaskView.setState(state)

        // show
        if (isCenterPosition) {
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0)
        } else {
            val offset = CommonPopups.popupOffsetByPosition(
                binding.root.measuredWidth,
                binding.root.measuredHeight,
                parent,
                0,
                0,
            )
            popupWindow.showAsDropDown(parent, offset.first, offset.second)
        }
    }

    /**
     * Dismisses the popup and clears the references so that showContinueTaskPopup accepts a new popup.
     */
    private fun removeContinueTaskPopup() {
        continueTaskPopup?.dismiss()
        continueTaskPopup = null
        continueTaskCallback = null
        continueTaskView = null
    }

    //endregion

    //region WAYPOINT COMMENT


    private fun updateWaypointCommentView() {
        // Shows the target waypoint's message outside the missions state, and removes it when
        // there is no message or the missions panel is open.
        if (missionUIManager.uiState.targetWaypointMessage == null) {
            removeWaypointCommentView()
            return
        }
        if (baseUIViewModel.uiState.isMissions) {
            removeWaypointCommentView()
        } else {
            addWaypointCommentView()
        }
    }

    /**
     * An existing view only gets the new comment, index and colour. A new one sits above the
     * telemetry view (or djiTelemetryView), as wide as it plus 20%, e.g. 500 + 100 = 600 px; with
     * neither present the width is 0 and it spans the container. Its z is one above the higher of
     * the FPV widget and map, e.g. FPV 0 and map 5 give 6, so it draws over both.
     */
    private fun addWaypointCommentView() {
        if (waypointCommentViewId != null) {
            waypointCommentView?.setComment(
                comment = missionUIManager.uiState.targetWaypointMessage,
                waypointIndex = missionUIManager.uiState.targetExecutingIndex,
                backgroundColor = missionUIManager.uiState.targetWaypointColor,
            )
            return
        }

        runCatching {
            val contextNonNull = requireContext()

            val v = WaypointCommentView(contextNonNull)
            val viewDrone: View? = telemetryView ?: djiTelemetryView
            val width = viewDrone?.width?.run { this + (this * 0.2).toInt() } ?: 0
            v.layoutParams = ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            v.id = View.generateViewId()
            waypointCommentViewId = v.id
            mainContainer.addView(v)

            // prepare
            val droneWidget = fpvWidget
            val elevation = max(droneWidget?.translationZ ?: 2f, autoflyMap?.translationZ ?: 2f)

            val itemId = viewDrone?.id ?: mainContainer.id
            val itemSide = viewDrone?.id ?: mainContainer.id
            val set = ConstraintSet()
            set.clone(mainContainer)
            set.setTranslationZ(v.id, elevation + 1)
            set.connect(
                v.id, ConstraintSet.START,
                itemId, ConstraintSet.START
            )
            set.connect(
                v.id, ConstraintSet.END,
                itemSide, ConstraintSet.END
            )
            // The bottom is tied to the telemetry view's top with half padding, so the comment
            // sits just above the telemetry readouts.
            set.connect(
                v.id, ConstraintSet.BOTTOM,
                itemId, ConstraintSet.TOP,
                v.resources.getDimensionPixelSize(R.dimen.half_padding)
            )
            set.applyTo(mainContainer)

            val comment = missionUIManager.uiState.targetWaypointMessage
            val color = missionUIManager.uiState.targetWaypointColor
            v.setComment(comment, missionUIManager.uiState.targetExecutingIndex, color)
        }
    }

    private fun removeWaypointCommentView() {
        if (waypointCommentViewId == null) return
        runCatching {
            waypointCommentView?.let { mainContainer.removeView(it) }
        }
        waypointCommentViewId = null
    }

    //endregion

    private var geofenceStatusBinding: PopupGeofenceStatusBinding? = null
    private var megaphoneCallback: MegaphoneViewCallback? = null

    // Returns from the "all files access" settings screen

    private fun addMegaphoneView() {
        // Opens only when no panel is open and the manager's contract is available. The panel
        // takes 35% of the container width over the full height at the start, at z 32. The manager
        // is told through onViewOpened, and the view is seeded with the current state, or a
        // default MegaphoneState when there is none, and the recent files.
        if (megaphoneViewId != null || !megaphoneManager.isContractAvailable) {
            return
        }

        runCatching {
            val megaphoneView = MegaphoneView(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(0, 0)
                id = View.generateViewId()
            }.also {
                megaphoneViewId = it.id
                mainContainer.addView(it)
            }

            ConstraintSet().apply {
                clone(mainContainer)

                constrainPercentWidth(megaphoneView.id, 0.35f)
                setTranslationZ(megaphoneView.id, 32f)

                connect(megaphoneView.id, ConstraintSet.START, mainContainer.id, ConstraintSet.START)
                connect(megaphoneView.id, ConstraintSet.BOTTOM, mainContainer.id, ConstraintSet.BOTTOM)
                connect(megaphoneView.id, ConstraintSet.TOP, mainContainer.id, ConstraintSet.TOP)
            }.applyTo(mainContainer)

            // The callback object is stored in megaphoneCallback and set on the view;
            // removeMegaphoneView drops the field.
            megaphoneCallback = object : MegaphoneViewCallback {
                override fun onClose() {
                    removeMegaphoneView()
                }

                override fun onVolumeChanged(volume: Int) {
                    // Volume failures are discarded; the other suspending callbacks below turn a
                    // failure into a toast of its message, empty when the exception has none.
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                        megaphoneManager.setVolume(volume)
                    }
                }

                override fun onPlayModeChanged(newMode: MegaphonePlayMode) {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        megaphoneManager.setPlayMode(newMode)
                    }
                }

                override fun onWorkModeClick(newMode: MegaphoneWorkMode) {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        megaphoneManager.setWorkMode(newMode)
                    }
                }

                override fun onPlayStopClick(isStartPlay: Boolean) {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        handlePlayStopClick(isStartPlay)
                    }
                }

                override fun onRecordClick(isStartRecording: Boolean) {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        this@BaseAutoflyFragment.onRecordClick(isStartRecording)
                    }
                }

                override fun onAutoPlayChanged(isAutoPlay: Boolean) {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        handleAutoPlayChanged(isAutoPlay)
                    }
                }

                override fun onTtsSubmit(text: String) {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        this@BaseAutoflyFragment.onTtsSubmit(text)
                    }
                }

                override fun onSelectFileClick() {
                    // From API level R without all-files access, that permission's settings screen
                    // opens first and storagePermissionsLauncher opens the picker once the user
                    // returns with access; otherwise the picker opens directly. A launch failure
                    // in either path shows error_importing_file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                        runCatching {
                            val intent = Intent(
                                Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                Uri.parse("package:${megaphoneView.context?.packageName}")
                            )
                            storagePermissionsLauncher.launch(intent)
                        }.onFailure {
                            showToast(R.string.error_importing_file)
                        }
                    } else {
                        runCatching {
                            megaphoneAudioSelectLauncher.launch(megaphoneFileSelectIntent)
                        }.onFailure {
                            showToast(R.string.error_importing_file)
                        }
                    }
                }

                override fun uploadFile(fileName: String) {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        this@BaseAutoflyFragment.uploadFile(fileName)
                    }
                }

                override fun stopFileUpload() {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        this@BaseAutoflyFragment.stopFileUpload()
                    }
                }

                override fun showError(error: String) {
                    showToast(error)
                }

                // Renaming and deleting recent files are plain calls made directly on the manager,
                // without a coroutine.
                override fun deleteRecentFile(fileName: String) {
                    megaphoneManager.deleteRecentFile(fileName)
                }

                override fun renameRecentFile(fileName: String, newName: String) {
                    megaphoneManager.renameRecentFile(fileName, newName)
                }
            }.also { megaphoneView.callback = it }

            megaphoneManager.onViewOpened()
            megaphoneView.state = (megaphoneManager.state ?: MegaphoneState())
            megaphoneView.recentFiles = megaphoneManager.recentFilesFlow.value
        }
    }

    /**
     * Pairs with onViewOpened: onViewClosed is called only when a panel was open.
     */
    private fun removeMegaphoneView() {
        if (megaphoneViewId == null) {
            return
        }
        megaphoneCallback = null
        megaphoneView?.let { mainContainer.removeView(it) }
        megaphoneViewId = null

        megaphoneManager.onViewClosed()
    }

    /**
     * Acts as a toggle: with the popup already open, or no geofence view, it closes any popup and
     * returns. Otherwise it keeps the binding so updateGeofencePopupStatus can refresh the labels
     * while it is open, fills them from the current states, and drops the popup under the geofence
     * view with x offset -popupWidth/2 + anchorWidth/2, e.g. -150 + 30 = -120 for a 300 px popup
     * and 60 px anchor, and y offset 8.
     */
    private fun showGeofenceStatePopup() {
        if (topPanelView?.binding?.geofenceStateView == null || geofencePopup != null) {
            removeGeofenceStatePopup()
            return
        }
        topPanelView?.binding?.geofenceStateView?.let { view ->
            view.inflater()?.let { inflater ->
                PopupGeofenceStatusBinding.inflate(inflater).apply {
                    geofenceStatusBinding = this

                    popup(false) {
                        geofenceStatusBinding = null
                        geofencePopup = null
                    }.also { geofencePopup = it }.apply {
                        root.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                0,
                                View.MeasureSpec.UNSPECIFIED
                            ),
                            View.MeasureSpec.makeMeasureSpec(
                                0,
                                View.MeasureSpec.UNSPECIFIED
                            )
                        )

                        updateGeofencePopupStatus(
                            geofenceState = geofenceManager?.status ?: GeofencingStatus.NotPresent,
                            dynamicGeofenceState = dynamicGeofenceManager.stateFlow.value,
                        )

                        val offset = CommonPopups.popupOffsetByPosition(
                            popupWidth = root.measuredWidth,
                            popupHeight = root.measuredHeight,
                            anchor = view,
                            xOffset = -root.measuredWidth / 2 + view.width / 2,
                            yOffset = 8,
                        )

                        showAsDropDown(view, offset.first, offset.second)
                    }
                }
            }
        }
    }

    /**
     * Clears both references along with the dismiss, so the toggle in showGeofenceStatePopup sees
     * it closed.
     */
    private fun removeGeofenceStatePopup() {
        geofencePopup?.dismiss()
        geofenceStatusBinding = null
        geofencePopup = null
    }





    // Keeps the street map frame in sync with the FPV widget's layout

    internal fun updateGeofencePopupStatus(
        geofenceState: GeofencingStatus?,
        dynamicGeofenceState: AutoflyDynamicGeofenceState
    ) {
        // Updates the top panel geofence indicator and, while the popup is open, its labels. The
        // indicator shows when a geofence is present or the dynamic geofence is on, and takes its
        // active form for Allowed, Violation or Warning or with dynamic on; any other present
        // status shows it inactive.
        topPanelView?.binding?.geofenceStateView?.let {
            it.visibleElseGone(geofenceState != GeofencingStatus.NotPresent || dynamicGeofenceState.isEnabled)
        }
        topPanelView?.binding?.geofenceStateView?.updateState(
            geofenceState is GeofencingStatus.Allowed ||
                    geofenceState is GeofencingStatus.Violation ||
                    geofenceState is GeofencingStatus.Warning || dynamicGeofenceState.isEnabled
        )
        // A null status, or one with no visible name, leaves the label text null, and its colour
        // falls back to white.
        geofenceStatusBinding?.geofenceStatusLabel?.text = geofenceState?.visibleNameRes()?.let { context?.getString(it) }
        geofenceStatusBinding?.geofenceStatusLabel?.textColor(geofenceState?.colorRes() ?: R.color.white)

        geofenceStatusBinding?.dynamicGeofenceStatusLabel?.text =
            if (dynamicGeofenceState.isEnabled) {
                context?.getString(R.string.lrf_enable)
            } else {
                context?.getString(R.string.disabled)
            }
        geofenceStatusBinding?.dynamicGeofenceStatusLabel?.textColor(
            if (dynamicGeofenceState.isEnabled) R.color.autofly_green else R.color.white
        )

        geofenceStatusBinding?.dynamicGeofenceMinHeightLabel?.textColor(
            if (dynamicGeofenceState.isEnabled) R.color.autofly_green else R.color.white
        )

        // toInt drops any fraction before formatting, e.g. 30.7 becomes 30, and
        // metricCheckFormatted gets the metric flag.
        geofenceStatusBinding?.dynamicGeofenceMinHeightLabel?.text =
            dynamicGeofenceState.minHeight.toInt().metricCheckFormatted(telemetryViewModel.isMetricSystem())
    }

    /**
     * Adds the street map at index 2, early in drawing order, so views added later draw above it,
     * pinned to all four sides of the FPV widget and made non-clickable and non-focusable.
     * updateStreetMapFrameSize sets its size, and the layout listener on the FPV widget keeps it
     * in step with size changes.
     */
    private fun addStreetMap() {
        if (streetMapViewId != null) return

        runCatching {
            val fpvView = fpvWidget ?: return@runCatching

            val streetMapView = AutoflyStreetMap(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                )
                id = View.generateViewId()
                isClickable = false
                isFocusable = false
                isFocusableInTouchMode = false
                (this as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }.also {
                streetMapViewId = it.id
                mainContainer.addView(it, 2)
            }

            ConstraintSet().run {
                clone(mainContainer)
                connect(streetMapView.id, ConstraintSet.START, fpvView.id, ConstraintSet.START)
                connect(streetMapView.id, ConstraintSet.END, fpvView.id, ConstraintSet.END)
                connect(streetMapView.id, ConstraintSet.BOTTOM, fpvView.id, ConstraintSet.BOTTOM)
                connect(streetMapView.id, ConstraintSet.TOP, fpvView.id, ConstraintSet.TOP)
                applyTo(mainContainer)
            }

            updateStreetMapFrameSize()

            fpvWidget?.addOnLayoutChangeListener(streetMapFpvLayoutListener)
        }
    }

    /**
     * Detaches the listener before removing the view, so later FPV layout changes no longer try to
     * resize it.
     */
    private fun removeStreetMap() {
        if (streetMapViewId == null) return

        fpvWidget?.removeOnLayoutChangeListener(streetMapFpvLayoutListener)

        streetMapView?.let {
            mainContainer.removeView(it)
        }

        streetMapViewId = null
    }

    /**
     * Runs 200 ms after initViews; runCatching discards any failure, such as requireContext
     * throwing once the fragment is detached.
     */
    private fun addTopPanelView() = runCatching {
        val topPanelView = AutoflyTopPanel(this.requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            id = View.generateViewId()
            topPanelViewId = id
        }

        topPanel.addView(topPanelView)

        // initTopPanelRelatedViews finds the new panel through topPanelViewId, set just above.
        initTopPanelRelatedViews()
    }

    private fun removeTopPanelView() {
        if (topPanelViewId == null) return

        runCatching {
            topPanelView?.let {
                topPanel.removeView(it)
            }
        }

        topPanelViewId = null
    }

    /**
     * Reuses the right panel when one is found; otherwise builds one whose initial visibility
     * follows the rule updateViewsVisibility applies: NORMAL, not fullscreen, product initialised.
     */
    private fun addRightPanelView() = runCatching {
        rightPanelView ?: AutoflyRightPanel(this.requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            rightPanelViewId = id

            visibleElseGone(
                isNormal(baseUIViewModel.uiState)
                        && !baseUIViewModel.uiState.isFullscreen
                        && djiManager.isProductInit()
            )
            // The panel is wired only after it is added to rightTakeOffPanel, because
            // initRightPanelRelatedViews finds rightPanelView through that container.
            rightTakeOffPanel?.addView(this)

            initRightPanelRelatedViews()
        }

        Unit
    }

    private fun removeRightPanelView() {
        rightPanelViewId ?: return

        runCatching {
            rightPanelView?.let { rightPanelView ->
                rightTakeOffPanel?.let { rightTakePanelView ->
                    rightTakePanelView.removeView(rightPanelView)
                }
            }
        }

        rightPanelViewId = null
    }

    /**
     * Chooses which telemetry view exists. NORMAL: none in fullscreen, else djiTelemetryView when
     * available and enabled, else this class's view. Map: none in fullscreen or with
     * showTelemetryInMapFullscreen off, else the same choice. Missions: always this class's view.
     * For example map state, not fullscreen, flag on and no djiTelemetryView gives the
     * TelemetryView.
     */
    private fun updateTelemetryView(uiState: AutoflyUIState) {
        val isDJI = isDjiTelemetryViewAvailable() && uiState.screenUIState.usingDjiTelemetryWidget

        if (isNormal(uiState)) {
            if (uiState.isFullscreen) {
                // remove
                removeAutoflyTelemetryView()
                removeDJITelemetryView()
            } else if (isDJI) {
                // replace with DJI
                removeAutoflyTelemetryView()
                addDjiTelemetryView()
            } else {
                // replace with Autofly
                removeDJITelemetryView()
                addAutoflyTelemetryView()
            }
        } else if (isMap(uiState)) {
            if (uiState.isFullscreen) {
                // remove
                removeAutoflyTelemetryView()
                removeDJITelemetryView()
            } else if(uiState.screenUIState.showTelemetryInMapFullscreen) {
                if (isDJI) {
                    // replace with DJI
                    removeAutoflyTelemetryView()
                    addDjiTelemetryView()
                } else {
                    // replace with Autofly
                    removeDJITelemetryView()
                    addAutoflyTelemetryView()
                }
            } else {
                removeAutoflyTelemetryView()
                removeDJITelemetryView()
            }
        } else if (isMissions(uiState)) {
            removeDJITelemetryView()
            addAutoflyTelemetryView()
        }
    }


    /**
     * Inserted at the drawer button's index so the button draws above it; indexOfChild returns -1
     * when the button is not a child, which addView treats as the end, and 15 is used only if the
     * lookup throws. In missions it is pinned to the FPV widget's start, end and bottom, elsewhere
     * to the parent's. It is then seeded from the current LiveData values.
     */
    private fun addAutoflyTelemetryView() {
        if (telemetryViewId != null) return
        // Taken before the view exists, and decides which anchors are used below.
        val isMissionsScreen = isMissions(baseUIViewModel.uiState)
        runCatching {
            TelemetryView(requireContext())
                .apply {
                    layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                    id = View.generateViewId()
                }.also {
                    telemetryViewId = it.id
                    // Insert just below the drawer button so the button stays on top
                    val openDrawerButtonIndex = runCatching {
                        mainContainer.indexOfChild(openDrawerButton)
                    }.getOrDefault(15)
                    mainContainer.addView(it, openDrawerButtonIndex)
                }
            val setConstraintSet = ConstraintSet().apply {
                clone(mainContainer)
                setTranslationZ(telemetryViewId ?: return@runCatching, 2f)
                connect(
                    (telemetryViewId ?: return@runCatching),
                    ConstraintSet.START,
                    (if (isMissionsScreen) fpvWidget?.id
                        ?: mainContainer.id else ConstraintSet.PARENT_ID),
                    ConstraintSet.START
                )
                connect(
                    (telemetryViewId ?: return@runCatching),
                    ConstraintSet.END,
                    (if (isMissionsScreen) fpvWidget?.id
                        ?: mainContainer.id else ConstraintSet.PARENT_ID),
                    ConstraintSet.END
                )
                connect(
                    (telemetryViewId ?: return@runCatching),
                    ConstraintSet.BOTTOM,
                    (if (isMissionsScreen) fpvWidget?.id
                        ?: mainContainer.id else ConstraintSet.PARENT_ID),
                    ConstraintSet.BOTTOM
                )
            }
            setConstraintSet.applyTo(mainContainer)
            telemetryView?.run {
                setState(
                    if (isMissions(baseUIViewModel.uiState)) TelemetryState.MINI
                    else TelemetryState.NORMAL
                )
                setTelemetryMetric(TelemetryType.VERTICAL_SPEED, telemetryViewModel.speedMetrics.value ?: "")
                setTelemetryMetric(TelemetryType.HORIZONTAL_SPEED, telemetryViewModel.speedMetrics.value ?: "")
                // The WIND metric set here from speedMetrics is replaced further down by
                // windMetric.
                setTelemetryMetric(TelemetryType.WIND, telemetryViewModel.speedMetrics.value ?: "")
                setTelemetryMetric(TelemetryType.HOME_DISTANCE, telemetryViewModel.homeDistanceMetrics.value ?: "")
                setTelemetryMetric(TelemetryType.HOME_HEIGHT, telemetryViewModel.distanceMetrics.value ?: "")
                setTelemetryMetric(TelemetryType.ASL_ALTITUDE, telemetryViewModel.distanceMetrics.value ?: "")
                setTelemetryMetric(TelemetryType.LRF_DISTANCE, telemetryViewModel.lrfDistanceMetrics.value ?: "")
                setTelemetryMetric(TelemetryType.RC_DRONE_DISTANCE, telemetryViewModel.rcLateralDistanceMetrics.value ?: "")
                val telemetryViewModel = telemetryViewModel
                setTelemetryMetric(
                    TelemetryType.VERTICAL_SPEED,
                    telemetryViewModel.speedMetrics.value ?: ""
                    )
                setTelemetryMetric(
                    TelemetryType.HORIZONTAL_SPEED,
                    telemetryViewModel.speedMetrics.value ?: ""
                    )
                setTelemetryMetric(
                    TelemetryType.WIND,
                    telemetryViewModel.speedMetrics.value ?: ""
                    )
                setTelemetryMetric(
                    TelemetryType.HOME_DISTANCE,
                    telemetryViewModel.homeDistanceMetrics.value ?: ""
                    )
                setTelemetryMetric(
                    TelemetryType.HOME_HEIGHT,
                    telemetryViewModel.distanceMetrics.value ?: ""
                    )
                setTelemetryMetric(
                    TelemetryType.ASL_ALTITUDE,
                    telemetryViewModel.distanceMetrics.value ?: ""
                    )
                setTelemetryMetric(
                    TelemetryType.LRF_DISTANCE,
                    telemetryViewModel.lrfDistanceMetrics.value ?: ""
                    )
                setTelemetryMetric(
                    TelemetryType.RC_DRONE_DISTANCE,
                    telemetryViewModel.rcLateralDistanceMetrics.value ?: ""
                    )
                setTelemetryValue(
                    TelemetryType.HOME_DISTANCE,
                    telemetryViewModel.distanceToHomeValue.value ?: ""
                    )
                setTelemetryValue(
                    TelemetryType.HOME_HEIGHT,
                    telemetryViewModel.heightFromHomeValue.value ?: ""
                    )
                // Null ASL altitude, wind, LRF or RC distance hides that readout, and the order of
                // setting value and visibility matches the observers in initTelemetryObservers.
                telemetryViewModel.aslAltitudeValue.value?.let { value ->
                    setTelemetryValue(TelemetryType.ASL_ALTITUDE, value)
                    setTelemetryVisibility(TelemetryType.ASL_ALTITUDE, true)
                } ?: setTelemetryVisibility(TelemetryType.ASL_ALTITUDE, false)
                setTelemetryValue(
                    TelemetryType.HORIZONTAL_SPEED,
                    telemetryViewModel.horizontalSpeedValue.value ?: ""
                    )
                setTelemetryValue(
                    TelemetryType.VERTICAL_SPEED,
                    telemetryViewModel.verticalSpeedValue.value ?: ""
                    )
                telemetryViewModel.windValue.value?.let { value ->
                    setTelemetryVisibility(TelemetryType.WIND, true)
                    setTelemetryValue(TelemetryType.WIND, value)
                } ?: setTelemetryVisibility(TelemetryType.WIND, false)
                setTelemetryMetric(
                    TelemetryType.WIND,
                    telemetryViewModel.windMetric.value ?: ""
                    )
                telemetryViewModel.headingValue.value?.let {
                    setCompassHeading(it)
                }
                telemetryViewModel.gimbalYawValue.value?.let {
                    setCompassGimbalYaw(it)
                }
                telemetryViewModel.lrfValue.value?.let { value ->
                    setTelemetryVisibility(TelemetryType.LRF_DISTANCE, true)
                    setTelemetryValue(TelemetryType.LRF_DISTANCE, value)
                } ?: setTelemetryVisibility(TelemetryType.LRF_DISTANCE, false)
                telemetryViewModel.rcLateralDistanceValue.value?.let { value ->
                    setTelemetryValue(TelemetryType.RC_DRONE_DISTANCE, value)
                    setTelemetryVisibility(TelemetryType.RC_DRONE_DISTANCE, true)
                } ?: setTelemetryVisibility(TelemetryType.RC_DRONE_DISTANCE, false)
            }
        }
    }

    private fun removeAutoflyTelemetryView() {
        if (telemetryViewId == null) return
        runCatching {
            telemetryView?.let {
                mainContainer.removeView(it)
            }
        }
        telemetryViewId = null
    }

    /**
     * The POI overlay is shown only while a POI is executing and outside missions and fullscreen.
     */
    internal fun updatePoiView(uiState: AutoflyUIState = baseUIViewModel.uiState) {
        if (intelligentFlightManager.state.poi.isExecuting && !isMissions(uiState) && !uiState.isFullscreen) {
            addPoiView()
        } else {
            removePoiView()
        }
    }


    /**
     * Needs the remote access selector and a right-side anchor (top right panel, else right
     * take-off panel); without either nothing is added. The overlay sits between the selector's
     * end and the anchor's start, top-aligned with the selector at z 2 and capped at
     * poi_component_max_width. Its content follows only POI changes of the intelligent flight
     * state.
     */
    private fun addPoiView() {
        if (poiViewId != null) return

        val remoteAccessSelector = remoteAccessSelector ?: return
        val remoteAccessSelectorId = remoteAccessSelector.id
        val remoteAccessSelectorLeftId = remoteAccessSelector.id
        val remoteAccessSelectorRightId = (topRightPanel ?: rightTakeOffPanel)?.id ?: return

        runCatching {
            ComposeView(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                id = View.generateViewId()
                poiViewId = id
                // The composition is disposed when the view leaves the window, as for the sync
                // view.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                setContent {
                    val state by
                        intelligentFlightManager.stateFlow.distinctUntilChangedBy { it.poi }.map { it.poi }
                            .collectAsState(intelligentFlightManager.state.poi)
                    AppTheme {
                        PoiComponent(
                            modifier = Modifier.fillMaxWidth(),
                            state = state,
                            onPitchLockClick = remember {
                                {
                                    // The lock is read before toggling so the event can report the
                                    // new state; wasLocked false reports enabled true. remember
                                    // keeps the same lambda across recompositions.
                                    val wasLocked =
                                        intelligentFlightManager.poiManager?.state?.isPitchLocked
                                    intelligentFlightManager.togglePoiPitchLock()
                                    trackPoiLock("pitch", wasLocked)
                                }
                            },
                            onSpeedLockClick = remember {
                                {
                                    val wasLocked =
                                        intelligentFlightManager.poiManager?.state?.isSpeedLocked
                                    intelligentFlightManager.togglePoiSpeedLock()
                                    trackPoiLock("speed", wasLocked)
                                }
                            }
                        )
                    }
                }
                // Insert below the drawer button; fall back to a fixed index if the lookup fails
                val index = try {
                    mainContainer.indexOfChild(openDrawerButton)
                } catch (e: Throwable) {
                    15
                }
                mainContainer.addView(this, index)

                val padding = resources.getDimensionPixelSize(R.dimen.half_padding)
                ConstraintSet().apply {
                    clone(mainContainer)
                    setTranslationZ(id, 2f)
                    constrainMaxWidth(id, resources.getDimensionPixelSize(R.dimen.poi_component_max_width))
                    // Horizontal bias 0 aligns the overlay to the start of the free space when it
                    // is narrower than that space.
                    setHorizontalBias(id, 0f)
                    connect(id, ConstraintSet.START, remoteAccessSelectorLeftId, ConstraintSet.END, padding)
                    connect(id, ConstraintSet.END, remoteAccessSelectorRightId, ConstraintSet.START, padding)
                    connect(id, ConstraintSet.TOP, remoteAccessSelectorId, ConstraintSet.TOP)
                    applyTo(mainContainer)
                }
            }
        }
    }

    fun removePoiView() {
        if (poiViewId == null) return
        runCatching {
            poiView?.let {
                mainContainer.removeView(it)
            }
        }
        poiViewId = null
    }

    /**
     * The Spotlight overlay is shown only while a spotlight is executing and outside missions and
     * fullscreen.
     */
    internal fun updateSpotlightView(uiState: AutoflyUIState = baseUIViewModel.uiState) {
        if (
            intelligentFlightManager.state.spotlight.isExecuting
            && !uiState.isMissions
            && !uiState.isFullscreen
        ) {
            addSpotlightView()
        } else {
            removeSpotlightView()
        }
    }

    /**
     * Placed exactly as addPoiView places the POI overlay, with its own maximum width; its stop
     * action stops the spotlight through the intelligent flight manager.
     */
    private fun addSpotlightView() {
        if (spotlightViewId != null) return

        val remoteAccessSelector = remoteAccessSelector ?: return
        val remoteAccessSelectorId = remoteAccessSelector.id
        val remoteAccessSelectorLeftId = remoteAccessSelector.id
        val remoteAccessSelectorRightId = (topRightPanel ?: rightTakeOffPanel)?.id ?: return

        runCatching {
            ComposeView(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                id = View.generateViewId()
                spotlightViewId = id
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                setContent {
                    val state by
                        intelligentFlightManager.stateFlow.distinctUntilChangedBy { it.spotlight }.map { it.spotlight }
                            .collectAsState(intelligentFlightManager.state.spotlight)
                    AppTheme {
                        SpotlightComponent(
                            modifier = Modifier.fillMaxWidth(),
                            state = state,
                            onStop = remember {
                                {
                                    intelligentFlightManager.stopSpotlight()
                                }
                            }
                        )
                    }
                }
                // Insert below the drawer button; fall back to a fixed index if the lookup fails
                val index = try {
                    mainContainer.indexOfChild(openDrawerButton)
                } catch (e: Throwable) {
                    15
                }
                mainContainer.addView(this, index)

                val padding = resources.getDimensionPixelSize(R.dimen.half_padding)
                ConstraintSet().apply {
                    clone(mainContainer)
                    setTranslationZ(id, 2f)
                    constrainMaxWidth(
                        id,
                        resources.getDimensionPixelSize(R.dimen.spotlight_component_max_width)
                    )
                    setHorizontalBias(id, 0f)
                    connect(id, ConstraintSet.START, remoteAccessSelectorLeftId, ConstraintSet.END, padding)
                    connect(id, ConstraintSet.END, remoteAccessSelectorRightId, ConstraintSet.START, padding)
                    connect(id, ConstraintSet.TOP, remoteAccessSelectorId, ConstraintSet.TOP)
                    applyTo(mainContainer)
                }
            }
        }
    }

    fun removeSpotlightView() {
        if (spotlightViewId == null) return
        runCatching {
            spotlightView?.let {
                mainContainer.removeView(it)
            }
        }
        spotlightViewId = null
    }

    /**
     * Shown only while the conductor flow is visible and outside missions and fullscreen.
     */
    internal fun updateConductorAutopilotView(uiState: AutoflyUIState = baseUIViewModel.uiState) {
        if (
            baseDroneViewModel.conductorAutopilotFlow.value.isVisible
            && !uiState.isMissions
            && !uiState.isFullscreen
        ) {
            addConductorAutopilotView()
        } else {
            removeConductorAutopilotView()
        }
    }

    /**
     * Single route from the Compose callbacks to the drone view model.
     */
    private fun onConductorAction(action: AutoflyScreenAction.ConductorAutopilot) {
        baseDroneViewModel.onAction(action)
    }


    // region conductor autopilot compose view


    private fun addConductorAutopilotView() {
        // Needs the drawer button as anchor. The panel has width 0 (match constraint) between the
        // drawer button's end and the right take-off panel's start with half-padding margins,
        // top-aligned with the button at z 2, and its state comes straight from
        // conductorAutopilotFlow.
        if (conductorAutopilotViewId != null) return

        val openDrawerButtonId = openDrawerButton?.id ?: return
        val rightTakeOffPanelId = rightTakeOffPanel.id

        runCatching {
            val composeView = ComposeView(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    0,         // MATCH_CONSTRAINT (0dp)
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                id = View.generateViewId()
                conductorAutopilotViewId = id
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                setContent {
                    val state by baseDroneViewModel
                        .conductorAutopilotFlow
                        .collectAsState()
                    AppTheme {
                        // Each callback is wrapped in remember keyed on the fragment, so the
                        // component receives the same lambda objects on every recomposition.
                        ConductorAutopilotComponent(
                            modifier = Modifier
                                .fillMaxWidth(),
                            state = state,
                            onStart = remember(this@BaseAutoflyFragment) { {
                                this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.Start)
                            } },
                            onPause = remember(this@BaseAutoflyFragment) { {
                                this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.Pause)
                            } },
                            onResume = remember(this@BaseAutoflyFragment) { {
                                this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.Resume)
                            } },
                            onExit = remember(this@BaseAutoflyFragment) { {
                                this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.Exit)
                            } },
                            onSetSpeed = remember(this@BaseAutoflyFragment) { {
                                this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.SetSpeed(it))
                            } },
                            onSetCorrectionRadius = remember(this@BaseAutoflyFragment) { {
                                this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.SetCorrection(it))
                            } },
                            onSetFocusLock = remember(this@BaseAutoflyFragment) { {
                                this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.SetFocusLock(it))
                            } },
                            onMeasureFocusDistance = remember(this@BaseAutoflyFragment) { {
                                this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.MeasureFocusDistance)
                            } },
                            onAdjustFocusDistance = remember(this@BaseAutoflyFragment) { {
                                this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.AdjustFocusDistance(it))
                            } },
                        )
                    }
                }
            }

            // Insert below the drawer button; fall back to a fixed index if lookup fails
            val openButtonIdx = runCatching {
                mainContainer.indexOfChild(openDrawerButton)
            }.getOrElse { 15 }

            mainContainer.addView(composeView, openButtonIdx)

            val margin = composeView.resources.getDimensionPixelSize(R.dimen.half_padding)

            ConstraintSet().apply {
                clone(mainContainer)
                setTranslationZ(composeView.id, 2f)
                connect(composeView.id, ConstraintSet.START, openDrawerButtonId, ConstraintSet.END, margin)
                connect(composeView.id, ConstraintSet.END, rightTakeOffPanelId, ConstraintSet.START, margin)
                connect(composeView.id, ConstraintSet.TOP, openDrawerButtonId, ConstraintSet.TOP)
                applyTo(mainContainer)
            }
        }
    }

    private fun removeConductorAutopilotView() {
        if (conductorAutopilotViewId == null) return
        runCatching {
            conductorAutopilotView?.let { mainContainer.removeView(it) }
        }
        conductorAutopilotViewId = null
    }

    // endregion

    /**
     * Adds the Compose-based left panel to the main container at the index
     * of the drawer open button, once, and only if that button exists.
     * The panel's constraints follow its hidden state.
     */
    private fun addLeftPanelView() {
        // Button clicks map through leftPanelButtonId, and ids it does not recognise (null) are
        // ignored. The hidden-state collector launched below runs in the view lifecycle scope, so
        // it stops with the view, and the id guard keeps it to one per view.
        val drawerButton = openDrawerButton ?: return
        if (leftPanelViewId != null) return
        runCatching {
            val context = requireContext()
            val view = ComposeView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                )
                id = View.generateViewId()
            }
            leftPanelViewId = view.id
            view.setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow,
            )
            view.setContent {
                // The panel recomposes from both the left panel state and the UI state; entering
                // missions closes its info popup.
                val leftPanelState by baseDroneViewModel.leftPanelFlow.collectAsState()
                val autoflyUiState by baseUIViewModel.uiStateFlow.collectAsState()
                AppTheme {
                    AutoflyLeftPanel(
                        state = leftPanelState.toRenderState(),
                        closeInfoPopup = autoflyUiState.isMissions(),
                        onButtonClick = { buttonId ->
                            leftPanelButtonId(buttonId)?.let { action ->
                                baseDroneViewModel.onAction(
                                    AutoflyScreenAction.LeftPanel.ButtonClick(action),
                                )
                            }
                        },
                        onHoldClick = { onHoldButtonClicked() },
                        onHiddenChange = { hidden ->
                            baseDroneViewModel.onAction(
                                AutoflyScreenAction.LeftPanel.SetHidden(hidden),
                            )
                        },
                        onExplainerOpened = { displayName, source ->
                            eventsManager.provideEvent(
                                AutoflyEvent.LeftPanelExplainerOpened(
                                    displayName,
                                    source,
                                ),
                            )
                        },
                    )
                }
            }
            // Insert at the drawer open button's index, so the panel draws
            // below the button; falls back to index 15.
            val drawerIndex = runCatching { mainContainer.indexOfChild(drawerButton) }
                .getOrDefault(15)
            mainContainer.addView(view, drawerIndex)
            // Constraints are applied once for the current hidden state, then again on every
            // change by the collector below.
            applyLeftPanelConstraints(hidden = baseDroneViewModel.leftPanelFlow.value.isHidden)
            // Re-applies the constraints whenever the panel's hidden state changes.
            baseDroneViewModel.leftPanelFlow
                .map { it.isHidden }
                .distinctUntilChanged()
                .onEach { hidden -> applyLeftPanelConstraints(hidden = hidden) }
                .launchIn(viewLifecycleOwner.lifecycleScope)
        }
    }

    /**
     * Places the left panel below the drawer open button. When hidden it is
     * sized to its content and aligned with the button's start and end; when
     * shown it stretches down to the map's top (or the container's bottom).
     */
    private fun applyLeftPanelConstraints(hidden: Boolean) {
        // The shown panel's top gap is half padding less the badge overhang converted from dp to
        // px, never below 0: gap 8 px with an overhang of 2 dp at density 2.0 gives 8 - 4 = 4 px,
        // while 6 dp gives 0. The hidden panel keeps the full gap. Nothing happens without a panel
        // id or drawer button.
        val viewId = leftPanelViewId ?: return
        val drawerId = openDrawerButton?.id ?: return
        runCatching {
            val gap = resources.getDimensionPixelSize(R.dimen.half_padding)
            // The shown panel's top gap is reduced by the badge overhang.
            val badgeOverhang = (LeftPanelBadgeOverhang.value * resources.displayMetrics.density).toInt()
            val effectiveGap = if (hidden) {
                gap
            } else {
                (gap - badgeOverhang).coerceAtLeast(0)
            }
            ConstraintSet().apply {
                clone(mainContainer)
                // z 3 puts the panel above the telemetry view and the POI, Spotlight and conductor
                // overlays, all at 2.
                setTranslationZ(viewId, 3f)
                connect(viewId, TOP, drawerId, BOTTOM, effectiveGap)
                if (hidden) {
                    // Only as tall as its content, aligned with the button.
                    clear(viewId, BOTTOM)
                    constrainHeight(viewId, ConstraintSet.WRAP_CONTENT)
                    constrainedHeight(viewId, false)
                    connect(viewId, START, drawerId, START, 0)
                    connect(viewId, END, drawerId, END, 0)
                } else {
                    // Fills down to the map's top, or to the container's
                    // bottom when there is no map.
                    clear(viewId, END)
                    constrainHeight(viewId, ConstraintSet.MATCH_CONSTRAINT)
                    connect(viewId, START, mainContainer.id, START, gap)
                    val mapId = autoflyMap?.id
                    connect(
                        viewId,
                        BOTTOM,
                        mapId ?: mainContainer.id,
                        if (mapId != null) TOP else BOTTOM,
                        gap,
                    )
                    constrainedHeight(viewId, true)
                }
                applyTo(mainContainer)
            }
        }
    }

    private fun removeLeftPanelView() {
        if (leftPanelViewId == null) return
        runCatching { leftPanelView?.let { mainContainer.removeView(it) } }
        leftPanelViewId = null
    }

    /**
     * Adds the thermal palette panel as a Compose view anchored to the
     * bottom start of the main container.
     */
    fun addThermalPaletteView() {
        // Inserted at childCount - 2 like the mission view, full width at the bottom start with z
        // 30. Its content reads thermalPaletteFlow, and both palette actions and dismiss go to the
        // drone view model.
        if (thermalPaletteViewId != null) return //if controls were already added

        runCatching {
            val context = requireContext()
            val view = ComposeView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                )
                id = View.generateViewId()
            }
            thermalPaletteViewId = view.id
            view.setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow,
            )

            view.setContent {
                val thermalState by baseDroneViewModel.thermalPaletteFlow.collectAsState()
                AppTheme {
                    AutoflyThermalPalettePanel(
                        state = thermalState,
                        onAction = { baseDroneViewModel.onAction(it) },
                        onDismiss = {
                            baseDroneViewModel.onAction(AutoflyScreenAction.Camera.DismissThermalPalettePanel)
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            // Inserted below the last two children in drawing order.
            mainContainer.addView(view, mainContainer.childCount - 2)
            ConstraintSet().apply {
                clone(mainContainer)
                setTranslationZ(view.id, 30f)
                connect(view.id, START, mainContainer.id, START, 0)
                connect(view.id, BOTTOM, mainContainer.id, BOTTOM, 0)
                applyTo(mainContainer)
            }
        }
    }


    internal fun removeThermalPaletteView() {
        thermalPaletteViewId ?: return
        runCatching {
            thermalPaletteView?.let { mainContainer.removeView(it) }
        }
        thermalPaletteViewId = null
    }


    /**
     * Covers the whole container at z 72, the highest z this class sets (cards 64, sync and
     * megaphone 32, thermal palette 30), so it draws over every other added view. The overlay
     * reads cameraPanelState itself, so a change of prompt type updates it in place.
     */
    internal fun addLandingPromptView() {
        if (landingPromptViewId != null) return
        runCatching {
            ComposeView(requireContext()).also { composeView ->
                composeView.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                )
                composeView.id = View.generateViewId()
                landingPromptViewId = composeView.id
                composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                composeView.setContent {
                    val cameraPanelState by baseDroneViewModel.cameraPanelState.collectAsState()
                    AppTheme {
                        val landingPrompt = cameraPanelState.flight.landingPrompt
                        val isCancelEnabled = cameraPanelState.flight.isCancelEnabled
                        // remember keyed on the fragment keeps one action lambda across
                        // recompositions; every landing action goes to the drone view model.
                        val onAction: (AutoflyScreenAction.Flight) -> Unit = remember(this@BaseAutoflyFragment) {
                            {
                                baseDroneViewModel.onAction(it)
                            }
                        }
                        LandingPromptOverlay(
                            prompt = landingPrompt,
                            isCancelEnabled = isCancelEnabled,
                            onAction = onAction,
                        )
                    }
                }
                mainContainer.addView(composeView)
                ConstraintSet()
                    .also { constraintSet ->
                        constraintSet.clone(mainContainer)
                        constraintSet.setTranslationZ(composeView.id, 72f)
                        constraintSet.connect(
                            composeView.id,
                            ConstraintSet.START,
                            mainContainer.id,
                            ConstraintSet.START,
                            0,
                        )
                        constraintSet.connect(
                            composeView.id,
                            ConstraintSet.END,
                            mainContainer.id,
                            ConstraintSet.END,
                            0,
                        )
                        constraintSet.connect(
                            composeView.id,
                            ConstraintSet.TOP,
                            mainContainer.id,
                            ConstraintSet.TOP,
                            0,
                        )
                        constraintSet.connect(
                            composeView.id,
                            ConstraintSet.BOTTOM,
                            mainContainer.id,
                            ConstraintSet.BOTTOM,
                            0,
                        )
                        constraintSet.applyTo(mainContainer)
                    }
            }
        }
    }

    internal fun removeLandingPromptView() {
        landingPromptViewId ?: return
        runCatching {
            landingPromptView?.let { mainContainer.removeView(it) }
        }
        landingPromptViewId = null
    }


    /**
     * Needs the right panel's camera settings button; the manager is taken from Koin on each
     * opening. Placement comes from the root's size: root 2400×1080, popup 600 wide, half padding
     * 8, right panel 120×1000 and default padding 16 give x = 2400 - 600 - 8 - 120 = 1672 and y =
     * 1080 - 1000 + 16 = 96, leaving 1080 - 96 - 8 = 976 px of height.
     */
    internal fun showCameraSettingsPopup() {
        // only one popup at a time
        if (cameraSettingsPopup != null) return
        val cameraSettingsButton = rightPanelView?.binding?.cameraSettingsButton
            ?: return
        var callback: CameraSettingsCallback? = null
        var cameraSettingsManager: AutoflyCameraSettingsManager? = getKoin().get<AutoflyCameraSettingsManager>()
        val binding = cameraSettingsButton.inflater()?.let { PopupCameraSettingsBinding.inflate(it) } ?: return
        // The dismiss listener clears the local callback and manager and the popup field, which
        // lets the next call open a new popup.
        val window = binding.popup(
            onDismissListener = {
                callback = null
                cameraSettingsManager = null
                cameraSettingsPopup = null
            }
        )
        cameraSettingsPopup = window
        // The Ref lets the callback share the manager reference instead of capturing the local
        // variable.
        val cameraSettingsManagerRef = Ref.ObjectRef<AutoflyCameraSettingsManager?>().apply { element = cameraSettingsManager }
        callback = CameraSettingsPopupCallback(cameraSettingsManagerRef, this)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        binding.root.measure(widthSpec, heightSpec)
        // place the popup to the left of the right panel, just below its top
        val offsetX = this.binding.root.width -
                binding.root.measuredWidth -
                resources.getDimensionPixelSize(R.dimen.half_padding) -
                (rightPanelView?.width ?: 0)
        val offsetY = this.binding.root.height -
                (rightPanelView?.height ?: 0) +
                resources.getDimensionPixelSize(R.dimen.default_padding)
        binding.cameraSettings.setAvailableHeight(this.binding.root.height - offsetY -
                resources.getDimensionPixelSize(R.dimen.half_padding))
        window.showAtLocation(cameraSettingsButton, Gravity.TOP.or(Gravity.START), offsetX, offsetY)
        // The first refresh runs in the fragment's lifecycleScope with failures discarded. Live
        // state is collected in the settings view's own lifecycle scope while that view is
        // RESUMED, and the manager's lifecycle observer is attached to that view's lifecycle too.
        with(lifecycleScope) {
            val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
            launch(exceptionHandler) {
                refreshCameraSettingsState(cameraSettingsManagerRef, binding)
            }
            binding.cameraSettings.lifecycle.addObserver(cameraSettingsManager!!.lifecycleObserver)
            binding.cameraSettings.callback = callback
            // When getStateFlow returns null, no live state is collected.
            cameraSettingsManager!!
                .getStateFlow()
                ?.let { flow ->
                    binding.cameraSettings.lifecycleScope.launch {
                        binding.cameraSettings.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                            flow.collect {
                                binding.cameraSettings.setState(it)
                            }
                        }
                    }
                }
        }
    }

    /**
     * Reports a changed camera setting and its new value as a CameraSettingChanged event.
     */
    internal fun trackCameraSetting(setting: String, value: String?) {
        eventsManager.provideEvent(AutoflyEvent.CameraSettingChanged(setting, value))
    }

    /**
     * Reports the lock state after the toggle as the inverse of wasLocked; a null wasLocked, as
     * when no POI manager state exists, reports nothing.
     */
    private fun trackPoiLock(lockType: String, wasLocked: Boolean?) {
        wasLocked ?: return
        eventsManager.provideEvent(
            AutoflyEvent.PoiLockToggled(
                lockType = lockType,
                enabled = !wasLocked
            )
        )
    }


    /**
     * Pairs an Event with an optional untyped parameter, which the subclass's handleEvent must
     * cast itself.
     */
    data class EventWithParam(
        val event: Event,
        val param: Any? = null
    )

    /**
     * Subclasses implement the get functions; the properties below read them under the names the
     * rest of this class uses.
     */
    protected abstract fun getBaseCustomizeButtonsViewModel(): AutoflyRCButtonsMappingViewModel
    /**
     * Views the subclass owns. Each is read through a property below on every access, so the same
     * live instances have to be returned for the whole view lifetime, or ids and constraints set
     * here would refer to other views.
     */
    abstract fun getRootContainer(): AutoflyDrawerLayout
    abstract fun getMainContainer(): ConstraintLayout
    abstract fun getDrawerSlider(): AutoflyDrawerSliderView
    abstract fun getRightTakeOffPanel(): ViewGroup
    abstract fun getTopRightPanel(): ViewGroup?
    abstract fun getTopPanel(): ViewGroup
    abstract fun getFpvWidget(): View
    abstract fun getFpvInteractionWidget(): View
    abstract fun getOpenDrawerButton(): DrawerOpenButton
    abstract fun getRemoteAccessSelector(): RemoteAccessSelector
    abstract fun getDjiTelemetryView(): View?
    abstract fun getSimulatorView(): View?
    abstract fun getFlightDisplayWidget(): View
    abstract fun getAutoflyMap(): AutoflyMap
    /**
     * baseDroneViewModel, baseMediaManager and isAutostart are read in onCreate, before any view
     * exists.
     */
    protected abstract fun getBaseUIViewModel(): AutoflyUIManager
    protected abstract fun getBaseDroneViewModel(): AutoflyDroneViewModel
    protected abstract fun getBaseMediaManager(): AutoflyMediaManager<*>
    abstract fun getMediaType(): AutoflyMediaType
    abstract fun getMapFullscreenSettings(): AutoflyMapFullscreenSettings
    abstract fun getMegaphoneButton(): View?
    abstract fun getMissionButton(): View?
    abstract fun getSwapLensButton(): View?
    abstract fun isDjiTelemetryViewAvailable(): Boolean
    /**
     * Read by checkCompassCalibration and the takeoff button; true puts takeoff behind the
     * calibration dialog.
     */
    abstract fun getCompassCalibrationNeed(): Boolean
    abstract fun isAutostart(): Boolean

    protected val baseCustomizeButtonsViewModel: AutoflyRCButtonsMappingViewModel @JvmName("baseCustomizeButtonsViewModelProperty") get() = getBaseCustomizeButtonsViewModel()
    val rootContainer: AutoflyDrawerLayout @JvmName("rootContainerProperty") get() = getRootContainer()
    val mainContainer: ConstraintLayout @JvmName("mainContainerProperty") get() = getMainContainer()
    val drawerSlider: AutoflyDrawerSliderView @JvmName("drawerSliderProperty") get() = getDrawerSlider()
    val rightTakeOffPanel: ViewGroup @JvmName("rightTakeOffPanelProperty") get() = getRightTakeOffPanel()
    val topRightPanel: ViewGroup? @JvmName("topRightPanelProperty") get() = getTopRightPanel()
    val topPanel: ViewGroup @JvmName("topPanelProperty") get() = getTopPanel()
    val fpvWidget: View @JvmName("fpvWidgetProperty") get() = getFpvWidget()
    val fpvInteractionWidget: View @JvmName("fpvInteractionWidgetProperty") get() = getFpvInteractionWidget()
    val openDrawerButton: DrawerOpenButton @JvmName("openDrawerButtonProperty") get() = getOpenDrawerButton()
    val remoteAccessSelector: RemoteAccessSelector @JvmName("remoteAccessSelectorProperty") get() = getRemoteAccessSelector()
    val djiTelemetryView: View? @JvmName("djiTelemetryViewProperty") get() = getDjiTelemetryView()
    val simulatorView: View? @JvmName("simulatorViewProperty") get() = getSimulatorView()
    val flightDisplayWidget: View @JvmName("flightDisplayWidgetProperty") get() = getFlightDisplayWidget()
    val autoflyMap: AutoflyMap @JvmName("autoflyMapProperty") get() = getAutoflyMap()
    internal val baseUIViewModel: AutoflyUIManager @JvmName("baseUIViewModelProperty") get() = getBaseUIViewModel()
    internal val baseDroneViewModel: AutoflyDroneViewModel @JvmName("baseDroneViewModelProperty") get() = getBaseDroneViewModel()
    internal val baseMediaManager: AutoflyMediaManager<*> @JvmName("baseMediaManagerProperty") get() = getBaseMediaManager()
    val mediaType: AutoflyMediaType @JvmName("mediaTypeProperty") get() = getMediaType()
    val mapFullscreenSettings: AutoflyMapFullscreenSettings @JvmName("mapFullscreenSettingsProperty") get() = getMapFullscreenSettings()
    val megaphoneButton: View? @JvmName("megaphoneButtonProperty") get() = getMegaphoneButton()
    val missionButton: View? @JvmName("missionButtonProperty") get() = getMissionButton()
    val swapLensButton: View? @JvmName("swapLensButtonProperty") get() = getSwapLensButton()
    val isDjiTelemetryViewAvailable: Boolean @JvmName("isDjiTelemetryViewAvailableProperty") get() = isDjiTelemetryViewAvailable()
    val compassCalibrationNeed: Boolean @JvmName("compassCalibrationNeedProperty") get() = getCompassCalibrationNeed()
    val isAutostart: Boolean @JvmName("isAutostartProperty") get() = isAutostart()

    /**
     * Defaults to false, which hides the simulator indicator in the top panel.
     */
    protected open fun isSimulatorEnable(): Boolean = false

    /**
     * Subclass hooks: the djiTelemetryView and the simulator widget are added and removed by the
     * subclass, and handleEvent receives every Event this class raises.
     */
    abstract fun removeDJITelemetryView()
    abstract fun addDjiTelemetryView()
    abstract fun addSimulatorWidget()
    abstract fun removeSimulatorWidget()
    internal abstract fun handleEvent(eventWithParam: EventWithParam)
}
