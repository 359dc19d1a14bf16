/*
 * A map settings popup that holds a MapSettingsState of camera options for flying and for mission
 * execution and passes each new state to stateChangeCallback. Five flying checkboxes are kept
 * consistent with each other: each flying listener detaches the other four listeners, derives the
 * new state from the old one, writes it back to those checkboxes, reattaches them and then invokes
 * the callback. The three mission checkboxes change only their own flag and also send a
 * MapSettingChanged event through eventsManager. The view is its own LifecycleOwner, resumed on
 * attach and destroyed on detach, when its binding is also released.
 */
package com.dorsalix.icarus.ui_map.fullscreen_settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.ui_map.R
import com.dorsalix.icarus.ui_map.databinding.ViewAutoflyMapSettingsPopupBinding
import org.koin.java.KoinJavaComponent

class AutoflyMapSettingsPopup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context,
    attrs,
    defStyleAttr
), LifecycleOwner {

    /**
     * Resolved lazily through Koin on first access; in the code below only the mission checkbox
     * listeners read it.
     */
    private val eventsManager: AutoflyEventsManager by KoinJavaComponent.inject(AutoflyEventsManager::class.java)

    /**
     * The single source of truth for every checkbox; listeners replace it with copies, and the
     * checkboxes are only ever written from it.
     */
    private var state = MapSettingsState()
    /**
     * Receives the whole state after every change, not just the flag that changed; the default
     * does nothing.
     */
    var stateChangeCallback: (MapSettingsState) -> Unit = {}

    /**
     * A getter, so each read builds a new listener object; enableListenersExcept reads it again on
     * every reattach.
     */
    private val flyingZoomAutoCheckListener
        get() = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            binding.disableListenersExcept(binding.zoomFlyingAuto)

            // Whatever isChecked is, the other four flying flags are forced off, so checking auto
            // zoom with zoom on aircraft and centering on leaves only auto zoom on.
            state = state.copy(
                flyingAutoZoom = isChecked,
                flyingZoomOnAircraft = false,
                flyingZoomOnHomePoint = false,
                flyingZoomOnPilotLocation = false,
                flyingCenteringOnAircraft = false
            )

            // These writes happen while the other listeners are detached, so they change the UI
            // without running the other branches of logic.
            binding.zoomFlyingOnAircraftCheckBox.isChecked = false
            binding.zoomFlyingOnHomeCheckBox.isChecked = false
            binding.zoomFlyingOnPilotLocationCheckBox.isChecked = false
            binding.centerFlyingOnAircraft.isChecked = false

            // This checkbox's own listener is never detached, since it is the one running now.
            binding.enableListenersExcept(binding.zoomFlyingAuto)

            stateChangeCallback.invoke(state)
        }

    private val flyingCenterOnAircraftCheckListener
        get() = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            binding.disableListenersExcept(binding.centerFlyingOnAircraft)

            // Reads the old state: true if any of the three zoom targets was on before this click.
            val isCheckboxActive = state.run {
                flyingZoomOnAircraft || flyingZoomOnHomePoint || flyingZoomOnPilotLocation
            }

            // Inside copy, state still means the old value. Example: checking centering with
            // everything off gives autoZoom false, zoomOnAircraft true, home and pilot unchanged;
            // unchecking it with only centering on gives autoZoom true and all else false.
            state = state.copy(
                flyingCenteringOnAircraft = isChecked,
                flyingAutoZoom = !isChecked && !isCheckboxActive,
                flyingZoomOnAircraft = if (isChecked) true else state.flyingZoomOnAircraft,
                flyingZoomOnHomePoint = if (isCheckboxActive || isChecked) state.flyingZoomOnHomePoint else false,
                flyingZoomOnPilotLocation = if (isCheckboxActive || isChecked) state.flyingZoomOnPilotLocation else false
            )

            // Auto zoom is written back too, because it turns on whenever the last other flying
            // option turns off.
            binding.zoomFlyingAuto.isChecked = state.flyingAutoZoom
            binding.zoomFlyingOnAircraftCheckBox.isChecked = state.flyingZoomOnAircraft
            binding.zoomFlyingOnHomeCheckBox.isChecked = state.flyingZoomOnHomePoint
            binding.zoomFlyingOnPilotLocationCheckBox.isChecked = state.flyingZoomOnPilotLocation

            binding.enableListenersExcept(binding.centerFlyingOnAircraft)

            stateChangeCallback.invoke(state)
        }

    private val flyingZoomAircraftCheckListener
        get() = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            binding.disableListenersExcept(binding.zoomFlyingOnAircraftCheckBox)

            // Unlike the centering listener, turning zoom on aircraft off leaves centering as it
            // was, so centering can stay on without zoom on aircraft.
            val isCheckboxActive = state.run {
                flyingCenteringOnAircraft || flyingZoomOnHomePoint || flyingZoomOnPilotLocation
            }

            // Example: only zoomOnAircraft on and the user unchecks it: isCheckboxActive is false,
            // so autoZoom becomes true and the other flags stay false.
            state = state.copy(
                flyingZoomOnAircraft = isChecked,
                flyingAutoZoom = !isCheckboxActive && !isChecked,
                flyingCenteringOnAircraft = if (isCheckboxActive || isChecked) state.flyingCenteringOnAircraft else false,
                flyingZoomOnHomePoint = if (isCheckboxActive || isChecked) state.flyingZoomOnHomePoint else false,
                flyingZoomOnPilotLocation = if (isCheckboxActive || isChecked) state.flyingZoomOnPilotLocation else false
            )

            binding.zoomFlyingAuto.isChecked = state.flyingAutoZoom
            binding.centerFlyingOnAircraft.isChecked = state.flyingCenteringOnAircraft
            binding.zoomFlyingOnHomeCheckBox.isChecked = state.flyingZoomOnHomePoint
            binding.zoomFlyingOnPilotLocationCheckBox.isChecked = state.flyingZoomOnPilotLocation

            binding.enableListenersExcept(binding.zoomFlyingOnAircraftCheckBox)

            stateChangeCallback.invoke(state)
        }

    private val flyingZoomPilotCheckListener
        get() = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            binding.disableListenersExcept(binding.zoomFlyingOnPilotLocationCheckBox)

            // Counts centering and the two other zoom targets; auto zoom comes back only when none
            // of the four options is left on.
            val isCheckboxActive = state.run {
                flyingCenteringOnAircraft || flyingZoomOnAircraft || flyingZoomOnHomePoint
            }

            // Same rule as the other target listeners: the other flags keep their values, and
            // autoZoom equals not(any of the four flags after the change).
            state = state.copy(
                flyingZoomOnPilotLocation = isChecked,
                flyingAutoZoom = !isCheckboxActive && !isChecked,
                flyingCenteringOnAircraft = if (isCheckboxActive || isChecked) state.flyingCenteringOnAircraft else false,
                flyingZoomOnAircraft = if (isCheckboxActive || isChecked) state.flyingZoomOnAircraft else false,
                flyingZoomOnHomePoint = if (isCheckboxActive || isChecked) state.flyingZoomOnHomePoint else false
            )

            binding.zoomFlyingAuto.isChecked = state.flyingAutoZoom
            binding.centerFlyingOnAircraft.isChecked = state.flyingCenteringOnAircraft
            binding.zoomFlyingOnHomeCheckBox.isChecked = state.flyingZoomOnHomePoint
            binding.zoomFlyingOnAircraftCheckBox.isChecked = state.flyingZoomOnAircraft

            binding.enableListenersExcept(binding.zoomFlyingOnPilotLocationCheckBox)

            stateChangeCallback.invoke(state)
        }

    private val flyingZoomHomeCheckListener
        get() = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            binding.disableListenersExcept(binding.zoomFlyingOnHomeCheckBox)

            // Mirrors the pilot location listener with home point as the clicked option.
            val isCheckboxActive = state.run {
                flyingCenteringOnAircraft || flyingZoomOnAircraft || flyingZoomOnPilotLocation
            }

            // Example: home and pilot both on, user unchecks home: isCheckboxActive is true, so
            // autoZoom stays false and pilot stays on.
            state = state.copy(
                flyingZoomOnHomePoint = isChecked,
                flyingAutoZoom = (!isCheckboxActive && !isChecked),
                flyingCenteringOnAircraft = if (isCheckboxActive || isChecked) state.flyingCenteringOnAircraft else false,
                flyingZoomOnAircraft = if (isCheckboxActive || isChecked) state.flyingZoomOnAircraft else false,
                flyingZoomOnPilotLocation = if (isCheckboxActive || isChecked) state.flyingZoomOnPilotLocation else false
            )

            binding.zoomFlyingAuto.isChecked = state.flyingAutoZoom
            binding.centerFlyingOnAircraft.isChecked = state.flyingCenteringOnAircraft
            binding.zoomFlyingOnPilotLocationCheckBox.isChecked = state.flyingZoomOnPilotLocation
            binding.zoomFlyingOnAircraftCheckBox.isChecked = state.flyingZoomOnAircraft

            binding.enableListenersExcept(binding.zoomFlyingOnHomeCheckBox)

            stateChangeCallback.invoke(state)
        }

    /**
     * Declared before init, so it is already set when the init block inflates the layout.
     */
    private val inflater = LayoutInflater.from(context)
    /**
     * Starts in INITIALIZED; only onAttachedToWindow moves it forward.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    private var _binding: ViewAutoflyMapSettingsPopupBinding? = null
    /**
     * Valid only between init and onDetachedFromWindow, and never set in edit mode; reading it
     * outside that span throws.
     */
    private val binding get() = _binding!!

    init {
        // In edit mode the layout is inflated without a binding, so initViews, Koin and the
        // listeners are all skipped.
        if (!isInEditMode) {
            _binding = ViewAutoflyMapSettingsPopupBinding.inflate(inflater, this, true)
            initViews()
        } else {
            inflater.inflate(
                R.layout.view_autofly_map_settings_popup,
                this,
                true
            )
        }
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Moves to RESUMED on each attach, outside edit mode.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (!isInEditMode) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (!isInEditMode) {
            // Skips DESTROYED if the view was never resumed, so the registry leaves INITIALIZED
            // only after an attach.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
            }
            // Dropping the binding here means any later read of binding throws until a new one is
            // set.
            _binding = null
        }
    }

    private fun initViews() {
        // The flying tab is shown first, independent of the state values.
        binding.groupFlyingOptions.isVisible = true
        binding.groupMissionOptions.isVisible = false

        // The chips act as two tabs: each shows its option group, hides the other and swaps the
        // blue and gray text colours.
        binding.chipFlying.setOnClickListener {
            binding.groupMissionOptions.isVisible = false
            binding.groupFlyingOptions.isVisible = true

            binding.chipFlying.setTextColor(context.color(R.color.autofly_blue))
            binding.chipExecutingMission.setTextColor(context.color(R.color.autofly_gray))
        }
        binding.chipExecutingMission.setOnClickListener {
            binding.groupFlyingOptions.isVisible = false
            binding.groupMissionOptions.isVisible = true

            binding.chipFlying.setTextColor(context.color(R.color.autofly_gray))
            binding.chipExecutingMission.setTextColor(context.color(R.color.autofly_blue))
        }


        // Checkboxes are set from state before any listener is attached, so these writes fire no
        // callback and no event.
        binding.centerFlyingOnAircraft.isChecked = state.flyingCenteringOnAircraft
        binding.zoomFlyingAuto.isChecked = state.flyingAutoZoom
        binding.zoomFlyingOnAircraftCheckBox.isChecked = state.flyingZoomOnAircraft
        binding.zoomFlyingOnHomeCheckBox.isChecked = state.flyingZoomOnHomePoint
        binding.zoomFlyingOnPilotLocationCheckBox.isChecked = state.flyingZoomOnPilotLocation

        binding.zoomMissionOnAircraft.isChecked = state.missionZoomOnAircraft
        binding.centerMissionOnAircraft.isChecked = state.missionCenteringOnAircraft
        binding.zoomMissionOnWaypointsCheckBox.isChecked = state.missionZoomOnWaypoints

        // Null means no exception: all five flying listeners are attached.
        binding.enableListenersExcept(null)

        // Mission checkboxes have no cross-syncing; each sends its key with "true" or "false"
        // before updating state and calling back.
        binding.zoomMissionOnWaypointsCheckBox.setOnCheckedChangeListener { _, isChecked ->
            eventsManager.provideEvent(
                AutoflyEvent.MapSettingChanged(
                    "zoom_mission_on_waypoints",
                    isChecked.toString()
                )
            )

            state = state.copy(missionZoomOnWaypoints = isChecked)
            stateChangeCallback.invoke(state)
        }
        binding.zoomMissionOnAircraft.setOnCheckedChangeListener { _, isChecked ->
            eventsManager.provideEvent(
                AutoflyEvent.MapSettingChanged(
                    "zoom_mission_on_aircraft",
                    isChecked.toString()
                )
            )

            state = state.copy(missionZoomOnAircraft = isChecked)
            stateChangeCallback.invoke(state)
        }
        binding.centerMissionOnAircraft.setOnCheckedChangeListener { _, isChecked ->
            eventsManager.provideEvent(
                AutoflyEvent.MapSettingChanged(
                    "center_mission_on_aircraft",
                    isChecked.toString()
                )
            )

            state = state.copy(missionCenteringOnAircraft = isChecked)
            stateChangeCallback.invoke(state)
        }

        // Closing only calls gone(); state and listeners stay as they are.
        binding.close.setOnClickListener {
            gone()
        }
    }

    // Listeners are detached while the other checkboxes are synced, so programmatic changes don't re-trigger them
    private fun ViewAutoflyMapSettingsPopupBinding.disableListenersExcept(exceptView: AppCompatCheckBox) {
        // Views are matched by id, so the five checkboxes need distinct ids for the exception to
        // work.
        listOf(
            zoomFlyingAuto,
            centerFlyingOnAircraft,
            zoomFlyingOnAircraftCheckBox,
            zoomFlyingOnHomeCheckBox,
            zoomFlyingOnPilotLocationCheckBox
        ).filter { it.id != exceptView.id }.forEach {
            // A null listener means setChecked on this view runs no code of this class.
            it.setOnCheckedChangeListener(null)
        }
    }

    /**
     * The counterpart of disableListenersExcept, called with the same view at the end of each
     * flying listener and with null once from initViews.
     */
    private fun ViewAutoflyMapSettingsPopupBinding.enableListenersExcept(exceptView: AppCompatCheckBox?) {
        listOf(
            zoomFlyingAuto,
            centerFlyingOnAircraft,
            zoomFlyingOnAircraftCheckBox,
            zoomFlyingOnHomeCheckBox,
            zoomFlyingOnPilotLocationCheckBox
        ).filter { exceptView == null || it.id != exceptView.id }.forEach {
            // Each branch reads its listener property, so each attach gets a new listener
            // instance.
            when (it.id) {
                zoomFlyingAuto.id -> {
                    zoomFlyingAuto.setOnCheckedChangeListener(flyingZoomAutoCheckListener)
                }
                centerFlyingOnAircraft.id -> {
                    centerFlyingOnAircraft.setOnCheckedChangeListener(
                        flyingCenterOnAircraftCheckListener
                    )
                }
                zoomFlyingOnAircraftCheckBox.id -> {
                    zoomFlyingOnAircraftCheckBox.setOnCheckedChangeListener(
                        flyingZoomAircraftCheckListener
                    )
                }
                zoomFlyingOnHomeCheckBox.id -> {
                    zoomFlyingOnHomeCheckBox.setOnCheckedChangeListener(
                        flyingZoomHomeCheckListener
                    )
                }
                zoomFlyingOnPilotLocationCheckBox.id -> {
                    zoomFlyingOnPilotLocationCheckBox.setOnCheckedChangeListener(
                        flyingZoomPilotCheckListener
                    )
                }
            }
        }
    }
}
