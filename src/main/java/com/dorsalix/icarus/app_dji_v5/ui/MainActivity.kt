/*
 * The single activity of this app hosts the navigation graph, ties many app-wide managers and view
 * models to its own lifecycle, and turns `NavigationFlow` requests into destinations, deep links,
 * dialogs or task moves. `onCreate` installs the splash screen and inflates the layout. It then
 * registers every lifecycle observer, reacts to sign-out signals by routing to login, and hands
 * the `NavController` to the `Navigator`. It also starts or stops `FlightStateService` from a
 * drone flag. `onDestroy` removes the same observers and stops that service. `restartApp`
 * relaunches the activity with an extra that the new `onCreate` reads to reopen the screen-share
 * flow.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Process
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.dorsalix.icarus.app_dji_v5.R
import com.dorsalix.icarus.app_dji_v5.databinding.ActivityMainBinding
import com.dorsalix.icarus.app_dji_v5.manager.UpdaterV5
import com.dorsalix.icarus.app_dji_v5.service.FlightStateService
import com.dorsalix.icarus.app_dji_v5.service.ScreenShareService
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.isServiceRunning
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.Navigator
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable
import com.dorsalix.icarus.core_sdk_architecture.AutoflyCustomCommentManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightInspector
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMediaExifManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMediaMetadataSyncManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUserRepository
import com.dorsalix.icarus.core_sdk_architecture.CompaniesViewModel
import com.dorsalix.icarus.core_sdk_architecture.RemoteIdViewModel
import com.dorsalix.icarus.core_sdk_architecture.TeamsViewModel
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo.AutoflyFlightLogsManager
import com.dorsalix.icarus.core_sdk_architecture.flight_record.AutoflyFlightRecordManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaManager
import com.dorsalix.icarus.core_sdk_architecture.megaphone.AutoflyMegaphoneManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseMissionsManager
import com.dorsalix.icarus.core_sdk_architecture.mission.lastFlight.LastFlightManager
import com.dorsalix.icarus.core_streaming.ui.AutoflyBaseScreenShareActivity
import com.dorsalix.icarus.feature_atlas.AtlasManager
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.CompassCalibrationViewModel
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.DroneViewModel
import com.dorsalix.icarus.feature_firebase.SendLogsViewModel
import com.dorsalix.icarus.login_flow.view_models.SignUpViewModel
import com.dorsalix.icarus.ui_devices.StartViewModel
import com.dorsalix.icarus.ui_dialogs.ConfirmDialogSliderViewModel
import com.dorsalix.icarus.ui_drawer.DrawerSliderViewModel
import com.dorsalix.icarus.ui_freemium.BuySubscriptionFragment
import com.dorsalix.icarus.ui_freemium.FreemiumViewModel
import dji.v5.manager.datacenter.media.MediaFile
import dji.v5.ux.core.communication.DefaultGlobalPreferences
import dji.v5.ux.core.communication.GlobalPreferencesManager
import dji.v5.ux.core.util.UxSharedPreferencesUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import kotlin.system.exitProcess

/**
 * Acts as both the screen-share host required by the base activity and the `ToFlowNavigatable`
 * that receives every flow request.
 */
class MainActivity : AutoflyBaseScreenShareActivity(), ToFlowNavigatable {
    /**
     * Inflated in `onCreate` and set back to null in `onDestroy`; the `binding` getter throws if
     * it is read outside that window.
     */
    private var _binding: ActivityMainBinding? = null
    private val binding: ActivityMainBinding
        get() = _binding!!

    /**
     * Has no controller until `onCreate` calls `setNavController`, so it can only be used for
     * navigation after that point.
     */
    private val navigator = Navigator()

    // app lifecycle-aware entities
    private val sendLogsViewModel: SendLogsViewModel by viewModel()
    private val freemiumViewModel: FreemiumViewModel by viewModel()
    private val startViewModel: StartViewModel by viewModel()
    private val signUpViewModel: SignUpViewModel by viewModel()
    private val companiesViewModel: CompaniesViewModel by viewModel()
    private val confirmViewModel: ConfirmDialogSliderViewModel by viewModel()
    private val droneViewModel: DroneViewModel by viewModel()
    /**
     * Obtained through `inject` rather than `viewModel`, so its lifetime follows its Koin
     * definition and not this activity's ViewModelStore.
     */
    private val mediaViewModel: AutoflyMediaManager<MediaFile> by inject()
    private val djiViewModel: AutoflySDKRegisterViewModel by viewModel()
    private val drawerViewModel: DrawerSliderViewModel by viewModel()
    private val compassCalibrationViewModel: CompassCalibrationViewModel by viewModel()
    private val teamsViewModel: TeamsViewModel by viewModel()

