/*
 * Shows connection and aircraft status in a top bar built from a TopPanelState, and hides
 * lower-priority widgets when the bar's contents are wider than its widgets container. Init
 * inflates the binding and routes child clicks to the public callbacks. setState first gives back
 * any widgets the last overflow pass hid, then sets each widget's visibility and content, and runs
 * the overflow pass only while connected. A width change reruns the pass. overflowHidden and
 * intendedVisibility are the shared state, both keyed by view id, so every collapsible view needs
 * a distinct id.
 */
package com.dorsalix.icarus.ui_screen_autofly.top_panel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.AirSenseLevel
import com.dorsalix.icarus.core_models.local.TopPanelState
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_screen_autofly.databinding.ViewTopPanelBinding

class AutoflyTopPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Each callback is read when a click happens, so it can be assigned or replaced at any time;
     * while it is null the click does nothing.
     */
    var onAirSenseClick: (() -> Unit)? = null
    var onDeviceHealthClick: (() -> Unit)? = null
    var onGpsSignalClick: (() -> Unit)? = null
    var onBatteryClick: (() -> Unit)? = null
    var onIotClick: (() -> Unit)? = null

    private var _binding: ViewTopPanelBinding? = null
    /**
     * Throws in edit mode, when _binding is null.
     */
    val binding: ViewTopPanelBinding get() = _binding!!

    /**
     * Priority only decides hiding order; lower values hide first.
     */
    private data class CollapsibleWidget(val view: View, val priority: Int)

    // Sorted by ascending priority — that order determines which widgets hide first on compression.
    private val collapsibleWidgets: List<CollapsibleWidget> by lazy {
        /**
         * sortedBy is stable, so equal priorities keep list order: among the priority-1 widgets,
         * the simulator indicator hides before airSense, which hides before the network view.
         */
        listOf(
            CollapsibleWidget(binding.simulatorIndicatorWidget, 1),
            CollapsibleWidget(binding.airSenseWidget,           1),
            CollapsibleWidget(binding.networkSignalView,        1),
            CollapsibleWidget(binding.geofenceStateView,        6),
            CollapsibleWidget(binding.gpsSignalWidget,          7),
            CollapsibleWidget(binding.systemStatusWidget,       9),
            CollapsibleWidget(binding.deviceHealthAndStatusWidget, 9),
            CollapsibleWidget(binding.rcSignalWidget,           9),
            CollapsibleWidget(binding.iotStatusView,            9),
        ).sortedBy { it.priority }
    }

    // View IDs hidden by the overflow algorithm in the current pass only — restored at start of every setState call.
    private val overflowHidden = mutableSetOf<Int>()

    init {
        if (!isInEditMode) {
            _binding = ViewTopPanelBinding.inflate(LayoutInflater.from(context), this, true)
            binding.deviceHealthAndStatusWidget.setOnHealthWidgetClick { onDeviceHealthClick?.invoke() }
            binding.airSenseWidget.setOnClickListener { onAirSenseClick?.invoke() }
            binding.gpsSignalWidget.setOnGpsSignalClick { onGpsSignalClick?.invoke() }
            binding.batteryWidget?.setOnClickListener { onBatteryClick?.invoke() }
            binding.iotStatusView?.setOnIotClick { onIotClick?.invoke() }
        }
    }

    /**
     * Visibility each collapsible widget had just before the latest overflow pass; restoring uses
     * it and falls back to VISIBLE when an id was never recorded.
     */
    private val intendedVisibility = mutableMapOf<Int, Int>()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Height-only changes skip the pass; post runs it on a later message rather than inside
        // the size callback.
        if (w != oldw && _binding != null) post { applyOverflow() }
    }

    fun setState(state: TopPanelState) {
        // Widgets hidden by the previous pass get their earlier visibility back, so this state
        // starts from scratch; iotStatusView's visibility is never set below, so this restore is
        // the only thing that brings it back.
        restoreOverflowHidden()

        val isConnected = state.isConnected
        val binding = _binding ?: return

        binding.disconnectedLabel?.visibleElseGone(!isConnected)

        binding.deviceHealthAndStatusWidget?.apply {
            visibleElseGone(isConnected)
            setState(state.deviceHealthState)
        }
        binding.systemStatusWidget?.apply {
            visibleElseGone(isConnected)
            setState(state.systemStatus)
        }
        binding.simulatorIndicatorWidget?.apply {
            visibleElseGone(isConnected)
            setImageResource(
                if (state.simulator.isActive) R.drawable.tp_ic_simulator_active
                else R.drawable.tp_ic_simulator
            )
        }
        with(binding.airSenseWidget) {
            // For example, a connected panel with level WARNING_2 shows the widget tinted orange,
            // while DISCONNECTED or NO_HARDWARE hides it even when connected.
            val hasData = isConnected
                    && state.airSense.level != AirSenseLevel.DISCONNECTED
                    && state.airSense.level != AirSenseLevel.NO_HARDWARE

            visibleElseGone(hasData)

            if (hasData) {
                // Any level not listed, like NO_PLANES, gets the dimmed white.
                val colorRes = when (state.airSense.level) {
                    AirSenseLevel.WARNING_0  -> R.color.white
                    AirSenseLevel.WARNING_1 -> R.color.yellow
                    AirSenseLevel.WARNING_2 -> R.color.orange
                    AirSenseLevel.WARNING_3,
                    AirSenseLevel.WARNING_4 -> R.color.autofly_red
                    AirSenseLevel.NO_PLANES -> R.color.white_40
                    else                    -> R.color.white_40
                }
                setTint(colorRes)
            }
        }
        binding.gpsSignalWidget?.apply {
            visibleElseGone(isConnected)
            setState(state.gps)
        }
        binding.rcSignalWidget?.apply {
            visibleElseGone(isConnected)
            setLteState(state.rcLte.lteState)
            setRcSignalStrength(state.rcLte.rcSignalLevelPercentage)
        }
        binding.batteryWidget?.apply {
            visibleElseGone(isConnected)
            setState(state.battery)
        }
        binding.remainingFlightTimeWidget?.apply {
            visibleElseGone(isConnected && state.isFlying)
            setState(state.remainingFlightTime)
        }
        // The network indicator shows only when the network is unavailable, whatever the
        // connection state.
        binding.networkSignalView?.visibleElseGone(!state.isNetworkAvailable)
        binding.geofenceStateView?.visibleElseGone(isConnected && state.isGeofenceActive)
        binding.geofenceStateView?.updateState(isConnected && state.isGeofenceActive)

        binding.iotStatusView?.setIotStatus(state.iotState)

        // When disconnected no pass runs; widgets hidden earlier were already restored at the top.
        if (isConnected) applyOverflow()
    }


    /** Restores visibility of widgets hidden during the overflow measurement pass. */
    private fun restoreOverflowHidden() {
        // Skipping the loop when nothing was hidden keeps repeat calls cheap and avoids touching
        // the lazy list early.
        if (overflowHidden.isEmpty()) return
        collapsibleWidgets.forEach { cw ->
            if (cw.view.id in overflowHidden) {
                // Restore to the recorded intended visibility, falling back to VISIBLE.
                cw.view.visibility = intendedVisibility[cw.view.id] ?: View.VISIBLE
            }
        }
        overflowHidden.clear()
    }

    /**
     * Measures the natural content width of [widgetsContainer] and hides the lowest-priority
     * widgets when content does not fit. Deferred until the next layout if the container has no width yet.
     */
    private fun applyOverflow() {
        // Without a binding there is nothing to measure, so the call does nothing.
        val container = _binding?.widgetsContainer ?: return
        val available = container.width

        // A zero width can mean layout has not happened yet; then a one-shot listener removes
        // itself and retries after the next layout, which may register again if the width is still
        // zero.
        if (available <= 0) {
            // Already laid out without any width: there is nothing to fit the widgets into.
            if (container.isLaidOut && !container.isLayoutRequested) return
            container.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
                ) {
                    view.removeOnLayoutChangeListener(this)
                    applyOverflow()
                }
            })
            return
        }

        // Restore state and record latest intended visibility before measuring
        restoreOverflowHidden()
        // Recorded after the restore, so the stored values reflect the latest setState decisions,
        // not ones made by overflow.
        collapsibleWidgets.forEach { cw -> intendedVisibility[cw.view.id] = cw.view.visibility }

        // MeasureSpec.UNSPECIFIED width so child views report their natural content width,
        // not clamped to the current (possibly too-narrow) parent width.
        val naturalWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        // The container height bounds the child height, coerced to at least 1 so a not-yet-sized
        // container still gives a positive bound.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(
            container.height.coerceAtLeast(1),
            View.MeasureSpec.AT_MOST,
        )

        // Each step re-measures first, then hides the current widget. For example, with 300 px
        // available: 340 hides the simulator indicator, 310 hides airSense, 290 stops. After the
        // last widget is hidden the loop ends with no further measurement.
        for (cw in collapsibleWidgets) {
            // The sum covers every non-gone child of the container, including widgets that are not
            // collapsible, such as the battery.
            val total = container.totalRequiredWidth(naturalWidthSpec, heightSpec)
            if (total <= available) break
            // Widgets already GONE or INVISIBLE are left alone and not recorded; INVISIBLE ones
            // still count toward the width.
            if (cw.view.visibility == View.VISIBLE) {
                cw.view.gone()
                overflowHidden.add(cw.view.id)
            }
        }
    }

    /**
     * Returns the sum of all non-gone children's widths plus their horizontal margins.
     * Views with a fixed width ([MarginLayoutParams.width] > 0) use that value directly;
     * MATCH_PARENT / WRAP_CONTENT views are measured to determine their natural width.
     */
    private fun ConstraintLayout.totalRequiredWidth(
        naturalWidthSpec: Int,
        heightSpec: Int,
    ): Int = children.filter { it.visibility != View.GONE }.sumOf { child ->
        val mlp = child.layoutParams as? MarginLayoutParams
        // Only a positive fixed pixel width is used as is; MATCH_PARENT, WRAP_CONTENT and 0 (match
        // constraints) all fall through to measuring.
        val childWidth = if (mlp != null && mlp.width > 0) {
            mlp.width
        } else {
            child.measure(naturalWidthSpec, heightSpec)
            child.measuredWidth
        }
        // For example, a 48 px child with 8 px start and end margins adds 64; a child without
        // margin params adds its width alone.
        childWidth + (mlp?.marginStart ?: 0) + (mlp?.marginEnd ?: 0)
    }
}
