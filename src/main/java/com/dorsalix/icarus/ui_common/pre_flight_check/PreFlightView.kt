/*
 * Hosts the pre-flight check screen: it inflates one binding, wires each child view's edit
 * listeners so user changes are forwarded to the optional callback, and pushes each new
 * PreFlightCheckState down to the children through updateState. The view is its own
 * LifecycleOwner, moving to RESUMED on attach and back to CREATED on detach. In edit mode the
 * layout is inflated directly with no binding, so no listeners are wired and updateState only
 * stores the state. The callback can be set after construction because every listener reads it
 * only when an edit happens.
 */
package com.dorsalix.icarus.ui_common.pre_flight_check

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyRcControlMode
import com.dorsalix.icarus.core_models.local.PreFlightCheckState
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleAvoidanceType
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionDirection
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ViewPreFlightCheckBinding

/**
 * Container for all the views on the pre-flight screen.
 */
class PreFlightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {
    /**
     * Each listener looks this up at the moment of the edit, so while it is null the edits are
     * simply dropped.
     */
    var callback: PreFlightCallback? = null

    private val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * Declared before binding so it already holds its default when initViews reads it to seed the
     * selectors' initial text.
     */
    private var state = PreFlightCheckState()
    /**
     * Null in edit mode. It is kept across detach and re-attach, so updateState keeps applying.
     */
    var binding: ViewPreFlightCheckBinding? = if (!isInEditMode) {
        ViewPreFlightCheckBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        ).apply { initViews() }
    } else null

    init {
        // Edit-mode preview path: the layout is inflated without a binding, so none of the wiring
        // below runs.
        if (isInEditMode) LayoutInflater.from(context).inflate(R.layout.view_pre_flight_check, this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Setting currentState moves the registry step by step up to RESUMED, so observers receive
        // the intermediate events too.
        if (!isInEditMode) lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // The registry only drops back to CREATED once it has been resumed, so that a later
            // attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED)
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
        }
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Every child is reached with ?., so a child that is absent from the binding only skips its
     * own wiring.
     */
    private fun ViewPreFlightCheckBinding.initViews() {
        distancesView?.onRthAltitudeChanged = { callback?.onRthAltitudeChanged(it) }
        distancesView?.onMaxAltitudeChanged = { callback?.onMaxAltitudeChanged(it) }
        distancesView?.onMaxDistanceChanged = { callback?.onMaxDistanceChanged(it) }
        distancesView?.onMaxDistanceEnableChanged = { callback?.onMaxDistanceEnableChanged(it) }
        // Forwards each of the four perception events to the outer callback with the same
        // arguments.
        perceptionView?.callback = object : PerceptionViewCallback {
            override fun onObstacleTypeChange(type: AutoflyObstacleAvoidanceType) {
                callback?.onObstacleTypeChange(type)
            }

            override fun onBrakeDistanceChange(direction: AutoflyPerceptionDirection, brakeDistance: Float) {
                callback?.onBrakeDistanceChange(direction, brakeDistance)
            }

            override fun onWarnDistanceChange(direction: AutoflyPerceptionDirection, warnDistance: Float) {
                callback?.onWarnDistanceChange(direction, warnDistance)
            }

            override fun onDirectionEnabledChanged(direction: AutoflyPerceptionDirection, isEnabled: Boolean) {
                callback?.onDirectionEnabledChanged(direction, isEnabled)
            }
        }
        lostActionSelector?.label = context.getString(R.string.signal_lost_action)
        // Seeded from the default state; later values arrive through updateState.
        lostActionSelector?.currentValue = context.getString(state.signalLostAction.visibleNameRes())
        lostActionSelector?.values =
            AutoflyFailsafeAction.entries.map { context.getString(it.visibleNameRes()) }
        // Maps the chosen display string back to an action by comparing it with each action's
        // localized name; the first match in entries order is forwarded, and a string that matches
        // none sends nothing.
        lostActionSelector?.onValueChange = {
            AutoflyFailsafeAction.entries
                .firstOrNull { action -> context.getString(action.visibleNameRes()) == it }
                ?.let { callback?.onSignalLostActionChanged(it) }
        }
        // Hidden, but still wired and kept current by updateState, so it would show the right
        // value if made visible.
        rcControlModeSelector?.gone()
        rcControlModeSelector?.label = context.getString(R.string.rc_control_mode)
        // Uses the raw enum name rather than a localized string, and the listener below matches on
        // that same name.
        rcControlModeSelector?.currentValue = state.rcControlMode.name
        rcControlModeSelector?.values = AutoflyRcControlMode.entries.map { it.name }
        rcControlModeSelector?.onValueChange = {
            AutoflyRcControlMode.entries
                .firstOrNull { action -> action.name == it }
                ?.let { callback?.onRcControlModeChanged(it) }
        }
        batteryWarnView?.onWarnLevelChanged = { callback?.onLowBatteryLevelChanged(it) }
        batteryWarnView?.onCriticalLevelChanged = { callback?.onCriticalLowBatteryLevelChanged(it) }
    }

    /**
     * Stores the state first, then pushes it to each child that exists; with a null binding only
     * the stored copy changes.
     */
    fun updateState(state: PreFlightCheckState) {
        this.state = state
        binding?.apply {
            distancesView?.state = state
            // The perception view gets only its own slice of the state plus the unit flag.
            perceptionView?.updateState(state.perceptionInfo, state.isMetricSystem)
            lostActionSelector?.currentValue = context.getString(state.signalLostAction.visibleNameRes())
            rcControlModeSelector?.currentValue = state.rcControlMode.name
            batteryWarnView?.state = state
            statusesView?.state = state
        }
    }
}
