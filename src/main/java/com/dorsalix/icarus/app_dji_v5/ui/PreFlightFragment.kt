/*
 * Shows a non-dismissable, fully expanded bottom sheet that relays the user's pre-flight edits to
 * the manager and mirrors the manager's state back into the same view. onViewCreated ties the
 * manager's lifecycle observer to the view lifecycle, installs a callback whose methods each
 * forward one change to the matching manager call, and collects the manager's state flow into the
 * view while the fragment is resumed. onDestroyView undoes these links in reverse, detaching the
 * callback and observer before dropping the binding.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorsalix.icarus.app_dji_v5.R
import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyRcControlMode
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleAvoidanceType
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionDirection
import com.dorsalix.icarus.core_sdk_architecture.pre_flight_check.AutoflyPreFlightCheckManager
import com.dorsalix.icarus.ui_common.databinding.FragmentPreFlightBinding
import com.dorsalix.icarus.ui_common.pre_flight_check.PreFlightCallback
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import org.koin.android.ext.android.inject

/**
 * Bottom sheet for pre-flight settings configuration.
 */
class PreFlightFragment : BottomSheetDialogFragment() {

    /**
     * Manager used to fetch and update pre-flight states.
     */
    private val manager: AutoflyPreFlightCheckManager by inject()
    /**
     * Non-null only between onCreateView and onDestroyView, so later code reaches the view through
     * safe calls and does nothing once it is gone.
     */
    private var binding: FragmentPreFlightBinding? = null
    /**
     * Held as a field so onDestroyView can clear it alongside the view's own reference.
     */
    private var callback: PreFlightCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPreFlightBinding.inflate(inflater, container, false)
        // The non-null assertion cannot fail because the binding was assigned on the line above.
        return binding!!.root
    }

    /**
     * Applies the app's bottom sheet style to the dialog in place of the default one.
     */
    override fun getTheme(): Int = R.style.PreFlightBottomSheetDialogTheme

    override fun onDestroyView() {
        // The view's reference is cleared before the binding is dropped, while the view is still
        // reachable, so the view no longer holds this fragment's callback.
        binding?.preFlightView?.callback = null
        callback = null
        // Pairs with the addObserver call in onViewCreated, so the manager stops observing a view
        // lifecycle that is ending.
        viewLifecycleOwner.lifecycle.removeObserver(manager.lifecycleObserver)
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Link manager lifecycle to fragment lifecycle
        viewLifecycleOwner.lifecycle.addObserver(manager.lifecycleObserver)

        // Configure Bottom Sheet behavior
        runCatching {
            // If the dialog or the sheet container is missing, nothing changes, and any exception
            // here, such as the view having no BottomSheetBehavior, is swallowed by runCatching,
            // leaving the sheet's default behaviour.
            dialog?.findViewById<View>(com.dorsalix.icarus.app_dji_v5.R.id.design_bottom_sheet)?.let {
                BottomSheetBehavior.from(it).apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    skipCollapsed = true        // Do not allow partial state
                    isHideable = false          // Do not allow swipe-down hide
                    isDraggable = false         // Freeze the sheet in expanded state
                }
            }
        }.getOrElse {/*ignore*/ }

        //************************************************************************************************
        //******************************     EVENT LISTENERS     *****************************************
        //************************************************************************************************
        binding?.closeButton?.setOnClickListener { dismiss() }

        // VIEW -> MANAGER: Send user changes (commands) to the manager
        callback = object : PreFlightCallback {
            // Each override passes its arguments straight to one manager method with no checks, so
            // any validation of ranges or values is left to the manager.
            override fun onObstacleTypeChange(type: AutoflyObstacleAvoidanceType) {
                manager.changeObstacleType(type)
            }

            // Brake and warn distances are set separately for each perception direction, so one
            // change affects only the direction passed in.
            override fun onBrakeDistanceChange(direction: AutoflyPerceptionDirection, brakeDistance: Float) {
                manager.changePerceptionBrakeDistances(direction, brakeDistance)
            }

            override fun onWarnDistanceChange(direction: AutoflyPerceptionDirection, warnDistance: Float) {
                manager.changePerceptionWarnDistances(direction, warnDistance)
            }

            override fun onDirectionEnabledChanged(
                direction: AutoflyPerceptionDirection,
                isEnabled: Boolean
            ) {
                manager.changePerceptionEnabled(direction, isEnabled)
            }

            override fun onRthAltitudeChanged(altitude: Int) {
                manager.changeRthAltitude(altitude)
            }

            override fun onMaxAltitudeChanged(altitude: Int) {
                manager.changeMaxAltitude(altitude)
            }

            override fun onMaxDistanceChanged(distance: Int) {
                manager.changeMaxFlightDistance(distance)
            }

            // The distance value and its enabled flag are separate commands, so turning the limit
            // off does not change the stored distance here.
            override fun onMaxDistanceEnableChanged(isEnabled: Boolean) {
                manager.changeMaxFlightDistanceEnabled(isEnabled)
            }

            override fun onSignalLostActionChanged(action: AutoflyFailsafeAction) {
                manager.changeSignalLostAction(action)
            }

            override fun onRcControlModeChanged(mode: AutoflyRcControlMode) {
                manager.changeRcControlMode(mode)
            }

            override fun onLowBatteryLevelChanged(level: Int) {
                manager.changeLowBatteryLevel(level)
            }

            override fun onCriticalLowBatteryLevelChanged(level: Int) {
                manager.changeCriticalLowBatteryLevel(level)
            }
        }

        // The view can only send changes to the manager after this assignment.
        binding?.preFlightView?.callback = callback

        //************************************************************************************************
        //*************************     LISTEN TO MANAGER, UPDATE VIEW     *******************************
        //************************************************************************************************

        // MANAGER -> VIEW: Update visual interface when the pre-flight state changes
        manager.getStateFlow()?.let { stateFlow ->
            // Collect only while the fragment is resumed
            lifecycleScope.launch {
                // Collection stops when the fragment drops below RESUMED and restarts from a fresh
                // collect on the next resume; if getStateFlow returns null, no updates are ever
                // collected.
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    // An error completes this collection after catch; updates resume only when the
                    // block restarts on the next resume.
                    stateFlow
                        .catch {
                            // Errors from the state flow are ignored
                        }
                        .collect { state ->
                            binding?.preFlightView?.updateState(state)
                        }
                }
            }
        }
    }

}
