/*
 * A view that shows one perception direction's on/off status and a two-thumb slider for brake and
 * warn distances, and reports the user's edits through `callback`. `init` and the first non-null
 * `updateState` run `initViews`. After that, every `updateState` goes through `updateUI`, which
 * refreshes the labels and pushes the state's distances into the slider via
 * `setPerceptionRangeValues`. The slider's change listener clamps the thumbs to per-direction
 * limits and sends throttled callbacks while the user drags. The touch listener sends a final
 * callback on release. The view is also its own `LifecycleOwner`: it is resumed on attach and
 * drops to CREATED on detach.
 */
package com.dorsalix.icarus.ui_common.pre_flight_check

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.android.material.slider.RangeSlider
import com.dorsalix.icarus.core_common.roundToNearestTenth
import com.dorsalix.icarus.core_common.helpers.metricCheck
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionDirection
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionDirectionInfo
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ViewPerceptionDirectionSettingsBinding

class PerceptionDirectionSettingsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    companion object {
        /**
         * Slider step. It matches the rounding to tenths that is applied to every limit and pushed
         * value.
         */
        private const val RANGE_STEP = 0.1f
        /**
         * Minimum gap between intermediate callbacks during a drag. The release callback ignores
         * it.
         */
        private const val RANGE_CHANGE_THROTTLE_MS = 200L
    }

    var callback: PerceptionDirectionCallback? = null

    /**
     * Stays false until the first non-null state arrives. Until then, `setPerceptionRangeValues`
     * writes values even when they are out of range, and `updateState` re-runs `initViews`.
     */
    private var stateInit = false

    /**
     * Placeholder, so that `init` can compute the slider limits before any real state is supplied.
     */
    private var state: AutoflyPerceptionDirectionInfo = AutoflyPerceptionDirectionInfo(direction = AutoflyPerceptionDirection.HORIZONTAL)

    private val lifecycleRegistry = LifecycleRegistry(this)

    private var rangeChangeListener: RangeSlider.OnChangeListener? = null
    private var rangeTouchListener: RangeSlider.OnSliderTouchListener? = null

    // True while the user is dragging the slider
    private var isUserInteracting = false
    /**
     * Starts at construction time, so no intermediate callback can fire within 200 ms of creating
     * the view.
     */
    private var callbackLastCallTime = System.currentTimeMillis()

    /**
     * Picks the unit suffix and, through `metricCheck`, every distance limit.
     */
    private var isMetric: Boolean = true

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // A view detached before it was ever attached stays INITIALIZED. Otherwise it drops
            // back to CREATED so that a later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            // The binding is kept, since re-attaching does not inflate again.
        }
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    var binding: ViewPerceptionDirectionSettingsBinding? = null

    init {
        if (!isInEditMode) {
            // The binding exists only outside edit mode. In a layout preview every `binding?.`
            // call below does nothing.
            binding = ViewPerceptionDirectionSettingsBinding.inflate(LayoutInflater.from(context), this, true)
            initViews()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_perception_direction_settings, this, true)
        }
    }

    /**
     * The unit flag is stored even when `state` is null, but nothing is redrawn until a non-null
     * state arrives.
     */
    fun updateState(state: AutoflyPerceptionDirectionInfo?, isMetric: Boolean = true) {
        this.isMetric = isMetric
        if (state != null) {
            this.state = state
            if (!stateInit) {
                initViews()
            }
            updateUI()
            stateInit = true
        }
    }

    private fun getMetricStr(): String {
        return if (isMetric) "m" else "ft"
    }

    private fun initViews() {
        binding?.apply {

            // setting default range
            if (rangeSlider?.values?.isEmpty() == true) {
                // An empty slider is seeded with the full span, from the minimum brake distance to
                // the maximum warn distance.
                rangeSlider?.values = listOf(minBrakeDist(state), maxWarnDist())
            }

            rangeSlider?.stepSize = RANGE_STEP
            rangeSlider?.thumbRadius = resources.getDimensionPixelSize(R.dimen.half_padding)

            statusLabel?.setOnClickListener {
                // Only the callback is asked to toggle. The label flips once the new state comes
                // back through `updateState`.
                callback?.onEnableChanged(isEnabled = !state.isEnabled)
            }
        }

        updateUI()

        // `updateUI` may already have registered listeners via `setPerceptionRangeValues`. This
        // call replaces them, and the removals inside keep a single pair registered.
        initRangeSlider()

        setPerceptionRangeValues(from = minBrakeDist(state), to = maxWarnDist())
    }

    private fun initRangeSlider() {

        rangeChangeListener?.let { binding?.rangeSlider?.removeOnChangeListener(it) }
        rangeTouchListener?.let { binding?.rangeSlider?.removeOnSliderTouchListener(it) }

        // rounding on intermediate steps
        this.rangeChangeListener = RangeSlider.OnChangeListener { slider, _, fromUser ->

            val brakeVal = slider.values.firstOrNull()?.let { it.roundToNearestTenth() } ?: return@OnChangeListener
            val warnVal = slider.values.lastOrNull()?.let { it.roundToNearestTenth() } ?: return@OnChangeListener

            // Only one bound is corrected per event, and the rest of the listener is skipped for
            // it. Example: for DOWNWARDS with a brake limit of 2, a brake thumb at 2.3 is written
            // back as 2, and the warn thumb keeps its rounded value.
            when {
                brakeVal < minBrakeDist(state) -> {
                    slider.values = listOf(minBrakeDist(state), warnVal)
                    return@OnChangeListener
                }

                brakeVal > maxBrakeDist(state) -> {
                    slider.values = listOf(maxBrakeDist(state), warnVal)
                    return@OnChangeListener
                }

                // The track starts at the minimum brake distance, so the warn thumb can be dragged
                // below its own minimum. This check pushes it back.
                warnVal < minWarnDist(state) -> {
                    slider.values = listOf(brakeVal, minWarnDist(state))
                    return@OnChangeListener
                }

                warnVal > maxWarnDist() -> {
                    slider.values = listOf(brakeVal, maxWarnDist())
                    return@OnChangeListener
                }
            }

            // Programmatic writes arrive with `fromUser` false, so only real drags send
            // intermediate callbacks.
            if (fromUser && isUserInteracting) {
                onRangeValueChanged(slider.values, isFinished = false)
            }

            // The labels show the slider's values as they are, not the rounded ones.
            slider.let { rangeSlider ->
                updateDistancesLabels(
                    rangeSlider.values.firstOrNull(),
                    rangeSlider.values.lastOrNull()
                )
            }
        }

        // Track user interactions
        rangeTouchListener = object : RangeSlider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: RangeSlider) {
                isUserInteracting = true
            }

            override fun onStopTrackingTouch(slider: RangeSlider) {
                // A release always reports the final values, regardless of the throttle.
                onRangeValueChanged(slider.values, isFinished = true)
                isUserInteracting = false
            }
        }

        // Both thumbs share one track covering both ranges. Each thumb's own bounds are enforced
        // by the change listener.
        binding?.rangeSlider?.valueFrom = minBrakeDist(state)
        binding?.rangeSlider?.valueTo = maxWarnDist()
        binding?.rangeSlider?.addOnChangeListener(rangeChangeListener!!)
        binding?.rangeSlider?.addOnSliderTouchListener(rangeTouchListener!!)
    }

    private fun setPerceptionRangeValues(from: Float?, to: Float?) {

        binding?.rangeSlider ?: return
        val minLimit = minBrakeDist(state)
        val maxLimit = maxWarnDist()

        if (from == null || to == null) {
            return
        }

        // Check new values against the limits for the current unit
        val validRange = !isUserInteracting &&
                minLimit <= from && from <= maxLimit &&
                minLimit <= to && to <= maxLimit &&
                to >= from

        if (!validRange && stateInit) {
            return
        }

        // Skip when the slider already shows these values
        val values = binding?.rangeSlider?.values
        // The comparison uses the rounded values, so a state that differs only below a tenth does
        // not rebuild the listeners.
        val sameValues = values != null && values.size >= 2 &&
                values[0] == from.roundToNearestTenth() &&
                values[1] == to.roundToNearestTenth()

        if (!sameValues) {

            // The listeners are detached before the write, so the write does not trigger clamping
            // or callbacks. `initRangeSlider` then re-registers them.
            rangeChangeListener?.let { binding?.rangeSlider?.removeOnChangeListener(it) }
            rangeChangeListener = null

            rangeTouchListener?.let { binding?.rangeSlider?.removeOnSliderTouchListener(it) }
            rangeTouchListener = null

            binding?.rangeSlider?.values = listOf(from.roundToNearestTenth(), to.roundToNearestTenth())

            initRangeSlider()
        }
    }

    private fun updateUI() {

        binding?.titleLabel?.setText(
            when (state.direction) {
                AutoflyPerceptionDirection.UPWARDS -> {
                    R.string.upward_sensing
                }

                AutoflyPerceptionDirection.DOWNWARDS -> {
                    R.string.downward_sensing
                }

                AutoflyPerceptionDirection.HORIZONTAL -> {
                    R.string.horizontal_sensing
                }
            }
        )

        binding?.statusLabel?.text = context.getString(if (state.isEnabled) R.string.on else R.string.off)

        binding?.statusLabel?.textColor(if (state.isEnabled) R.color.autofly_green else R.color.autofly_red)

        // During a drag the labels follow the thumbs, not the last received state.
        if (!isUserInteracting) {
            updateDistancesLabels(state.brakeDistance, state.warnDistance)
        }

        setPerceptionRangeValues(state.brakeDistance, state.warnDistance)
    }

    /**
     * Each distance is reported only when it differs from `state`. `state` changes only through
     * `updateState`, so the same value can be reported again until the host sends an update.
     * Example: drag events 150 ms and 250 ms after the last call; only the second one passes the
     * 200 ms throttle.
     */
    private fun onRangeValueChanged(values: List<Float>, isFinished: Boolean) {
        val brakeDistance = values.firstOrNull()
        val warnDistance = values.getOrNull(1)
        if (brakeDistance != null && warnDistance != null &&
            (System.currentTimeMillis().minus(callbackLastCallTime) > RANGE_CHANGE_THROTTLE_MS || isFinished)) {
            callbackLastCallTime = System.currentTimeMillis()
            if (brakeDistance != state.brakeDistance) {
                callback?.onBrakeDistanceChange(brakeDistance = brakeDistance)
            }

            if (warnDistance != state.warnDistance) {
                callback?.onWarnDistanceChange(warnDistance = warnDistance)
            }
        }
    }

    private fun updateDistancesLabels(brakeDistance: Float?, warnDistance: Float?) {
        brakeDistance ?: return
        warnDistance ?: return

        binding?.brakeDistanceLabel?.text = context.getString(R.string.brake_distance_char, brakeDistance, getMetricStr())
        binding?.warnDistanceLabel?.text = context.getString(R.string.warn_distance_char, warnDistance, getMetricStr())
    }

    /**
     * The base limits per direction pass through `metricCheck(isMetric)` and are then rounded to
     * tenths, so they line up with the 0.1 slider step.
     */
    private fun minBrakeDist(perceptionDirectionInfo: AutoflyPerceptionDirectionInfo) = when (perceptionDirectionInfo.direction) {
        AutoflyPerceptionDirection.UPWARDS, AutoflyPerceptionDirection.HORIZONTAL -> 1f
        AutoflyPerceptionDirection.DOWNWARDS -> 0.5f
    }.metricCheck(isMetric).roundToNearestTenth()
    private fun maxBrakeDist(perceptionDirectionInfo: AutoflyPerceptionDirectionInfo) = when (perceptionDirectionInfo.direction) {
        AutoflyPerceptionDirection.UPWARDS, AutoflyPerceptionDirection.HORIZONTAL -> 10f
        AutoflyPerceptionDirection.DOWNWARDS -> 2f
    }.metricCheck(isMetric).roundToNearestTenth()
    private fun minWarnDist(perceptionDirectionInfo: AutoflyPerceptionDirectionInfo) = when (perceptionDirectionInfo.direction) {
        AutoflyPerceptionDirection.UPWARDS, AutoflyPerceptionDirection.HORIZONTAL -> 1.1f
        AutoflyPerceptionDirection.DOWNWARDS -> 0.6f
    }.metricCheck(isMetric).roundToNearestTenth()
    /**
     * The warn maximum is the same for every direction and also serves as the top of the slider
     * track.
     */
    private fun maxWarnDist() = 20f.metricCheck(isMetric).roundToNearestTenth()
}
