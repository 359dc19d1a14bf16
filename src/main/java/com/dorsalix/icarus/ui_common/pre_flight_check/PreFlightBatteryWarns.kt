/*
 * Builds a layout with two number selectors, one for the low-battery warning level and one for the
 * critical level, and acts as its own lifecycle owner. Assigning state sets each selector's range
 * and then pushes in the stored levels. Each selector's listener records when the user last
 * changed it and passes the new value to a callback. If the user changed a selector within the
 * last second, the incoming value is held back and updateState runs again after a one-second delay
 * in lifecycleScope. Attaching to a window moves the lifecycle to RESUMED, and detaching cancels
 * any pending rerun.
 */
package com.dorsalix.icarus.ui_common.pre_flight_check

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.PreFlightCheckState
import com.dorsalix.icarus.ui_common.databinding.ViewPreFlightBatteryWarnBinding
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PreFlightBatteryWarns : ConstraintLayout, LifecycleOwner {

    companion object {
        private const val WARN_LOW_BATTERY_RANGE_MIN = 15
        private const val WARN_LOW_BATTERY_RANGE_MAX = 50
        private const val CRITICAL_LOW_BATTERY_RANGE_MIN = 10
        private const val CRITICAL_LOW_BATTERY_RANGE_MAX = 15
        /**
         * One second serves both as the grace period after a user edit and as the delay before a
         * deferred refresh.
         */
        private const val DIFF_TIME = 1000L
    }

    var onWarnLevelChanged: ((Int) -> Unit)? = null
    var onCriticalLevelChanged: ((Int) -> Unit)? = null

    private val lifecycleRegistry = LifecycleRegistry(this)

    private var updateStateJob: Job? = null
    /**
     * Starting two DIFF_TIME in the past means the first state assignment is never treated as a
     * fresh user edit.
     */
    private var criticalChangeTime: Long = System.currentTimeMillis() - 2 * DIFF_TIME
    private var warnChangeTime: Long = System.currentTimeMillis() - 2 * DIFF_TIME

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Every assignment, even of an equal value, runs updateState.
     */
    var state: PreFlightCheckState = PreFlightCheckState()
        set(value) {
            field = value
            updateState()
        }

    var binding: ViewPreFlightBatteryWarnBinding? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        // In the layout editor only the raw layout is inflated and binding stays null, so
        // listeners and state updates do nothing there.
        if (!isInEditMode) {
            binding = ViewPreFlightBatteryWarnBinding.inflate(LayoutInflater.from(context), this, true)
            initViews()
        } else {
            LayoutInflater.from(context).inflate(
                com.dorsalix.icarus.ui_common.R.layout.view_pre_flight_battery_warn,
                this,
                true
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Deferred refreshes launched in lifecycleScope only run while the lifecycle is
            // active, which starts here.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            cancelUIUpdate()
            // Skipped when the view never reached RESUMED. The registry drops back to CREATED,
            // and the binding is kept, so a later attach resumes the view.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
        }
    }

    private fun initViews() {
        binding?.batteryCriticalSelector?.onIntValueChangeListener = {
            criticalChangeTime = System.currentTimeMillis()
            onCriticalLevelChanged?.invoke(it)
        }
        binding?.batteryWarnSelector?.onIntValueChangeListener = {
            warnChangeTime = System.currentTimeMillis()
            onWarnLevelChanged?.invoke(it)
        }
    }

    private fun updateState() {
        val warnValue = state.lowBatteryWarnValue

        // A null stored value falls back to the bottom of its range, so a missing warn value shows
        // 15 and a missing critical value shows 10.
        val warnLevel = if (warnValue != null) {
            warnValue
        } else {
            WARN_LOW_BATTERY_RANGE_MIN
        }

        val criticalValue = state.criticalLowBatteryValue

        val criticalLevel = if (criticalValue != null) {
            criticalValue
        } else {
            CRITICAL_LOW_BATTERY_RANGE_MIN
        }

        binding?.batteryWarnSelector?.minValue = WARN_LOW_BATTERY_RANGE_MIN
        binding?.batteryWarnSelector?.maxValue = WARN_LOW_BATTERY_RANGE_MAX

        // Skip overwriting a value the user just changed; retry after DIFF_TIME instead
        if (System.currentTimeMillis() - warnChangeTime > DIFF_TIME) {
            binding?.batteryWarnSelector?.currentValue = warnLevel
        } else {
            scheduleUIUpdate()
        }

        binding?.batteryCriticalSelector?.minValue = CRITICAL_LOW_BATTERY_RANGE_MIN
        binding?.batteryCriticalSelector?.maxValue = CRITICAL_LOW_BATTERY_RANGE_MAX

        // If both selectors were edited recently, the second scheduleUIUpdate cancels the first
        // job, so only one deferred refresh is pending.
        if (System.currentTimeMillis() - criticalChangeTime > DIFF_TIME) {
            binding?.batteryCriticalSelector?.currentValue = criticalLevel
        } else {
            scheduleUIUpdate()
        }
    }

    private fun scheduleUIUpdate() {
        cancelUIUpdate()

        // The empty handler absorbs any exception from the deferred refresh.
        val handler = CoroutineExceptionHandler { _, _ -> }

        // Example: the user edits at 0 ms and state arrives at 300 ms, so the refresh runs at 1300
        // ms, finds 1300 ms elapsed and applies the value. Another edit in between would defer it
        // again.
        updateStateJob = lifecycleScope.launch(handler) {
            delay(DIFF_TIME)
            updateState()
        }
    }

    private fun cancelUIUpdate() {
        updateStateJob?.cancelCoroutine()
        updateStateJob = null
    }
}
