package com.dorsalix.icarus.ui_screen_autofly

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.ui.platform.ComposeView
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.isServiceRunning
import com.dorsalix.icarus.core_location.AutoflyUserLocationManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyContinueTaskSuggestionManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyCustomCommentManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyIntelligentFlightManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyLTEManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMovementViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyObstacleAvoidanceManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyTelemetryViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUpdater
import com.dorsalix.icarus.core_sdk_architecture.CompaniesViewModel
import com.dorsalix.icarus.core_sdk_architecture.IotViewModel
import com.dorsalix.icarus.core_sdk_architecture.OverlayMenuManager
import com.dorsalix.icarus.core_sdk_architecture.device_health.AutoflyDeviceHealthManager
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo.AutoflyFlightLogsManager
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import com.dorsalix.icarus.core_sdk_architecture.flight_record.AutoflyFlightRecordManager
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
import com.dorsalix.icarus.ui_common.MissionExecutingCard
import com.dorsalix.icarus.ui_common.MissionStartCard
import com.dorsalix.icarus.ui_common.TelemetryBatteryView
import com.dorsalix.icarus.ui_common.TelemetryView
import com.dorsalix.icarus.ui_common.WaypointCommentView
import com.dorsalix.icarus.ui_common.megaphone.MegaphoneView
import com.dorsalix.icarus.ui_dialogs.ConfirmDialogSliderViewModel
import com.dorsalix.icarus.ui_dialogs.ConfirmDialogViewModel
import com.dorsalix.icarus.ui_drawer.DrawerSliderViewModel
import com.dorsalix.icarus.ui_freemium.FreemiumViewModel
import com.dorsalix.icarus.ui_map.street_map.AutoflyStreetMap
import com.dorsalix.icarus.ui_media.SyncMediaService
import com.dorsalix.icarus.ui_media.sync.SyncReducer
import com.dorsalix.icarus.ui_screen_autofly.right_panel.AutoflyRightPanel
import com.dorsalix.icarus.ui_screen_autofly.top_panel.AutoflyTopPanel
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Base for autofly screens. Each view below is found again from its stored id on every read, so no
 * view object outlives the layout it came from.
 */
abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {

    /**
     * Starts out non-null but is declared nullable, so callers must use ?. when adding or clearing
     * subscriptions.
     */
    protected var compositeDisposable : CompositeDisposable? = CompositeDisposable()

    /**
     * The Koin viewModel() delegates are lazy. Each is created on first read and scoped to this
     * fragment's ViewModelStore, so reading one before the fragment is attached throws.
     */
    internal val simpleConfirmViewModel: ConfirmDialogViewModel by viewModel()

    private val confirmViewModel: ConfirmDialogSliderViewModel by viewModel()

    protected val telemetryViewModel: AutoflyTelemetryViewModel by viewModel()

    private val drawerViewModel: DrawerSliderViewModel by viewModel()

    private val companiesViewModel: CompaniesViewModel by viewModel()

    protected val freemiumViewModel: FreemiumViewModel by viewModel()

    private val movementViewModel: AutoflyMovementViewModel by viewModel()

    protected val iotViewModel: IotViewModel by viewModel()

    val streamingViewModel: AutoflyStreamingViewModel by viewModel()

    protected val missionsViewModel: AutoflyBaseMissionsManager by viewModel()

    internal val flightTasksManager: AutoflyFlightTasksManager by viewModel()

    internal val flightPathManager: AutoflyFlightPathManager by viewModel()

    private val kmzManager: KMZManager by viewModel()

    private val syncReducer: SyncReducer by viewModel()

    private val updater: AutoflyUpdater by viewModel()

    private val flightLogsManager: AutoflyFlightLogsManager by viewModel()

    internal val missionUIManager: AutoflyMissionUIManager by viewModel()

    private val missionStatusManager: AutoflyMissionStatusManager by viewModel()

    private val missionConfigManager: AutoflyMissionConfigManager by viewModel()

    private val turbineConfigManager: TurbineConfigManager by viewModel()

    private val flightRecordManager: AutoflyFlightRecordManager by viewModel()

    private val streamManager: AutoflyBaseStreamManager by viewModel()

    internal val eventsManager: AutoflyEventsManager by viewModel()

    private val lteManager: AutoflyLTEManager by viewModel()

    protected val djiManager: AutoflyDJIManager by viewModel()

    protected val customCommentManager: AutoflyCustomCommentManager by viewModel()

    protected val continueTaskSuggestionManager: AutoflyContinueTaskSuggestionManager by viewModel()

    protected val preFlightCheckManager: AutoflyPreFlightCheckManager by viewModel()

    protected val deviceHealthManager: AutoflyDeviceHealthManager by viewModel()

    protected val megaphoneManager: AutoflyMegaphoneManager by viewModel()

    protected val overlayManager: OverlayMenuManager by viewModel()

    private val userLocationManager: AutoflyUserLocationManager by viewModel()

    private val missionPreviewManager: AutoflyMissionPreviewManager by viewModel()

    internal val geofenceManager: AutoflyTaskGeofencingManager by viewModel()

    private val dynamicGeofenceManager: AutoflyDynamicGeofenceManager by viewModel()

    private val userConfigManager: UserConfigManager by viewModel()

    private val obstacleAvoidanceManager: AutoflyObstacleAvoidanceManager by viewModel()

    protected val intelligentFlightManager: AutoflyIntelligentFlightManager by viewModel()

    /**
     * Checked again on every read, so the value follows the service as it starts and stops.
     */
    internal val isMediaSyncServiceRunning: Boolean get() = isServiceRunning(SyncMediaService::class.java)

    /**
     * Must be assigned before first use, or reading it throws
     * UninitializedPropertyAccessException. Activity result launchers must also be registered
     * before the fragment reaches STARTED.
     */
    lateinit var megaphoneAudioSelectLauncher: ActivityResultLauncher<Intent>

    /**
     * The getter builds a new Intent on every read, so nothing set by one caller carries over to
     * the next.
     */
    private val megaphoneFileSelectIntent : Intent
        get() =
            Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "audio/*"
                // Limits results to content that can be opened as a stream through
                // ContentResolver.
                addCategory(Intent.CATEGORY_OPENABLE)
                // Asks the picker to offer only data already on the device, with no remote
                // downloads.
                putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                // Update with mime types
                val mimeTypes = arrayOf("audio/opus", "audio/ogg")
                putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }

    override val needRegisterBackCallback: Boolean = false

    override fun handledBackPress(): Boolean {
        // Whether the back press counts as handled is decided entirely by baseUIViewModel.
        return baseUIViewModel.onBackClickConsumed()
    }

    /**
     * Null until the card is added. The getter returns null when the id is unset, when no view has
     * that id, or when the view there is not a MissionStartCard.
     */
    private var missionConfirmStartCardId: Int? = null
    internal val missionConfirmStartCard: MissionStartCard? get() = missionConfirmStartCardId?.let { mainContainer.getViewById(it) as? MissionStartCard }

    private var missionExecutingCardId: Int? = null
    private val missionExecutingCard: MissionExecutingCard? get() = missionExecutingCardId?.let { mainContainer.getViewById(it) as? MissionExecutingCard }

    private var syncViewId: Int? = null
    /**
     * Several ComposeView getters share this type, so the stored id alone tells them apart.
     */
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
     * Looked up inside topPanel rather than mainContainer, so a view with this id placed elsewhere
     * is not found.
     */
    internal val topPanelView: AutoflyTopPanel? get() = topPanelViewId?.let { topPanel.findViewById<View>(it) as? AutoflyTopPanel }

    private var rightPanelViewId: Int? = null
    /**
     * Returns null when rightTakeOffPanel is null or the id is unset. There is no as? here, so a
     * view of another type under this id throws ClassCastException instead of giving null.
     */
    protected val rightPanelView: AutoflyRightPanel? get() = rightPanelViewId?.let { rightTakeOffPanel?.findViewById(it) }

    private var telemetryViewId: Int? = null
    internal val telemetryView: TelemetryView? get() = telemetryViewId?.let { mainContainer.getViewById(it) as? TelemetryView }

    private var poiViewId: Int? = null

    private val poiView: ComposeView? get() = poiViewId?.let { mainContainer.getViewById(it) as? ComposeView }

    private var spotlightViewId: Int? = null

    private val spotlightView: ComposeView? get() = spotlightViewId?.let { mainContainer.getViewById(it) as? ComposeView }

    private var conductorAutopilotViewId: Int? = null
    private val conductorAutopilotView: ComposeView? get() = conductorAutopilotViewId?.let { mainContainer.getViewById(it) as? ComposeView }

    /**
     * Reads the flow's current value once per access. Nothing is re-evaluated when the flow later
     * changes.
     */
    protected val isConductorFocusMode: Boolean get() = baseDroneViewModel.conductorAutopilotFlow.value.isVisible

    private var thermalPaletteViewId: Int? = null
    private val thermalPaletteView: ComposeView? get() = thermalPaletteViewId?.let { mainContainer.getViewById(it) as? ComposeView }

    private var leftPanelViewId: Int? = null
    /**
     * Like the other id-backed getters, this returns null after the layout is replaced until the
     * id is stored again for the new view.
     */
    private val leftPanelView: ComposeView? get() = leftPanelViewId?.let { mainContainer.getViewById(it) as? ComposeView }

    private var landingPromptViewId: Int? = null
    private val landingPromptView: ComposeView? get() = landingPromptViewId?.let { mainContainer.getViewById(it) as? ComposeView }

}