    /**
     * These `inject` delegates resolve lazily, so each one is first fetched from Koin when
     * `onCreate` reads its observer.
     */
    private val identityRepository: IdentityRepository by inject()
    private val missionsManager: AutoflyBaseMissionsManager by inject()
    private val mediaExifManager: AutoflyMediaExifManager by inject()
    private val updater: UpdaterV5 by inject()

    private val userRepository: AutoflyUserRepository by inject()
    private val networkConnectivityManager: NetworkConnectivityManager by inject()
    private val atlasManager: AtlasManager by inject()
    private val lastFlightManager: LastFlightManager by inject()
    private val flightRecordManager: AutoflyFlightRecordManager by inject()
    private val customCommentManager: AutoflyCustomCommentManager by inject()
    private val flightInspector: AutoflyFlightInspector by inject()
    private val megaphoneManager: AutoflyMegaphoneManager by inject()
    private val syncMetadataManager: AutoflyMediaMetadataSyncManager by inject()
    private val flightLogsManager: AutoflyFlightLogsManager by inject()
    /**
     * Named as a manager but obtained as an activity-scoped view model, like the delegates above
     * it.
     */
    private val remoteIdManager: RemoteIdViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before `super.onCreate`, as the AndroidX splash screen requires, so the splash
        // theme takes effect before the layout is set.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        _binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Each observer added here is brought up to the activity's current state and then follows
        // it. `onDestroy` removes the same set, so an observer added or dropped here must be
        // changed there too.
        lifecycle.addObserver(djiViewModel.activityLifecycleObserver)
        lifecycle.addObserver(networkConnectivityManager.lifecycleObserver)
        lifecycle.addObserver(userRepository.lifecycleObserver)
        lifecycle.addObserver(identityRepository.lifecycleObserver)
        lifecycle.addObserver(companiesViewModel.lifecycleObserver)
        lifecycle.addObserver(mediaExifManager.lifecycleObserver)
        lifecycle.addObserver(mediaViewModel.activityLifecycleObserver)
        lifecycle.addObserver(updater.lifecycleObserver)
        lifecycle.addObserver(atlasManager.lifecycleObserver)
        lifecycle.addObserver(lastFlightManager.lifecycleObserver)
        lifecycle.addObserver(flightRecordManager.appLifecycleObserver)
        lifecycle.addObserver(customCommentManager.appLifecycleObserver)
        // `streamingViewModel` comes from the screen-share base activity, not from this class.
        lifecycle.addObserver(streamingViewModel.appLifecycleObserver)
        lifecycle.addObserver(flightInspector.appLifecycleObserver)
        lifecycle.addObserver(syncMetadataManager.lifecycleObserver)
        lifecycle.addObserver(megaphoneManager.appLifecycleObserver)
        lifecycle.addObserver(flightLogsManager.appLifecycleObserver)
        lifecycle.addObserver(remoteIdManager.lifecycleObserver)
        lifecycle.addObserver(sendLogsViewModel.appLifecycleObserver)

        // Only a `false` value acts: missions and teams are cleared before routing to login. The
        // `LoginFlow` branch skips navigation when a login screen is already showing, so repeated
        // `false` emissions do not stack destinations.
        startViewModel.loggedIn.observe(this) { loggedIn ->
            if (!loggedIn) {
                missionsManager.onSignedOut()
                teamsViewModel.onSignedOut()
                navigateToFlow(NavigationFlow.LoginFlow)
            }
        }

        // Every sign-out event runs the same cleanup and login routing as a `false` `loggedIn`
        // value, whatever the event carries.
        identityRepository.signOutEvent.asLiveData().observe(this) {
            missionsManager.onSignedOut()
            teamsViewModel.onSignedOut()
            navigateToFlow(NavigationFlow.LoginFlow)
        }

        // Throws if `nav_host_fragment` is missing or is not a `NavHostFragment`, so the layout
        // must provide one.
        val navController =
            (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        navigator.setNavController(navController)

        // Each emitted flag starts or stops the service. The `isServiceRunning` checks mean a
        // repeated `true` does not start it twice and a `false` with no service does nothing.
        // Collection runs on `lifecycleScope` and ends on destroy. An upstream error ends
        // collection without being logged.
        droneViewModel.activateFlightStateService.onEach { active ->
            if (active) {
                if (!isServiceRunning(FlightStateService::class.java)) {
                    startService(Intent(this, FlightStateService::class.java))
                }
            } else {
                if (isServiceRunning(FlightStateService::class.java)) {
                    stopService(Intent(this, FlightStateService::class.java))
                }
            }
        }.catch { }.launchIn(this.lifecycleScope)

        // Prepares the DJI UX preference stores; this runs after the observers and subscriptions
        // above are in place.
        UxSharedPreferencesUtil.initialize(this)
        GlobalPreferencesManager.initialize(DefaultGlobalPreferences(this))
        // The extra is set only by `restartApp`. Navigation is deferred 200 ms on
        // `lifecycleScope`, so it runs after `onCreate` returns and is dropped if the activity is
        // destroyed first.
        if (intent.getBooleanExtra(SCREEN_SHARE_RESTART_KEY, false)) {
            lifecycleScope.launch {
                delay(200)
                navigateToFlow(NavigationFlow.ScreenShareFlow)
            }
        }
    }

