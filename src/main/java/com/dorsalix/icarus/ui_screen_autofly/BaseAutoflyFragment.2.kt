package com.dorsalix.icarus.ui_screen_autofly

import android.content.Intent
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.ResizeAnimation
import com.dorsalix.icarus.core_common.ZipManager
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_sdk_architecture.AutoflyLTEManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyObstacleAvoidanceManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.KMZManager
import com.dorsalix.icarus.ui_common.ContinueTaskView
import com.dorsalix.icarus.ui_common.ContinueTaskViewListener
import com.dorsalix.icarus.ui_common.CustomCommentInputView
import com.dorsalix.icarus.ui_common.CustomCommentInputViewListener
import com.dorsalix.icarus.ui_common.MissionCardCallback
import com.dorsalix.icarus.ui_common.MissionExecutingCardCallback
import com.dorsalix.icarus.ui_common.OverlayMenu
import com.dorsalix.icarus.ui_common.RcLteSignalDetailsView
import com.dorsalix.icarus.ui_common.RcLteSignalPopupViewCallback
import com.dorsalix.icarus.ui_common.TurbineConfigCallback
import com.dorsalix.icarus.ui_common.megaphone.MegaphoneViewCallback
import com.dorsalix.icarus.ui_media.sync.SyncReducer
import com.dorsalix.icarus.ui_missions.MissionsView
import com.dorsalix.icarus.ui_missions.databinding.PopupGeofenceStatusBinding
import com.dorsalix.icarus.ui_missions.models.MissionViewFileListener
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.java.KoinJavaComponent

