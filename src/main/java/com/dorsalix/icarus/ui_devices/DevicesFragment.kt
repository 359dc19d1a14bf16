/*
 * Shows the devices screen as a Compose UI and sends the user's actions from it to the app's
 * flows. DevicesScreen collects state from view models and injected managers and turns it into the
 * card, team-switcher and connection states that DevicesMain draws. Its callbacks lead to handler
 * methods. Most of those pass through actionWithFetchCheck or a permission request before they
 * navigate through the activity's ToFlowNavigatable. onViewCreated attaches the view model
 * lifecycle observers and starts the collectors in initObservers, and onDestroyView detaches the
 * observers again. toastShownTime and checkSubscriptionJob are mutable fields shared across calls;
 * they throttle the wait toast and keep one subscription check at a time.
 */
package com.dorsalix.icarus.ui_devices

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_common.ApiResourceStatus
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.landscape
import com.dorsalix.icarus.core_common.showSystemUI
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.rest.Device
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUpdater
import com.dorsalix.icarus.core_sdk_architecture.CoreConfig
import com.dorsalix.icarus.core_sdk_architecture.DroneConnectionType
import com.dorsalix.icarus.core_sdk_architecture.TeamsViewModel
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_summary.FlightLogsSyncSummaryManager
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.summary.SummaryState
import com.dorsalix.icarus.core_sdk_architecture.media.summary.SyncSummaryManager
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_firebase.SendLogsViewModel
import com.dorsalix.icarus.feature_firebase.ShareLogsEvent
import com.dorsalix.icarus.ui_common_compose.DeviceWrapper
import com.dorsalix.icarus.ui_common_compose.DevicesMain
import com.dorsalix.icarus.ui_common_compose.DevicesTeamSwitchSelectorUiState
import com.dorsalix.icarus.ui_common_compose.FlightLogsSummaryUiState
import com.dorsalix.icarus.ui_common_compose.MediaSyncSummaryUiState
import com.dorsalix.icarus.ui_common_compose.PermissionsCardUiState
import com.dorsalix.icarus.ui_common_compose.UpdateCardUiState
import com.dorsalix.icarus.ui_common_compose.common.PopupRow
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_devices.databinding.FragmentDevicesBinding
import com.dorsalix.icarus.ui_freemium.FreemiumViewModel
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.PermissionsManager
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class DevicesFragment : BaseBindingFragment<FragmentDevicesBinding>(FragmentDevicesBinding::inflate) {

    internal val viewModel: DevicesViewModel by viewModel()
    /**
     * The activityViewModel instances are scoped to the host activity, so their state and LiveData
     * events are shared with other fragments there. The viewModel() instance belongs to this
     * fragment alone.
     */
    internal val freemiumViewModel: FreemiumViewModel by activityViewModel()
    private val logsViewModel: SendLogsViewModel by activityViewModel()
    private val startViewModel: StartViewModel by activityViewModel()
    private val permissionsManager: PermissionsManager by inject()
    internal val teamsViewModel: TeamsViewModel by activityViewModel()
    internal val registerSdkViewModel: AutoflySDKRegisterViewModel by activityViewModel()
    private val updater: AutoflyUpdater by inject()
    internal val identityRepository: IdentityRepository by inject()
    private val registerSdkManager: AutoflySDKRegisterManager by inject()
    private val networkConnectivityManager: NetworkConnectivityManager by inject()
    private val autoflyDjiManager: AutoflyDJIManager by inject()
    private val eventsManager: AutoflyEventsManager by inject()
    internal val syncSummaryManager: SyncSummaryManager by inject()
    internal val flightLogsSummaryManager: FlightLogsSyncSummaryManager by inject()

    /**
     * Starts one interval in the past, so the first showWaitToast call made at least a millisecond
     * after construction passes the throttle check.
     */
    private var toastShownTime: Long = System.currentTimeMillis() - TOAST_SHOWING_INTERVAL
    private var checkSubscriptionJob: Job? = null

    /**
     * Set when the view is created and reset to zero in onDestroyView, so a zero value means no
     * view is currently open.
     */
    internal var openScreenTime = 0L

    /**
     * Tells the permissions manager a result arrived so its missing-permission state can refresh.
     * It then offers app settings for any permission that was denied without a rationale.
     */
    private val permissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            permissionsManager.onRequestPermissionResult()
            openSettingsIfPermanentlyDenied(it)
        }

    /**
     * A granted camera/Wi-Fi set continues straight to the camera search, so the user does not
     * need to tap again; a refusal falls back to the settings check.
     */
    private val cameraWifiPermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            permissionsManager.onRequestPermissionResult()

            if (permissionsManager.cameraWifiPermissionsGranted) {
                registerSdkViewModel.findAndConnectCamera()
            } else {
                openSettingsIfPermanentlyDenied(it)
            }
        }

    /**
     * The activity result itself is ignored and only the current all-files-access state counts.
     * This launcher is only started on Android 11 and above, where
     * Environment.isExternalStorageManager exists.
     */
    private val storagePermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (Environment.isExternalStorageManager()) {
                openSDCardSessions()
            } else {
                showToast(getString(R.string.storage_permission_not_granted))
            }
        }

    /**
     * True when the SDK can connect by itself or when at least one manual connection type is
     * supported; handleNext uses it to choose between the flight flow and the drone connection
     * flow.
     */
    internal val canRegisterSDK: Boolean
        get() = CoreConfig.canConnectAutomatically || isManualConnection

    /**
     * Only true in automatic mode: with manual connection types present, the drone image is hidden
     * and the manual connection form is shown instead.
     */
    private val showConnectionImage: Boolean
        get() = canRegisterSDK && !isManualConnection

    private val isManualConnection: Boolean
        get() = registerSdkManager.supportedConnectionTypes.isNotEmpty()

    internal val isAutostart: Boolean
        get() = DevicesConfig.isAutostart

    /**
     * Inflates no binding layout; the whole view is a ComposeView, so the screen's content comes
     * only from DevicesScreen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AppTheme(darkTheme = false) {
                    DevicesScreen()
                }
            }
        }
    }

    @Composable
    private fun DevicesScreen() {
        val allDevices by viewModel.devicesFlow.collectAsState()

        val devicesState: DevicesState by viewModel.stateFlow.collectAsState()
        val teams by teamsViewModel.currentTeamFlow.collectAsState()
        val teamUsers by teamsViewModel.teamsFlow.collectAsState()
        val isTeamChanging by teamsViewModel.isChangingTeamFlow.collectAsState()
        val changingTo by teamsViewModel.changingTeamFlow.collectAsState()
        val user by viewModel.userFlow.collectAsState()
        val company by viewModel.companyFlow.collectAsState()
        val appUpdateUi by updater.uiStateFlow.collectAsState()
        val missingPermissions by permissionsManager.missingPermissionsFlow.collectAsState()
        val isInternetConnected by networkConnectivityManager.isNetworkAvailableFlow.collectAsState()
        val connectionStatus by registerSdkManager.connectionStatusFlow.collectAsState()
        val aircraftName by registerSdkManager.aircraftName.collectAsState()
        val aircraftImageRes by registerSdkManager.aircraftImageRes.collectAsState()
        val mediaSyncSummary by syncSummaryManager.stateFlow.collectAsState()
        val flightLogsSummary by flightLogsSummaryManager.summary.collectAsState()
        // Each LiveData-backed flow is wrapped in remember so recomposition reuses one flow rather
        // than subscribing anew. Before the first emission, the initial type is the first
        // supported type, or Emulator when none are supported.
        val connectionType by remember { registerSdkViewModel.selectedConnectionType.asFlow() }
            .collectAsState(initial = registerSdkManager.supportedConnectionTypes.firstOrNull() ?: DroneConnectionType.Emulator)
        val connectionAddress by remember { registerSdkViewModel.connectionAddress.asFlow() }
            .collectAsState(initial = "")
        val cameraNetworkSetupState by registerSdkManager.cameraNetworkSetupState.collectAsState()
        val videoStreamUri by registerSdkManager.videoStreamUriFlow.collectAsState()
        val wifiPassword by registerSdkViewModel.wifiPassword.asFlow().collectAsState(initial = "")

        // Set when the user hides the permissions card
        var wasShowingPermissions by remember { mutableStateOf(false) }
        // Runs each time the missing set changes. When permissions are missing again, the card
        // reappears even if the user hid it earlier.
        LaunchedEffect(missingPermissions) {
            if (missingPermissions.isNotEmpty()) {
                wasShowingPermissions = false
            }
        }

        // Set when the user hides the update card
        var wasShowingUpdates by remember { mutableStateOf(false) }
        // Clears the hidden flag whenever the updater becomes visible again, so a newly available
        // update is shown even after an earlier dismissal.
        LaunchedEffect(appUpdateUi.uiVisible) {
            if (appUpdateUi.uiVisible) {
                wasShowingUpdates = false
            }
        }

        // Keyed on Unit, so the media and flight-log summaries are refreshed once each time this
        // screen enters composition, not on every recomposition.
        DisposableEffect(Unit) {
            syncSummaryManager.checkSyncState()
            flightLogsSummaryManager.checkLogs()
            onDispose { }
        }

        val teamList = teamUsers?.map { it.teamName ?: "No name" } ?: emptyList()

        val permissionsCardState = if (missingPermissions.isNotEmpty() && !wasShowingPermissions) {
            PermissionsCardUiState()
        } else null

        // For example, when only isDownloadingUpdate is true, the title is
        // menu_update_downloading, the button reads install, the icon is ic_download, and the card
        // loads with its buttons disabled.
        val updaterCardState = if (appUpdateUi.uiVisible && !wasShowingUpdates) {
            val titleRes = when {
                appUpdateUi.isReadyToInstall || appUpdateUi.isInstallingUpdate -> R.string.menu_update_ready_to_install
                appUpdateUi.isDownloadingUpdate -> R.string.menu_update_downloading
                else -> R.string.menu_update_available
            }

            val buttonRes = when {
                appUpdateUi.isReadyToInstall || appUpdateUi.isDownloadingUpdate || appUpdateUi.isInstallingUpdate -> R.string.menu_update_action_install
                else -> R.string.menu_update_action_download
            }

            val iconRes = when {
                appUpdateUi.isReadyToInstall || appUpdateUi.isInstallingUpdate -> R.drawable.ic_apk_install
                appUpdateUi.isDownloadingUpdate -> R.drawable.ic_download
                else -> R.drawable.ic_update
            }

            UpdateCardUiState(
                isLoading = appUpdateUi.isDownloadingUpdate || appUpdateUi.isInstallingUpdate,
                isButtonsEnable = !appUpdateUi.isDownloadingUpdate && !appUpdateUi.isInstallingUpdate,
                titleRes = titleRes,
                actionButtonText = buttonRes,
                iconRes = iconRes
            )
        } else {
            null
        }
        // The casts are needed because a delegated state property cannot be smart cast. Every
        // SummaryState branch maps to exactly one UI state.
        val mediaSyncSummaryState = when (mediaSyncSummary) {
            SummaryState.Loading -> MediaSyncSummaryUiState(
                isLoading = true
            )
            SummaryState.Error -> MediaSyncSummaryUiState(
                isError = true
            )
            SummaryState.NoSDCard -> MediaSyncSummaryUiState(
                isSdCardAvailable = false
            )
            is SummaryState.DataAvailable -> MediaSyncSummaryUiState(
                synced = (mediaSyncSummary as SummaryState.DataAvailable).synced,
                total = (mediaSyncSummary as SummaryState.DataAvailable).total,
            )
        }
        val flightLogsSyncSate = FlightLogsSummaryUiState(
            total = flightLogsSummary.total,
            synced = flightLogsSummary.synced,
            pending = flightLogsSummary.pending,
        )
        val aircraft = devicesState.selectedDevice != null
        val isConnected = connectionStatus.data ?: false
        // In automatic mode, connecting is simply the opposite of connected. The no_device text
        // below is therefore only reachable with manual connection types, when the status is not
        // LOADING and there is no connection.
        val isConnecting = if (isManualConnection) connectionStatus.status == ApiResourceStatus.LOADING else !isConnected
        val deviceConnected = when {
            isConnected -> aircraftName ?: getString(R.string.connected)
            isConnecting -> getString(R.string.connecting)
            else -> getString(R.string.no_device)
        }
        // The in-app updater is offered below Android 11 or when isUnleash is set, and never in
        // autostart mode.
        val isUpdaterAvailable = (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || DevicesConfig.isUnleash) && !isAutostart
        val companies = teamUsers ?: emptyList()
        val activeTeamId = teams?.teamId ?: user?.activeTeamAndCompany?.teamId
        // Null company ids count as one empty id. For example, ids [A, null, A] give two distinct
        // values, so headers are shown.
        val showCompanyHeaders = companies.map { it.companyId ?: "" }.distinct().size > 1
        // Despite its name, this holds the company name of the active team, which is what the
        // group sort below compares against.
        val activeCompanyId = companies.find { it.teamId == activeTeamId }?.companyName
        // sortedBy puts the active company's group first, because false sorts before true. The
        // sort is stable, so the other groups keep their first-appearance order. For example,
        // t1(X), t2(Y), t3(X) with t2 active gives: header Y, t2, separator, header X, t1, t3,
        // separator.
        val teamListState = if (showCompanyHeaders) {
            companies.groupBy { it.companyName }
                .toList()
                .sortedBy { it.first != activeCompanyId }
                .flatMap { (companyName, teams) ->
                    val companyId = companyName ?: ""
                    listOf(
                        PopupRow.Header(id = companyId, title = companyName ?: "unknown"),
                        *teams.map { team ->
                            PopupRow.Item(
                                id = team.teamId,
                                title = team.teamName ?: "Unnamed Team"
                            )
                        }.toTypedArray(),
                        PopupRow.Separator
                    )
                }
        } else {
            companies.map {
                PopupRow.Item(
                id = it.teamId,
                title = it.teamName ?: "Unnamed Team"
            ) }
        }
        // Loading and error states are only passed while no devices are known. A refresh or
        // failure therefore keeps an already listed set of devices on screen.
        DevicesMain(
            devices = allDevices?.map {
                // A device is marked selected by equality with the state's selectedDevice, so at
                // most the matching device (by equals) is highlighted.
                com.dorsalix.icarus.ui_common_compose.DeviceWrapper(
                    it.device,
                    it.isFavorite,
                    it.device == devicesState.selectedDevice
                )
            } ?: emptyList(),
            eventsFlow = eventsManager.eventFlow,
            isOnline = isInternetConnected,
            versionName = getString(R.string.version_x, DevicesConfig.appVersion),
            userName = user?.let { it.username ?: it.email },
            companyName = company?.name,
            mediaSyncSummaryUiState = mediaSyncSummaryState,
            flightLogsSummaryUiState = flightLogsSyncSate,
            permissionsCardUiState = permissionsCardState,
            updateCardUiState = updaterCardState,
            teamSwitchSelectorUiState = DevicesTeamSwitchSelectorUiState(
                teamName = teams?.teamName ?: "",
                isSelectionEnabled = teamList.isNotEmpty() && teamList.size > 1,
                isLoading = isTeamChanging,
                isExpanded = false
            ),
            onSyncMedia = {

            },
            onSyncLogs = {
                flightLogsSummaryManager.syncLogs()

            },
            onGetPermissions = ::handlePermissionsAccept,
            onHidePermissions = { wasShowingPermissions = true },
            onUpdateClick = ::handleAppUpdatePositive,
            onHideUpdate = { wasShowingUpdates = true },
            onShareLogsClick = ::handleShareInternalLogs,
            onSignOutClick = ::handleSignOut,
            titleText = getString(R.string.select_device),
            instructionsText = getString(R.string.instructions),
            isLoading = devicesState.isLoading && allDevices.isNullOrEmpty(),
            errorTitle = if (devicesState.error != null && allDevices.isNullOrEmpty()) getString(R.string.error_happened) else null,
            onUploadClick = ::handleUpload,
            onScreenShareClick = ::handleStartScreenShare,
            onDeviceClick = ::onDeviceClick,
            onNextClick = ::handleNext,
            primaryButtonEnabled = canRegisterSDK,
            droneIconRes = aircraftImageRes.takeIf { showConnectionImage },
            deviceConnected = deviceConnected,
            isConnected = isConnected,
            isConnecting = isConnecting,
            connectionContent = {
                if (isManualConnection) {
                    // Only composed when manual connection types exist. Connect and camera-network
                    // actions are forwarded to the SDK register view model, and the camera search
                    // goes through the permission check in handleFindAndConnectCamera.
                    MavlinkConnectionCompose(
                        selectedType = connectionType ?: DroneConnectionType.Emulator,
                        address = connectionAddress,
                        isConnected = isConnected,
                        isConnecting = isConnecting,
                        onConnect = { type, address ->
                            registerSdkViewModel.connect(type, address)
                        },
                        resolveAddress = registerSdkViewModel::addressFor,
                        cameraNetworkSetupState = cameraNetworkSetupState,
                        wifiPassword = wifiPassword ?: "",
                        videoStreamUri = videoStreamUri,
                        onFindAndConnectCamera = ::handleFindAndConnectCamera,
                        onSelectCameraNetwork = { ssid, password ->
                            registerSdkViewModel.joinCameraNetwork(ssid, password)
                        }
                    )
                }
            },
            cameraFeedVisible = aircraft,
            showBuySubscription = aircraft,
            showTrialExpired = aircraft,
            showMenu = !isAutostart,
            isUpdaterAvailable = isUpdaterAvailable,
            isTeamChanging = isTeamChanging,
            changingToTeamName = changingTo?.teamName ?: "",
            teamListState = teamListState,
            selectedId = activeTeamId,
            showHeadersInTeamSwitcher = showCompanyHeaders,
            onTeamSwitcherItemSelected = ::handleTeamSelectedById
        )
    }

    /**
     * Ignores taps while an archive is already being prepared. The finished archive arrives later
     * through the shareLogsEvent collector started in initObservers.
     */
    internal fun handleShareInternalLogs() {
        val preparingLogs = logsViewModel.isPreparingArchive.value
        if (preparingLogs) return

        showToast(getString(R.string.preparing_internal_logs))

        logsViewModel.shareLogs()
    }

    internal fun shareLogsArchive(zipPath: String) {
        runCatching {
            // The authority is built from the package name plus .fileProvider and must match the
            // declared FileProvider. A path outside its configured roots throws, and runCatching
            // turns that into the failure toast.
            val logsFileUri = FileProvider.getUriForFile(
                requireContext(),
                "${requireContext().packageName}.fileProvider",
                File(zipPath)
            )

            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "application/zip"
                putExtra(Intent.EXTRA_STREAM, logsFileUri)
                // Lets the app chosen in the chooser read the content URI without broader storage
                // access.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            startActivity(Intent.createChooser(intent, null))
        }.onFailure {
            showToast(getString(R.string.file_share_failed))
        }
    }

    internal fun handleSignOut() {
        // Runs in the fragment's own scope rather than the view's. Any sign-out exception is
        // swallowed by the empty handler.
        lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            identityRepository.signOut()
        }
    }

    private fun openSettingsIfPermanentlyDenied(result: Map<String, Boolean>) {
        // Keeps only permissions that were refused and for which the system would show no
        // rationale. For example, {CAMERA=false, LOCATION=true} reaches settings only if CAMERA
        // has no rationale.
        val deniedPermissions = result.filterValues { granted -> !granted }.keys.filter { permission ->
            !shouldShowRequestPermissionRationale(permission)
        }

        if (deniedPermissions.isNotEmpty()) {
            Timber.d("Permissions permanently denied: ${deniedPermissions.joinToString()}")

            showToast(getString(R.string.please_grand_permissions))

            // Opening the settings screen can fail if no activity handles the intent; the failure
            // is only logged.
            runCatching {
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:${requireContext().packageName}")
                    )
                )
            }.onFailure { e ->
                Timber.e(e, "Unable to open app settings")
            }
        }
    }

    internal fun handlePermissionsAccept() {
        permissionsLauncher.launch(permissionsManager.missingPermissionsList.toTypedArray())
    }

    internal fun handleFindAndConnectCamera() {
        // An empty set means everything needed is already granted, so the search starts without a
        // system dialog.
        val permissions = permissionsManager.cameraWifiPermissionsToRequest
        if (permissions.isEmpty()) {
            registerSdkViewModel.findAndConnectCamera()
        } else {
            cameraWifiPermissionsLauncher.launch(permissions)
        }
    }

    /**
     * Tapping while a download runs does nothing even though the button reads install; only a
     * ready update installs, and only an idle available update starts downloading.
     */
    internal fun handleAppUpdatePositive() {
        val uiState = updater.uiState
        if (uiState.isReadyToInstall) {
            updater.onInstallAcceptedByUser()
        } else if (uiState.updateAvailable && !uiState.isDownloadingUpdate) {
            updater.onDownloadUpdateAcceptedByUser()
        }
    }

    internal fun handleUpload() {
        actionWithFetchCheck(true) {
            // Where no storage permission is needed, the media sessions open at once. Otherwise,
            // Android 11 and above sends the user to the all-files-access screen, and older
            // versions request the runtime media permissions. Those older requests do not reopen
            // the sessions afterwards, so the user taps again.
            if (permissionsManager.shouldAskForStoragePermission().not()) {
                openSDCardSessions()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    storagePermissionsLauncher.launch(
                        Intent(
                            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:${context?.packageName}")
                        )
                    )
                } else {
                    permissionsLauncher.launch(permissionsManager.missingMediaPermissions)
                }
            }
        }
    }

    internal fun handleStartScreenShare() {
        actionWithFetchCheck(true) {
            // continueWithDevice gates the flow: a false result shows the generic error toast
            // instead of navigating.
            if (viewModel.continueWithDevice()) {
                (requireActivity() as ToFlowNavigatable).navigateToFlow(NavigationFlow.ScreenShareFlow)
            } else {
                showToast(getString(R.string.error_happened))
            }
        }
    }

    /**
     * Checked in order: device, then whether the SDK can register, then permissions. When
     * permissions are missing, only the request is launched and the user must press next again to
     * reach the flight flow.
     */
    internal fun handleNext() {
        actionWithFetchCheck(false) {
            if (viewModel.continueWithDevice()) {
                if (canRegisterSDK) {
                    if (permissionsManager.missingPermissionsList.isEmpty()) {
                        // The flight-screen event is emitted and landscape orientation applied
                        // before navigating to the Autofly flow.
                        eventsManager.provideEvent(AutoflyEvent.DeviceFlightScreenEntered(autoflyDjiManager.droneName))
                        activity?.landscape()
                        (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.AutoflyFlow)
                    } else {
                        permissionsLauncher.launch(permissionsManager.missingPermissionsList.toTypedArray())
                    }
                } else {
                    (requireActivity() as ToFlowNavigatable).navigateToFlow(NavigationFlow.DroneConnectionFlow)
                }
            } else {
                showToast(getString(R.string.error_happened))
            }
        }
    }

    internal fun onDeviceClick(device: Device) {
        viewModel.deviceSelected(DeviceWrapper(device))
    }

    internal fun handleTeamSelectedById(teamId: String) {
        // Looks the id up in the view model's team list. An id that is not found is ignored, so no
        // switch starts.
        val selected = teamsViewModel.teams?.find { it.teamId == teamId }
        if (selected != null) {
            teamsViewModel.switchTeam(selected)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to the view lifecycle so they follow this view's create and destroy
        // cycle. They are removed again in onDestroyView in the reverse order.
        viewLifecycleOwner.lifecycle.addObserver(viewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(teamsViewModel.lifecycleObserver)

        initObservers()

        startViewModel.checkSession()

        openScreenTime = System.currentTimeMillis()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        openScreenTime = 0L
        viewLifecycleOwner.lifecycle.removeObserver(teamsViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(viewModel.lifecycleObserver)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the system UI setting for the current autostart mode is
        // reapplied after returning from another screen.
        activity?.showSystemUI(DevicesConfig.isAutostart)
    }

    private fun initObservers() {
        val missingPermissionsFlow = permissionsManager.missingPermissionsFlow
        viewLifecycleOwner.lifecycleScope.launch {
            initObserversCollect(viewLifecycleOwner, Lifecycle.State.RESUMED, missingPermissionsFlow)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.userFlow.collect {
                }
            }
        }
        // A non-null company starts a subscription check. Because checkSubscription replaces any
        // running job, a burst of emissions leaves only the latest check running.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Upstream errors are swallowed, and this collector then ends until the view next
                // reaches RESUMED.
                viewModel.companyFlow
                    .catch { }
                    .collect { company ->
                        if (company != null) {
                            checkSubscription()
                        }
                    }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                identityRepository
                    .isSignedInFlow()
                    .collect {

                    }
            }
        }
        // Collected while the view is at least STARTED, so archive results produced while the
        // screen is stopped are not handled by this collector.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                logsViewModel.shareLogsEvent
                    .catch { }
                    .collect { event ->
                        when (event) {
                            is ShareLogsEvent.ArchiveReady -> shareLogsArchive(event.zipPath)
                            ShareLogsEvent.NoLogs -> {
                                showToast(getString(R.string.no_internal_logs_to_share))
                            }

                            ShareLogsEvent.Failed -> {
                                showToast(getString(R.string.internal_logs_packing_failed))
                            }
                        }
                    }
            }
        }
        // All three freemium events are ignored in autostart mode. The trial-expired event leads
        // to the same upgrade flow as the upgrade dialog.
        freemiumViewModel.openBuySubscriptionFragment.observe(viewLifecycleOwner) {
            if (!isAutostart) (requireActivity() as ToFlowNavigatable).navigateToFlow(NavigationFlow.BuySubscriptionFlow)
        }
        freemiumViewModel.openUpgradeSubscriptionDialog.observe(viewLifecycleOwner) {
            if (!isAutostart) (requireActivity() as ToFlowNavigatable).navigateToFlow(NavigationFlow.UpgradeSubscriptionFlow)
        }
        freemiumViewModel.openTrialExpiredDialog.observe(viewLifecycleOwner) {
            if (!isAutostart) (requireActivity() as ToFlowNavigatable).navigateToFlow(NavigationFlow.UpgradeSubscriptionFlow)
        }
        viewModel.continueWithDevice.observe(viewLifecycleOwner) {
            (requireActivity() as ToFlowNavigatable).navigateToFlow(NavigationFlow.DroneConnectionFlow)
        }
        // The event value is inserted into the team_changed_to text.
        teamsViewModel.switchTeamFinished.observe(viewLifecycleOwner) {
            showToast(getString(R.string.team_changed_to, it))
        }
    }

    /**
     * The earlier job goes through cancelCoroutine before the new one replaces it, so at most one
     * check is tracked. The check runs on the IO dispatcher in the fragment scope, and its
     * exceptions are swallowed.
     */
    internal fun checkSubscription() {
        checkSubscriptionJob.cancelCoroutine()
        checkSubscriptionJob = null
        checkSubscriptionJob =
            lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                withContext(Dispatchers.IO) {
                    checkSubscriptionAfterDelay()
                }
            }
    }

    private fun openSDCardSessions() {
        // The media sessions flow receives the FILE media type as an ordinal under the "type" key.
        if (viewModel.continueWithDevice()) {
            (requireActivity() as ToFlowNavigatable).navigateToFlow(
                NavigationFlow.MediaSessionsFlow,
                bundleOf("type" to AutoflyMediaType.FILE.ordinal)
            )
        } else {
            showToast(getString(R.string.error_happened))
        }
    }

    /**
     * The wait toast replaces the action while a fetch or team change is running. An exception
     * from the launched block goes to the handler, which then runs the action.
     */
    private fun actionWithFetchCheck(onlySession: Boolean, action: () -> Unit) {
        lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> action() }) {
            // Runs the action only when no fetch or team change is in progress
            if (viewModel.isFetching(onlySession) || teamsViewModel.isChangingTeam) {
                showWaitToast()
            } else {
                action()
            }
        }
    }

    /**
     * Throttles repeated taps. For example, with a toast at 10000 ms, a call at 11000 is skipped
     * (1000 ms is not over 2500), while one at 12600 shows a new toast. The text is chosen from
     * whether a team change is running at the time of the call.
     */
    internal fun showWaitToast() {
        if (System.currentTimeMillis() - toastShownTime > TOAST_SHOWING_INTERVAL) {
            toastShownTime = System.currentTimeMillis()
            showToast(
                getString(
                    if (teamsViewModel.isChangingTeam) R.string.wait_for_team_change
                    else R.string.upload_media_disabled_due_session_check
                )
            )
        }
    }

    companion object {
        /**
         * Minimum gap in milliseconds between two wait toasts.
         */
        private const val TOAST_SHOWING_INTERVAL = 2500L
    }
}