    /**
     * Runs `super.onDestroy` first, then drops the binding, unregisters the observers, stops the
     * flight-state service and resets the sign-up form data.
     */
    override fun onDestroy() {
        super.onDestroy()
        _binding = null
        lifecycle.removeObserver(djiViewModel.activityLifecycleObserver)
        lifecycle.removeObserver(networkConnectivityManager.lifecycleObserver)
        lifecycle.removeObserver(userRepository.lifecycleObserver)
        lifecycle.removeObserver(identityRepository.lifecycleObserver)
        lifecycle.removeObserver(mediaExifManager.lifecycleObserver)
        lifecycle.removeObserver(companiesViewModel.lifecycleObserver)
        lifecycle.removeObserver(mediaViewModel.activityLifecycleObserver)
        lifecycle.removeObserver(updater.lifecycleObserver)
        lifecycle.removeObserver(atlasManager.lifecycleObserver)
        lifecycle.removeObserver(lastFlightManager.lifecycleObserver)
        lifecycle.removeObserver(flightRecordManager.appLifecycleObserver)
        lifecycle.removeObserver(customCommentManager.appLifecycleObserver)
        lifecycle.removeObserver(streamingViewModel.appLifecycleObserver)
        lifecycle.removeObserver(flightInspector.appLifecycleObserver)
        lifecycle.removeObserver(sendLogsViewModel.appLifecycleObserver)
        lifecycle.removeObserver(syncMetadataManager.lifecycleObserver)
        lifecycle.removeObserver(megaphoneManager.appLifecycleObserver)
        lifecycle.removeObserver(flightLogsManager.appLifecycleObserver)
        lifecycle.removeObserver(remoteIdManager.lifecycleObserver)
        // The service is tied to this activity, so it is stopped here even if the drone flag last
        // asked for it to run.
        if (isServiceRunning(FlightStateService::class.java)) {
            stopService(Intent(this, FlightStateService::class.java))
        }
        // Overwrites the sign-up form data with a fixed value when the activity goes away.
        signUpViewModel.setFormData(" ; ")
    }

    /**
     * For `isStart`, the ready callback is registered before the service starts, so it is in place
     * whenever the service reports readiness. Because it is started as a foreground service,
     * Android requires the service to promote itself to the foreground shortly after starting.
     * Stopping does not clear the callback.
     */
    override fun startOrStopShareService(isStart: Boolean, startedCallback: (() -> Unit)?) {
        if (isStart) {
            ScreenShareService.setServiceReadyCallback { startedCallback?.invoke() }
            ContextCompat.startForegroundService(this, Intent(this, ScreenShareService::class.java))
        } else {
            stopService(Intent(this, ScreenShareService::class.java))
        }
    }

    /**
     * The new-task and clear-task flags replace the whole task with a fresh `MainActivity`.
     * `startActivity` hands the intent to the system before this process is killed, so the
     * relaunch happens in a new process whose `onCreate` sees the restart extra.
     */
    override fun restartApp() {
        val intent = Intent(this@MainActivity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra(SCREEN_SHARE_RESTART_KEY, true)
        startActivity(intent)
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    /**
     * Returns false when the back stack has nothing left to pop.
     */
    override fun navigationPopBackStack(): Boolean =
        findNavController(R.id.nav_host_fragment).popBackStack()

    /**
     * Only the devices and landing destinations count as start destinations. A null current
     * destination returns false.
     */
    override fun isStartDestination(): Boolean {
        if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.devicesFragment
            || findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.landingFragment) return true
        return false
    }

    /**
     * `params` is passed on only by `MediaSessionsFlow` and `RemoteIdFlow`; every other branch
     * ignores it. Any `Throwable` is logged and swallowed, so a failed navigation is invisible to
     * the caller. For example, an action not reachable from the current destination makes
     * `navigate` throw and is handled this way.
     */
    @SuppressLint("RestrictedApi")
    override fun navigateToFlow(flow: NavigationFlow, params: Bundle?) {
        try {
            when (flow) {
                NavigationFlow.DevicesFlow -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.action_devices_flow)
                }

                NavigationFlow.LoginFlow -> {
                    // Prevents a second login graph from being pushed while one of the four login
                    // screens is current.
                    if (!isLoginFlow())
                        findNavController(R.id.nav_host_fragment).navigate(R.id.action_login_flow)
                }

                NavigationFlow.BuySubscriptionFlow -> {
                    // Unlike `PreFlightFlow`, no existing fragment is checked by tag, so each call
                    // shows a new instance.
                    BuySubscriptionFragment().show(supportFragmentManager, "BuySubscriptionFragment")
                }

                NavigationFlow.ConfirmSendingLogsFlow -> {
                    // The URI must match a deep link declared in the navigation graph. If none
                    // matches, `navigate` throws and the catch below logs it.
                    val deepLinkRequest = NavDeepLinkRequest.Builder
                        .fromUri(Uri.parse("autofly://openConfirmSendingLogsDialog.go"))
                        .build()
                    findNavController(R.id.nav_host_fragment).navigate(deepLinkRequest)
                }
                NavigationFlow.DroneConnectionFlow -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.open_register_sdk_flow)
                }

