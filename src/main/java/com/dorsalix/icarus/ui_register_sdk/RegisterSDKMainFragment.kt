/*
 * Drives the drone connection screen of SDK registration: it gets permissions granted, starts
 * registration, shows live connection state and then moves on to flying. onViewCreated sets
 * landscape, initialises the connection view model, builds the views and observers and runs the
 * autostart check. Each onResume refreshes the connection views and asks the permissions manager
 * to check permissions. The manager's missing-permissions flow then either starts registration or
 * opens the system request, whose result goes back to the manager. Connection and aircraft-name
 * updates all pass through updateConnectionViews, which also starts or ends the pulse animation.
 * In autostart mode a connected product sends the user straight to the autofly flow.
 */
package com.dorsalix.icarus.ui_register_sdk

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_common.PermissionsManager
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.landscape
import com.dorsalix.icarus.core_common.showSystemUI
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterViewModel
import com.dorsalix.icarus.ui_register_sdk.databinding.FragmentRegisterSdkBinding
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegisterSDKMainFragment :
    BaseBindingFragment<FragmentRegisterSdkBinding>(FragmentRegisterSdkBinding::inflate) {

    /**
     * Pulse on the drone image: built in initViews, run while disconnected, ended once connected
     * or when the view is destroyed. It is nulled so it does not keep a destroyed view.
     */
    private var droneAnimator: ObjectAnimator? = null
    /**
     * Scoped to the activity, so the same registration state is shared with other fragments of
     * that activity.
     */
    internal val viewModel: AutoflySDKRegisterViewModel by activityViewModel()
    private val permissionsManager: PermissionsManager by inject()
    private val connectionViewModel: ConnectionViewModel by viewModel()
    private val registerManager: AutoflySDKRegisterManager by inject()

    /**
     * Registered as a field because the Activity Result API needs registration before the fragment
     * starts. The callback ignores the granted map and lets the permissions manager re-check on
     * its own.
     */
    private val requestPermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            permissionsManager.onRequestPermissionResult()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.landscape()

        connectionViewModel.init()
        initViews()
        initObservers()
        handleAutostartInit()
    }

    override fun onDestroyView() {
        // Any failure while ending the animator is swallowed, so super.onDestroyView always runs.
        runCatching {
            droneAnimator?.end()
            droneAnimator = null
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        activity?.showSystemUI(RegisterSDKConfig.isAutostart == true)
        updateConnectionViews()
        permissionsManager.checkAndRequestPermissions()
    }

    private fun initObservers() {
        viewModel.apply {

            // Each flow is collected only while the view lifecycle is at least RESUMED
            val permissionsOwner = viewLifecycleOwner
            permissionsOwner.lifecycleScope.launch {
                permissionsOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    // An empty list means nothing is missing, so registration starts; otherwise
                    // only the missing permissions are requested. catch swallows upstream errors
                    // and ends this collection, but repeatOnLifecycle starts it again on the next
                    // resume.
                    permissionsManager.missingPermissionsFlow.catch { }.collect { list ->
                        if (list.isEmpty()) viewModel.registerSDK()
                        else requestPermissionsLauncher.launch(list.toTypedArray())
                    }
                }
            }

            val aircraftNameOwner = viewLifecycleOwner
            aircraftNameOwner.lifecycleScope.launch {
                aircraftNameOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    registerManager.aircraftName.catch { }.collect {
                        // The emitted value is ignored: the name is read back from the manager,
                        // and connection state falls back to registerManager.isConnected().
                        updateConnectionViews(aircraftName = registerManager._aircraftName)
                    }
                }
            }

            val connectionStatusOwner = viewLifecycleOwner
            connectionStatusOwner.lifecycleScope.launch {
                connectionStatusOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    registerManager.connectionStatusFlow.catch { }.collect {
                        // A null status is treated as disconnected.
                        updateConnectionViews(it.data ?: false, registerManager._aircraftName)
                    }
                }
            }

            val aircraftImageOwner = viewLifecycleOwner
            aircraftImageOwner.lifecycleScope.launch {
                aircraftImageOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    registerManager.aircraftImageRes.catch { }.collect {
                        binding.droneImage.setImageResource(it)
                    }
                }
            }

            connectionViewModel.emailLiveData.observe(viewLifecycleOwner) {
                binding.email.text = it
            }
            connectionViewModel.deviceInfo.observe(viewLifecycleOwner) {
                binding.selectedDeviceInfo.text = it
            }

            // Exactly one of the two next buttons is shown. Both call goFly, so only their look
            // differs.
            productConnected.observe(viewLifecycleOwner) {
                binding.next.visibleElseGone(it)
                binding.nextNotConnected.visibleElseGone(!it)
            }

            // Checked once, when the view is created. handleAutostartDroneConnected runs on every
            // true emission from this second observer.
            if (RegisterSDKConfig.isAutostart) {
                productConnected.observe(viewLifecycleOwner) {
                    if (it) handleAutostartDroneConnected()
                }
            }
        }
    }

    private fun initViews() {
        with(binding) {
            back.setOnClickListener {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
            droneConnectionStatus.setText(R.string.no_device)
            next.setOnClickListener { goFly() }
            nextNotConnected.setOnClickListener { goFly() }
        }

        // Scales the image down to 95% and back, taking 2 s each way, forever. It is only built
        // here; updateConnectionViews starts it.
        droneAnimator = ObjectAnimator.ofPropertyValuesHolder(
            binding.droneImage,
            PropertyValuesHolder.ofFloat("scaleX", 0.95f),
            PropertyValuesHolder.ofFloat("scaleY", 0.95f)
        ).apply {
            duration = 2000
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
        }
    }

    private fun updateAircraftName(
        isConnected: Boolean = registerManager.isConnected(),
        aircraftName: String? = registerManager._aircraftName
    ) {
        // Connected shows the aircraft name, or the unknown-drone text if the name is null.
        // Disconnected shows the connecting text.
        if (isConnected) {
            binding.droneConnectionStatus.text = aircraftName ?: getString(R.string.unknown_drone)
        } else {
            binding.droneConnectionStatus.setText(R.string.connecting)
        }
    }

    private fun updateConnectionViews(
        isConnected: Boolean = registerManager.isConnected(),
        aircraftName: String? = registerManager._aircraftName
    ) {
        updateAircraftName(isConnected, aircraftName)
        if (isConnected) {
            binding.droneConnectionStatusInfo.setText(R.string.successfully_connected)
            binding.connectionIcon.setImageResource(R.drawable.ic_connected)
            binding.progressBar.gone()
            binding.successIcon.visible()
            binding.successLabel.visible()
            droneAnimator?.end()
        } else {
            binding.droneConnectionStatus.setText(R.string.connecting)
            binding.droneConnectionStatusInfo.setText(R.string.ensure_drone_is_on)
            binding.connectionIcon.setImageResource(R.drawable.ic_connection)
            binding.progressBar.visible()
            binding.successIcon.gone()
            binding.successLabel.gone()
            // Calling start on a running animator would restart it and make the pulse jump, so a
            // running pulse is left alone.
            if (droneAnimator?.isRunning == true) return
            droneAnimator?.start()
        }
    }

    private fun handleAutostartInit() {
        // With autostart on and no device selected, the user goes to device selection first. The
        // hard cast throws if the activity is not a ToFlowNavigatable.
        if (RegisterSDKConfig.isAutostart && connectionViewModel.getDeviceSelected().not())
            (requireActivity() as ToFlowNavigatable).navigateToFlow(NavigationFlow.DevicesFlow)
    }

    /** The flight screen, or the first-fly screen until the first fly has happened. */
    private fun goFly() {
        activity?.landscape()
        (activity as? ToFlowNavigatable)?.navigateToFlow(if (connectionViewModel.firstFlyHappened) NavigationFlow.AutoflyFlow else NavigationFlow.FirstFlyFlow)
    }

    private fun handleAutostartDroneConnected() {
        // The handler swallows all exceptions. The coroutine runs in the view's lifecycle scope,
        // so it is cancelled if the view is destroyed during the 200 ms delay.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(200)
            activity?.landscape()
            // First-fly defaults are applied before going straight to AutoflyFlow, without the
            // firstFlyHappened check that goFly makes.
            viewModel.setFirstFlyDefaultsSettings()
            (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.AutoflyFlow)
        }
    }
}
