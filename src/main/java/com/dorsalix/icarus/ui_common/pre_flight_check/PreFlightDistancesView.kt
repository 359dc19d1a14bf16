/*
 * A ConstraintLayout that shows and edits three pre-flight limits (return-to-home altitude,
 * maximum altitude and maximum flight distance) from a PreFlightCheckState, and reports the user's
 * edits through public callbacks. Each assignment to state runs updateState, which writes range
 * labels, selector bounds, warning colours and selector values. Every selector edit stamps a time.
 * For DIFF_TIME after that stamp, incoming state leaves that selector's value alone, and a delayed
 * coroutine reruns updateState instead. The view is its own LifecycleOwner: it is resumed on
 * attach, and on detach the pending refresh is cancelled and the registry drops to CREATED.
 */
package com.dorsalix.icarus.ui_common.pre_flight_check

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.helpers.metricCheck
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.PreFlightCheckState
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ViewPreFlightDistancesBinding
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max

class PreFlightDistancesView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    companion object {
        /**
         * Length in milliseconds of the window in which a fresh user edit is protected from being
         * overwritten; it is also the delay of the scheduled refresh.
         */
        private const val DIFF_TIME = 1000L
    }

    var binding: ViewPreFlightDistancesBinding? = null

    /**
     * The setter has no equality check, so assigning an identical state still redraws everything.
     */
    var state = PreFlightCheckState()
        set(value) {
            field = value
            updateState()
        }

    private var updateStateJob: Job? = null

    private val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    var onRthAltitudeChanged: ((value: Int) -> Unit)? = null
    /**
     * Starts two windows in the past, so the very first updateState writes the value: now minus
     * the stamp is 2000, which is greater than 1000.
     */
    private var rthAltitudeChangeTime = System.currentTimeMillis() - DIFF_TIME * 2
    /**
     * Wraps the public callback so the edit time is stamped before forwarding; the stamp is taken
     * even when onRthAltitudeChanged is null.
     */
    private val rthAltitudeChangeCallback: (value: Int) -> Unit = {
        rthAltitudeChangeTime = System.currentTimeMillis()
        onRthAltitudeChanged?.invoke(it)
    }
    var onMaxAltitudeChanged: ((value: Int) -> Unit)? = null
    private var maxAltitudeChangeTime = System.currentTimeMillis() - DIFF_TIME * 2
    private val maxAltitudeChangeCallback: (value: Int) -> Unit = {
        maxAltitudeChangeTime = System.currentTimeMillis()
        onMaxAltitudeChanged?.invoke(it)
    }
    var onMaxDistanceChanged: ((value: Int) -> Unit)? = null
    private var maxDistanceChangeTime = System.currentTimeMillis() - DIFF_TIME * 2
    private val maxDistanceChangeCallback: (value: Int) -> Unit = {
        maxDistanceChangeTime = System.currentTimeMillis()
        onMaxDistanceChanged?.invoke(it)
    }
    /**
     * Receives the negation of the current flag; the button does not change itself, only a new
     * state assigned afterwards does.
     */
    var onMaxDistanceEnableChanged: ((isEnable: Boolean) -> Unit)? = null

    init {
        if (!isInEditMode) {
            // In edit mode binding stays null, so every binding?. call below does nothing and no
            // listeners are wired.
            binding = ViewPreFlightDistancesBinding.inflate(LayoutInflater.from(context), this, true)
            initViews()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_pre_flight_distances, this, true)
        }
    }

    private fun isMetric() = state.isMetricSystem

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            cancelUIUpdate()
            // The binding is kept, and the registry drops back to CREATED (a view never attached
            // stays INITIALIZED), so a later attach resumes the view.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
        }
    }

    private fun initViews() {
        binding?.apply {
            // The private wrappers are installed rather than the public lambdas, so the edit time
            // is always recorded.
            rthAltitudeSelector?.onIntValueChangeListener = rthAltitudeChangeCallback
            maxAltitudeSelector?.onIntValueChangeListener = maxAltitudeChangeCallback
            maxDistanceSelector?.onIntValueChangeListener = maxDistanceChangeCallback
            maxDistanceEnableButton?.setOnClickListener {
                onMaxDistanceEnableChanged?.invoke(!state.maxFlightDistanceState.isEnabled)
            }
        }
    }

    private fun updateState() {
        // One unit suffix is used for all three range labels; the bounds from state are printed as
        // they are.
        val rangeForamtName = if (state.isMetricSystem) "m" else "ft"

        val minRthAlt = state.rthAltitudeState.minValue
        val maxRthAlt = state.rthAltitudeState.maxValue
        // A missing value falls back to 20 passed through metricCheck with the current unit flag;
        // the distance fallback below works the same way with 15.
        val rthAlt = state.rthAltitudeState.value ?: 20.metricCheck(isMetric())

        val minMaxAlt = state.maxAltitudeState.minValue
        val maxMaxAlt = state.maxAltitudeState.maxValue
        val maxAlt = state.maxAltitudeState.value ?: 20.metricCheck(isMetric())

        val minMaxDis = state.maxFlightDistanceState.stateWithLimit.minValue
        val maxMaxDis = state.maxFlightDistanceState.stateWithLimit.maxValue
        val maxDis =
            state.maxFlightDistanceState.stateWithLimit.value ?: 15.metricCheck(isMetric())

        // The label is filled only when both bounds are known; otherwise it is cleared, so a range
        // from an earlier state does not linger.
        if (minRthAlt != null && maxRthAlt != null) {
            binding?.rthAltitudeRangeLabel?.text =
                context.getString(R.string.pre_flight_range_int_text, minRthAlt, maxRthAlt, rangeForamtName)
        } else {
            binding?.rthAltitudeRangeLabel?.text = ""
        }
        if (minMaxAlt != null && maxMaxAlt != null) {
            binding?.maxAltitudeRangeLabel?.text =
                context.getString(R.string.pre_flight_range_int_text, minMaxAlt, maxMaxAlt, rangeForamtName)
        } else {
            binding?.maxAltitudeRangeLabel?.text = ""
        }
        if (minMaxDis != null && maxMaxDis != null) {
            binding?.maxDistanceRangeLabel?.text =
                context.getString(R.string.pre_flight_range_int_text, minMaxDis, maxMaxDis, rangeForamtName)
        } else {
            binding?.maxDistanceRangeLabel?.text = ""
        }

        // set values; the altitude defaults are shared by both altitude selectors
        val defMinRthAlt = 20.metricCheck(isMetric())
        val defMaxRthAlt = 200.metricCheck(isMetric())

        binding?.rthAltitudeSelector?.apply {
            minValue = minRthAlt ?: defMinRthAlt
            // The upper bound is the larger of the RTH maximum and the max-altitude maximum, each
            // defaulting to defMaxRthAlt. For example, maxima of 120 and 500 give 500, and two
            // nulls give defMaxRthAlt.
            maxValue = max(maxRthAlt ?: defMaxRthAlt, maxMaxAlt ?: defMaxRthAlt)
            valueTextColorRes = if (state.rthAltitudeWarn) R.color.autofly_red else R.color.black
        }
        binding?.rthAltitudeWarnLabel?.visibleElseGone(state.rthAltitudeWarn)
        // Example: an edit at time t and a state arriving at t+300 give 300, which is not over
        // 1000, so the value is skipped and a refresh runs at t+1300. There the elapsed time is
        // 1300, so the value is written, unless another edit came in between.
        if (System.currentTimeMillis() - rthAltitudeChangeTime > DIFF_TIME) {
            // The listener is removed while currentValue is set, so that if the selector reports
            // programmatic changes, this write neither stamps the edit time nor echoes back
            // through onRthAltitudeChanged.
            binding?.rthAltitudeSelector?.onIntValueChangeListener = null
            binding?.rthAltitudeSelector?.currentValue = rthAlt
            binding?.rthAltitudeSelector?.onIntValueChangeListener = rthAltitudeChangeCallback
        } else {
            // Up to three branches may call this in one pass. Each call cancels the previous job,
            // so at most one refresh is pending.
            scheduleUIUpdate()
        }

        binding?.maxAltitudeSelector?.apply {
            // Uses the same defaults as the RTH selector but without widening its upper bound.
            minValue = minMaxAlt ?: defMinRthAlt
            maxValue = maxMaxAlt ?: defMaxRthAlt
            valueTextColorRes = if (state.maxAltitudeWarn) R.color.autofly_red else R.color.black
        }
        binding?.maxAltitudeWarnLabel?.visibleElseGone(state.maxAltitudeWarn)
        if (System.currentTimeMillis() - maxAltitudeChangeTime > DIFF_TIME) {
            binding?.maxAltitudeSelector?.onIntValueChangeListener = null
            binding?.maxAltitudeSelector?.currentValue = maxAlt
            binding?.maxAltitudeSelector?.onIntValueChangeListener = maxAltitudeChangeCallback
        } else {
            scheduleUIUpdate()
        }

        val defMinMaxDis = 15.metricCheck(isMetric())
        val defMaxMaxDis = 8000.metricCheck(isMetric())

        // The distance selector gets no warning colour or warning label.
        binding?.maxDistanceSelector?.apply {
            minValue = minMaxDis ?: defMinMaxDis
            maxValue = maxMaxDis ?: defMaxMaxDis
        }
        if (System.currentTimeMillis() - maxDistanceChangeTime > DIFF_TIME) {
            binding?.maxDistanceSelector?.onIntValueChangeListener = null
            binding?.maxDistanceSelector?.currentValue = maxDis
            binding?.maxDistanceSelector?.onIntValueChangeListener = maxDistanceChangeCallback
        } else {
            scheduleUIUpdate()
        }

        // Text and colour follow state only, never the click itself.
        binding?.maxDistanceEnableButton?.text = if (state.maxFlightDistanceState.isEnabled) {
            context.getString(R.string.on)
        } else {
            context.getString(R.string.off)
        }
        binding?.maxDistanceEnableButton?.apply {
            val colorRes = if (state.maxFlightDistanceState.isEnabled) R.color.autofly_green else R.color.autofly_red
            textColor(colorRes)
        }
    }

    private fun scheduleUIUpdate() {
        cancelUIUpdate()
        // errors of the delayed refresh are ignored
        updateStateJob = lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(DIFF_TIME)
            // Redraws from whatever state is current at that moment, not from the state that
            // triggered the schedule.
            updateState()
        }
    }

    private fun cancelUIUpdate() {
        updateStateJob?.cancelCoroutine()
        // Clearing the reference lets the next schedule start from an empty slot.
        updateStateJob = null
    }
}
