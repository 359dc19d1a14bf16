/*
 * Shows perception settings for upward, downward and horizontal sensing, plus a three-way
 * obstacle-avoidance selector, and relays every edit to one outer callback. Each direction
 * sub-view reports through its own forwarder, which tags the event with that direction.
 * updateState pushes incoming info down to the sub-views and highlights the label for the reported
 * avoidance type. User taps go through the same highlighting path, but they also notify the
 * callback and start a two-second window in which incoming state cannot change the selector. The
 * view is its own LifecycleOwner: it is RESUMED while attached and drops to CREATED on detach.
 */
package com.dorsalix.icarus.ui_common.pre_flight_check

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleAvoidanceType
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionDirection
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionInfo
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ViewPreFlightObstacleBinding

class PreFlightPerceptionSettingsView constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    companion object {
        // Length in milliseconds of the window after a user tap during which state-driven selector
        // updates are dropped.
        private const val TIME_CHECK_DIFF = 2_000L
    }

    /**
     * Stays INITIALIZED until the first attach, so observers bound to this view get no events
     * before it is on screen.
     */
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    /**
     * Stays null in edit mode, where the preview inflates the raw layout, which is why every
     * access goes through a safe call.
     */
    var binding: ViewPreFlightObstacleBinding? = null

    /**
     * When null, events are dropped, but the selector highlight still changes on tap.
     */
    var callback: PerceptionViewCallback? = null

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // A registry still in INITIALIZED is left there. Otherwise it drops back to CREATED so
            // that a later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            // The binding is kept, so updates still reach the views after a re-attach.
        }
    }

    init {
        if (!isInEditMode) {
            // The binding must be assigned before initViews, because initViews reaches every child
            // through it.
            binding = ViewPreFlightObstacleBinding.inflate(LayoutInflater.from(context), this, true)
            initViews()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_pre_flight_obstacle, this, true)
        }
    }

    /**
     * This initializer runs after the init block, but initViews only registers listeners, so
     * nothing reads it earlier. The start value is 4000 ms in the past, so the first state update
     * is applied at once.
     */
    private var lastUserObstacleTypeChangeTime = System.currentTimeMillis() - TIME_CHECK_DIFF * 2

    private fun initViews() {
        // Each forwarder reads the callback when an event fires, not at setup, so a callback
        // assigned after construction still receives events.
        binding?.upwardsPerceptionSettings?.callback = object :
            PerceptionDirectionCallback {
            override fun onEnableChanged(enabled: Boolean) {
                callback?.onDirectionEnabledChanged(
                    AutoflyPerceptionDirection.UPWARDS,
                    enabled
                )
            }

            override fun onBrakeDistanceChange(value: Float) {
                callback?.onBrakeDistanceChange(
                    AutoflyPerceptionDirection.UPWARDS,
                    value
                )
            }

            override fun onWarnDistanceChange(value: Float) {
                callback?.onWarnDistanceChange(
                    AutoflyPerceptionDirection.UPWARDS,
                    value
                )
            }

        }

        binding?.downwardsPerceptionSettings?.callback = object :
            PerceptionDirectionCallback {
            override fun onEnableChanged(enabled: Boolean) {
                callback?.onDirectionEnabledChanged(
                    AutoflyPerceptionDirection.DOWNWARDS,
                    enabled
                )
            }

            override fun onBrakeDistanceChange(value: Float) {
                callback?.onBrakeDistanceChange(
                    AutoflyPerceptionDirection.DOWNWARDS,
                    value
                )
            }

            override fun onWarnDistanceChange(value: Float) {
                callback?.onWarnDistanceChange(
                    AutoflyPerceptionDirection.DOWNWARDS,
                    value
                )
            }
        }

        binding?.horizontalPerceptionSettings?.callback = object :
            PerceptionDirectionCallback {
            override fun onEnableChanged(enabled: Boolean) {
                callback?.onDirectionEnabledChanged(
                    AutoflyPerceptionDirection.HORIZONTAL,
                    enabled
                )
            }

            override fun onBrakeDistanceChange(value: Float) {
                callback?.onBrakeDistanceChange(
                    AutoflyPerceptionDirection.HORIZONTAL,
                    value
                )
            }

            override fun onWarnDistanceChange(value: Float) {
                callback?.onWarnDistanceChange(
                    AutoflyPerceptionDirection.HORIZONTAL,
                    value
                )
            }
        }

        // The clicked view's id is passed on unchanged, and it matches one of the R.id branches in
        // onObstacleTypeChanged.
        val onViewOnClickListener =
            View.OnClickListener { v -> onObstacleTypeChanged(v.id, isUser = true) }
        binding?.brakeLabel?.setOnClickListener(onViewOnClickListener)
        binding?.avoidLabel?.setOnClickListener(onViewOnClickListener)
        binding?.disabledLabel?.setOnClickListener(onViewOnClickListener)
    }

    /**
     * A null state still reaches each sub-view as null info. The selector is left alone when the
     * state or its avoidance type is null.
     */
    fun updateState(state: AutoflyPerceptionInfo?, isMetric: Boolean = true) {
        binding?.upwardsPerceptionSettings?.updateState(state?.upwardInfo, isMetric)
        binding?.downwardsPerceptionSettings?.updateState(state?.downwardsInfo, isMetric)
        binding?.horizontalPerceptionSettings?.updateState(state?.horizontalInfo, isMetric)

        state?.obstacleAvoidanceType?.let { obstacleAvoidanceType: AutoflyObstacleAvoidanceType ->
            val associatedLabelId: Int = when (obstacleAvoidanceType) {
                AutoflyObstacleAvoidanceType.BRAKE -> R.id.brakeLabel
                AutoflyObstacleAvoidanceType.BYPASS -> R.id.avoidLabel
                AutoflyObstacleAvoidanceType.DISABLED -> R.id.disabledLabel
            }

            onObstacleTypeChanged(labelId = associatedLabelId, isUser = false)
        }
    }

    private fun onObstacleTypeChanged(labelId: Int, isUser: Boolean = true) {
        // Non-user updates are ignored shortly after a user selection so they don't override it
        if (!isUser) {
            // For example, a tap at t=10000 followed by state at 11500 gives a diff of 1500, so
            // that state is ignored; state at 12000 gives 2000 and is applied.
            val timeDiff = System.currentTimeMillis() - lastUserObstacleTypeChangeTime
            if (timeDiff < TIME_CHECK_DIFF) return
        }
        // The timestamp is taken before the branch runs, so it is refreshed even for an id that
        // matches no branch.
        if (isUser) lastUserObstacleTypeChangeTime = System.currentTimeMillis()
        when (labelId) {
            R.id.brakeLabel -> {
                // Only user selections are reported, so mirroring incoming state does not echo a
                // change request back through the callback.
                if (isUser) callback?.onObstacleTypeChange(AutoflyObstacleAvoidanceType.BRAKE)
                binding?.brakeLabel?.setBackgroundColor(context.color(R.color.autofly_blue))
                binding?.avoidLabel?.setBackgroundColor(context.color(R.color.transparent))
                binding?.disabledLabel?.setBackgroundColor(context.color(R.color.transparent))
            }
            R.id.avoidLabel -> {
                if (isUser) callback?.onObstacleTypeChange(AutoflyObstacleAvoidanceType.BYPASS)
                binding?.brakeLabel?.setBackgroundColor(context.color(R.color.transparent))
                binding?.avoidLabel?.setBackgroundColor(context.color(R.color.autofly_blue))
                binding?.disabledLabel?.setBackgroundColor(context.color(R.color.transparent))
            }
            R.id.disabledLabel -> {
                if (isUser) callback?.onObstacleTypeChange(AutoflyObstacleAvoidanceType.DISABLED)
                binding?.brakeLabel?.setBackgroundColor(context.color(R.color.transparent))
                binding?.avoidLabel?.setBackgroundColor(context.color(R.color.transparent))
                // Unlike the other two options, Disabled is highlighted in orange rather than
                // blue.
                binding?.disabledLabel?.setBackgroundColor(context.color(R.color.orange))
            }
        }
    }
}