abstract class BaseAutoflyFragment<T : ViewBinding>(
    inflate: (LayoutInflater, ViewGroup?, Boolean) -> T
) : BaseBindingFragment<T>(inflate) {
    var autoCloseOnMissionStartHandled = false

    /**
     * These view models are scoped to the host activity, so their state is shared with other
     * fragments in the same activity.
     */
    private val simpleConfirmViewModel: SimpleConfirmViewModel by activityViewModel()
    private val confirmViewModel: ConfirmViewModel by activityViewModel()
    private val telemetryViewModel: TelemetryViewModel by activityViewModel()
    private val drawerViewModel: DrawerViewModel by activityViewModel()
    private val companiesViewModel: CompaniesViewModel by activityViewModel()
    private val freemiumViewModel: FreemiumViewModel by activityViewModel()
    private val movementViewModel: MovementViewModel by activityViewModel()
    private val iotViewModel: IotViewModel by activityViewModel()
    private val streamingViewModel: StreamingViewModel by activityViewModel()

    /**
     * inject is lazy, so each dependency is looked up on first access, not when the fragment is
     * created.
     */
    private val missionsViewModel: MissionsViewModel by inject()
    private val flightTasksManager: FlightTasksManager by inject()
    private val flightPathManager: FlightPathManager by inject()
    private val kmzManager: KMZManager by inject()

    // Only resolved when this screen has a media manager
    private val syncReducer: SyncReducer? by lazy {
        // The lazy value is resolved once and cached. If the media manager is null on first
        // access, this stays null even if one appears later.
        if (getBaseMediaManager() != null) getKoin().get<SyncReducer>() else null
    }
    private val updater: Updater by inject()
    private val flightLogsManager: FlightLogsManager by inject()
    private val missionUIManager: MissionUIManager by inject()
    private val missionStatusManager: MissionStatusManager by inject()
    private val missionConfigManager: MissionConfigManager by inject()
    private val turbineConfigManager: TurbineConfigManager by inject()
    private val flightRecordManager: FlightRecordManager by inject()
    private val streamManager: StreamManager by inject()
    private val eventsManager: EventsManager by inject()
    /**
     * injectOrNull yields null when Koin has no definition, unlike inject, which throws on first
     * access. geofenceManager and obstacleAvoidanceManager below follow the same rule, so every
     * use must handle null.
     */
    private val lteManager: AutoflyLTEManager? by KoinJavaComponent.injectOrNull(AutoflyLTEManager::class.java)
    private val djiManager: DjiManager by inject()

    private var continueTaskCallback: ContinueTaskViewListener? = null

    private var telemetryViewId: Int? = null
    private var topPanelViewId: Int? = null
    private var leftPanelViewId: Int? = null
    private var rightPanelViewId: Int? = null
    private var poiViewId: Int? = null
    private var spotlightViewId: Int? = null
    private var batteryViewId: Int? = null
    private var missionExecutingCardId: Int? = null
    private var missionConfirmStartCardId: Int? = null
    private var missionViewResizeAnimation: ResizeAnimation? = null
    private var missionViewCallack: MissionViewFileListener? = null
    private var landingPromptViewId: Int? = null
    private var streetMapViewId: Int? = null
    private var confirmMissionCallback: MissionCardCallback? = null
    private var missionExecutingCardCallback: MissionExecutingCardCallback? = null
    private var confirmTurbineConfigCallback: TurbineConfigCallback? = null
    private var closeMissionButtonId: Int? = null
    private var conductorAutopilotViewId: Int? = null
    private var isThermalPipHalfScreen = false
    private var thermalPaletteViewId: Int? = null
    private var syncViewId: Int? = null
    private var megaphoneViewId: Int? = null
    private var waypointCommentViewId: Int? = null
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Subclasses override this to opt out of registering a back-press callback.
     */
    open val needRegisterBackCallback = true
    open var customCommentInputView: CustomCommentInputView? = null
    private var customCommentCallback: CustomCommentInputViewListener? = null
    private var customCommentInputPopup: PopupWindow? = null
    private var overlayMenuView: OverlayMenu? = null
    private var rcSignalDetailsView: RcLteSignalDetailsView? = null
    // Popup with the signal details
    private var signalDetailsPopup: PopupWindow? = null
    private var cameraSettingsPopup: PopupWindow? = null
    internal var airSensePopup: PopupWindow? = null
    internal var batteryPopup: PopupWindow? = null
    internal var deviceHealthPopup: PopupWindow? = null
    internal var gpsSignalPopup: PopupWindow? = null
    internal var iotPopup: PopupWindow? = null

    private var rcLteViewCallback: RcLteSignalPopupViewCallback? = null
    private var geofencePopup: PopupWindow? = null
    private var geofenceStatusBinding: PopupGeofenceStatusBinding? = null

    private var continueTaskView: ContinueTaskView? = null

    private val continueTaskSuggestionManager by inject<ContinueTaskSuggestionManager>()
    private val preFlightCheckManager: PreFlightCheckManager by inject()
    private val customCommentManager: CustomCommentManager by inject()
    private val deviceHealthManager: DeviceHealthManager by inject()
    private val megaphoneManager: MegaphoneManager by inject()
    private val overlayManager: OverlayManager by inject()

    private val userLocationManager: UserLocationManager by inject()

    private val missionPreviewManager: MissionPreviewManager by inject()

    private val geofenceManager: AutoflyTaskGeofencingManager? by KoinJavaComponent.injectOrNull(AutoflyTaskGeofencingManager::class.java)
    private val dynamicGeofenceManager: DynamicGeofenceManager by inject()
    private val userConfigManager: UserConfigManager by inject()
    private val obstacleAvoidanceManager: AutoflyObstacleAvoidanceManager? by KoinJavaComponent.injectOrNull(AutoflyObstacleAvoidanceManager::class.java)
    private val intelligentFlightManager: IntelligentFlightModeManager by inject()

    private var megaphoneCallback: MegaphoneViewCallback? = null


    // Start time of the megaphone broadcast
    var megaphoneBroadcastStartedAt: Long? = null

    /**
     * Activity result launchers are created as property initializers because registration has to
     * happen before the fragment is started. If the picker returns no URI, the result is ignored
     * without a message.
     */
    private val missionImportLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            val uri = activityResult.data?.data ?: return@registerForActivityResult
            ZipManager.unzip(requireContext(), uri)?.let {
                kmzManager.getMissionFromKMZ(it, FileHelper.getURIFileName(uri, requireContext()))?.let { mission ->
                    val viewById = mainContainer.getViewById(getBaseUIViewModel().uiState.missionsViewId)
                    // If the view is missing or is not a MissionsView, the parsed mission is
                    // dropped without a toast.
                    val missionsView = viewById as? MissionsView
                    missionsView?.handleImportedMission(mission)
                    // Forces a non-null result so the parse-error toast below fires only when
                    // getMissionFromKMZ returns null, not when the missions view is absent.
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
            showToast(getString(R.string.storage_permission_not_granted))
        } else {
            // Permission granted: open the audio file picker
            runCatching { megaphoneAudioSelectLauncher.launch(megaphoneFileSelectIntent) }
                .onFailure { showToast(getString(R.string.megaphone_file_upload_failed)) }
        }
    }

    // Megaphone audio file selection
    private var megaphoneAudioSelectLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data ?: return@registerForActivityResult
            // Upload errors are reported as a toast instead of crashing. Cancellation is not
            // routed here, so no toast appears when the view goes away.
            val exceptionHandler = CoroutineExceptionHandler { _, _ ->
                showToast(getString(R.string.megaphone_file_upload_failed))
            }
            // Tied to the view lifecycle, so an upload still running is cancelled when the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
                megaphoneManager.uploadAudioFile(uri)
            }
        }

    private val streetMapFpvLayoutListener =
        View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val sizeChanged = right - left != oldRight - oldLeft ||
                              bottom - top != oldBottom - oldTop
            if (sizeChanged) updateStreetMapFrameSize()
        }
}