                NavigationFlow.ScreenShareFlow -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.open_screen_share_flow)
                }

                NavigationFlow.UpgradeSubscriptionFlow -> {
                    val deepLinkRequest = NavDeepLinkRequest.Builder
                        .fromUri(Uri.parse("autofly://openUpgradeSubscriptionFragment.go"))
                        .build()
                    findNavController(R.id.nav_host_fragment).navigate(deepLinkRequest)
                }
                NavigationFlow.MinimizeApp -> {
                    // Sends the whole task to the background without finishing the activity,
                    // whether or not it is the task root.
                    moveTaskToBack(true)
                }

                NavigationFlow.AutoflyFlow -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.openAutoflyFragment)
                }

                NavigationFlow.FirstFlyFlow -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.open_first_fly_flow)
                }

                NavigationFlow.ConfirmDialog -> {
                    val deepLinkRequest = NavDeepLinkRequest.Builder
                        .fromUri(Uri.parse("autofly://openConfirmDialog.go"))
                        .build()
                    findNavController(R.id.nav_host_fragment).navigate(deepLinkRequest)
                }
                NavigationFlow.ConfirmSliderDialog -> {
                    val deepLinkRequest = NavDeepLinkRequest.Builder
                        .fromUri(Uri.parse("autofly://openConfirmSliderDialog.go"))
                        .build()
                    findNavController(R.id.nav_host_fragment).navigate(deepLinkRequest)
                }
                NavigationFlow.MediaSessionsFlow -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.action_media_flow, params)
                }
                NavigationFlow.MediaFolderNameDialog -> {
                    val deepLinkRequest = NavDeepLinkRequest.Builder
                        .fromUri(Uri.parse("autofly://openSyncFolderNameDialog.go"))
                        .build()
                    findNavController(R.id.nav_host_fragment).navigate(deepLinkRequest)
                }

                NavigationFlow.RTKDialog -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.openRTKDialog)
                }
                NavigationFlow.CompassCalibrationDialog -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.openCompassCalibrationDialog)
                }
                NavigationFlow.RemoteIdFlow -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.openRemoteIdFragment, params)
                }
                NavigationFlow.FlightLogsFlow -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.openFlightLogsFragment)
                }
                NavigationFlow.InternalFilesFlow -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.openInternalFilesFragment)
                }
                NavigationFlow.PreFlightFlow -> {
                    // The tag lookup keeps the pre-flight sheet from being shown twice while one
                    // is already attached.
                    if(supportFragmentManager.findFragmentByTag("PreFlightBottomSheetFragment") == null) {
                        PreFlightFragment().show(supportFragmentManager, "PreFlightBottomSheetFragment")
                    }
                }
            }
        } catch (e: Throwable) {
            // Logs the failed flow name with the exception; the user sees no error.
            timber.log.Timber.e(e, "Navigation to $flow failed")
        }
    }

    /**
     * Treats landing, sign-up, sign-in and forgot-password as the login flow. Any other
     * destination, or none, returns false.
     */
    private fun isLoginFlow(): Boolean {

        if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.landingFragment
            || findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.signUpFragment
            || findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.signInFragment
            || findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.forgotPasswordFragment
        ) return true
        return false
    }


    companion object {
        /**
         * Intent extra set by `restartApp` and read in `onCreate` to reopen screen sharing after a
         * restart.
         */
        private const val SCREEN_SHARE_RESTART_KEY = "SCREEN_SHARE_RESTART_KEY"
    }
}
