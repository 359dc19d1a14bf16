/*
 * Renders a PreFlightCheckState as status rows: assigning state reruns updateState, which writes
 * text and colour resources onto the bound child views. The view is its own LifecycleOwner, moved
 * to RESUMED on attach and back to CREATED on detach. In edit mode no binding exists, so every
 * binding access is null-safe and updates do nothing.
 */
package com.dorsalix.icarus.ui_common.pre_flight_check

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.getSpaceWithUnit
import com.dorsalix.icarus.core_models.local.PreFlightCheckState
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ViewPreFlightStatusesBinding

class PreFlightStatusesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * The initial value bypasses the setter; initViews renders it once the binding has been
     * inflated.
     */
    var state = PreFlightCheckState()
        set(value) {
            field = value
            updateState()
        }
    /**
     * Stays null in edit mode; otherwise it is set once in init and kept for the view's whole
     * life.
     */
    var binding: ViewPreFlightStatusesBinding? = null

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    init {
        // In edit mode the raw layout is inflated without a binding and initViews is skipped.
        if (!isInEditMode) {
            binding = ViewPreFlightStatusesBinding.inflate(
                LayoutInflater.from(context),
                this,
                true
            )
            initViews()
        } else {
            LayoutInflater.from(context)
                .inflate(R.layout.view_pre_flight_statuses, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Jumping straight from INITIALIZED or CREATED to RESUMED is allowed; the registry
            // dispatches the intermediate events to observers.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // A view that was never attached is left as it is. A detached view drops back to
            // CREATED so that a later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            // The binding is kept, so state assignments still update the views after a re-attach.
        }
    }

    private fun initViews() {
        updateState()
    }

    private fun updateState() {
        binding?.healthStatusView?.updateState(state)
        // Underscores become spaces, so an enum name A_B is shown as "A B".
        binding?.flightMode?.statusText = state.flightMode.name.replace("_", " ")
        binding?.rcFlightMode?.statusText = state.rcFlightMode?.name ?: "-"
        binding?.homePointSet?.statusText = context.getString(if (state.homePointSet) R.string.yes else R.string.no)
        binding?.homePointSet?.statusTextColorRes = if (state.homePointSet) R.color.white else R.color.orange
        binding?.homePointSet?.statusIconTintRes = if (state.homePointSet) R.color.white else R.color.orange
        // The "%" postfix is added once after the whole list, so charges [80, 75] show as "80
        // 75%".
        binding?.batteryCharge?.statusText = state.batteriesCharges
                .joinToString(" ", "", "%")
        // Battery colours change only when both thresholds are non-null; otherwise the previous
        // colours stay.
        state.lowBatteryWarnValue?.run {
            val low = this
            state.criticalLowBatteryValue?.run {
                val critical = this
                // Critical is checked first, so charges [50, 12] with low 30 and critical 15 give
                // red.
                val batteryColor = when {
                    state.batteriesCharges.any { it <= critical } -> R.color.autofly_red
                    state.batteriesCharges.any { it <= low } -> R.color.orange
                    else -> R.color.white
                }
                binding?.batteryCharge?.statusTextColorRes = batteryColor
                binding?.batteryCharge?.statusIconTintRes = batteryColor
            }
        }
        // Temperatures are not converted here; only the suffix changes.
        val temperatureUnit = if (state.isMetricSystem) "°C" else "F"
        // toInt truncates, so [21.7, 30.2] in metric shows as "21 30°C".
        binding?.batteryTemperature?.statusText = state.batteriesTemperature.map { it.toInt() }
                .joinToString(" ", "", temperatureUnit)
        // For example, a charge of 9 gives red, 25 gives orange, and null gives white.
        val rcBatteryColor = state.rcCharge?.run {
            when {
                this < 10 -> R.color.red
                this < 30 -> R.color.orange
                else -> R.color.white
            }
        } ?: R.color.white
        binding?.rcBatteryCharge?.statusText = state.rcCharge?.run {
                "$this%"
            } ?: "-"
        binding?.rcBatteryCharge?.statusTextColorRes = rcBatteryColor
        binding?.rcBatteryCharge?.statusIconTintRes = rcBatteryColor
        val sdCardColor = state.sdRemainingMemoryMb?.run {
            when {
                // The 1024 MB bound is inclusive, so exactly 1024 is already orange.
                this <= 1024 -> R.color.orange
                else -> R.color.white
            }
        } ?: R.color.white
        binding?.sdRemainingMb?.statusText = state.sdRemainingMemoryMb?.run {
                getSpaceWithUnit(context, this)
            } ?: "-"
        binding?.sdRemainingMb?.statusTextColorRes = sdCardColor
        binding?.sdRemainingMb?.statusIconTintRes = sdCardColor
    }
}
