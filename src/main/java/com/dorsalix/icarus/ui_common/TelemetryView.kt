/*
 * Builds a telemetry panel from a view binding, sets up each of its eight cells once when it is
 * built, then lets callers push values, units, icons and compass data through thin setters. Each
 * cell setter looks up its cell with getTelemetryViewByType and forwards the call, so with no
 * binding every cell setter does nothing. The size lookups map a type and a TelemetryState to
 * dimension resources. initViews applies them for the starting NORMAL state, and setState applies
 * them again, together with margins, compass size and heading text size, when the state actually
 * changes. The view also drives its own lifecycle registry from attach and detach events, so
 * lifecycle-aware consumers can tie work to the time it is attached.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleState
import com.dorsalix.icarus.ui_common.databinding.ViewTelemetryBinding

/**
 * A telemetry panel with eight cells plus a compass, gimbal pitch and heading. It acts as its own
 * LifecycleOwner: RESUMED while attached, CREATED on detach.
 */
class TelemetryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), LifecycleOwner {
    /**
     * The registry starts in INITIALIZED, and onDetachedFromWindow relies on that to tell a view
     * that was never attached.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Starts as NORMAL, so initViews sizes every cell for NORMAL. setState compares against it, so
     * asking for the current state again changes nothing.
     */
    private var state = TelemetryState.NORMAL

    /**
     * Stays null in edit mode; every read goes through a safe call.
     */
    private var _binding: ViewTelemetryBinding? = null

    init {
        // ViewBinding is only used outside edit mode; the editor inflates the plain layout.
        if (!isInEditMode) {
            // attachToParent is true, so the inflated layout becomes a child of this
            // ConstraintLayout rather than replacing it.
            _binding = ViewTelemetryBinding.inflate(LayoutInflater.from(context), this, true)
            // Must come after _binding is assigned; before that, every setter it calls would find
            // no cell and do nothing.
            initViews()
        } else {
            // No binding is created here and initViews is skipped, so the preview shows only the
            // layout's own defaults.
            inflate(context, R.layout.view_telemetry, this)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Set again on every attach. From INITIALIZED or CREATED, the registry moves up
            // through each state in between, so observers receive the events in order.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // A view detached without ever being attached is still INITIALIZED. In that case it is
            // left there; otherwise it drops back to CREATED so that a later attach can resume it.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            // The binding is kept, so updates still reach the cells after a re-attach.
        }
    }

    /**
     * Applies the fixed per-type look: short label strings, bold fonts and green text for the two
     * headline cells, icons in place of labels for the two distance cells, hidden metrics,
     * direction, metric placement, then minimum widths, sizes and value gravity.
     */
    private fun initViews() {
        setTelemetryCellText(TelemetryType.HORIZONTAL_SPEED, CellItem.LABEL, "SPD")
        setTelemetryCellText(TelemetryType.WIND, CellItem.LABEL, "WIND")
        setTelemetryCellText(TelemetryType.LRF_DISTANCE, CellItem.LABEL, "LRF")
        setTelemetryCellText(TelemetryType.VERTICAL_SPEED, CellItem.LABEL, "VS")
        setTelemetryCellText(TelemetryType.HOME_HEIGHT, CellItem.LABEL, "ALT")
        setTelemetryCellText(TelemetryType.ASL_ALTITUDE, CellItem.LABEL, "ASL")

        setTelemetryCellTextFont(TelemetryType.HORIZONTAL_SPEED, CellItem.LABEL, R.font.rubik_bold)
        setTelemetryCellTextFont(TelemetryType.HORIZONTAL_SPEED, CellItem.VALUE, R.font.rubik_bold)
        setTelemetryCellTextFont(TelemetryType.HORIZONTAL_SPEED, CellItem.METRIC, R.font.rubik_medium)
        setTelemetryCellTextFont(TelemetryType.HOME_HEIGHT, CellItem.LABEL, R.font.rubik_bold)
        setTelemetryCellTextFont(TelemetryType.HOME_HEIGHT, CellItem.VALUE, R.font.rubik_bold)
        setTelemetryCellTextFont(TelemetryType.HOME_HEIGHT, CellItem.METRIC, R.font.rubik_medium)

        setTelemetryIcon(TelemetryType.HOME_DISTANCE, R.drawable.ic_home_map)
        setTelemetryIcon(TelemetryType.RC_DRONE_DISTANCE, R.drawable.ic_person_in_circle)

        setTelemetryCellVisibility(TelemetryType.VERTICAL_SPEED, CellItem.METRIC, false)
        setTelemetryCellVisibility(TelemetryType.WIND, CellItem.METRIC, false)
        setTelemetryCellVisibility(TelemetryType.LRF_DISTANCE, CellItem.METRIC, false)
        setTelemetryCellVisibility(TelemetryType.ASL_ALTITUDE, CellItem.METRIC, false)
        setTelemetryCellVisibility(TelemetryType.HOME_DISTANCE, CellItem.METRIC, false)
        setTelemetryCellVisibility(TelemetryType.RC_DRONE_DISTANCE, CellItem.METRIC, false)

        // Together with the icons set above, the two distance cells show an icon and a value only.
        setTelemetryCellVisibility(TelemetryType.HOME_DISTANCE, CellItem.LABEL, false)
        setTelemetryCellVisibility(TelemetryType.RC_DRONE_DISTANCE, CellItem.LABEL, false)

        // Only these five types are given false; the other three keep whatever direction the cell
        // starts with.
        setTelemetryHorizontalDirection(TelemetryType.HOME_HEIGHT, false)
        setTelemetryHorizontalDirection(TelemetryType.ASL_ALTITUDE, false)
        setTelemetryHorizontalDirection(TelemetryType.HOME_DISTANCE, false)
        setTelemetryHorizontalDirection(TelemetryType.RC_DRONE_DISTANCE, false)
        setTelemetryHorizontalDirection(TelemetryType.VERTICAL_SPEED, false)

        setTelemetryMetricUnderLabel(TelemetryType.HOME_HEIGHT, true)
        setTelemetryMetricUnderLabel(TelemetryType.HORIZONTAL_SPEED, true)

        setTelemetryTextColor(TelemetryType.HORIZONTAL_SPEED, R.color.autofly_green)
        setTelemetryTextColor(TelemetryType.HOME_HEIGHT, R.color.autofly_green)

        updateMinWidths()

        // Initialize text and icon sizes
        TelemetryType.entries.forEach {
            // Uses the field, which is NORMAL here. For example, HORIZONTAL_SPEED gets
            // font_default for its value, and LRF_DISTANCE gets font_medium.
            setTelemetryCellTextSize(it, CellItem.VALUE, telemetryValueSizeByType(it, state))
            setTelemetryCellTextSize(it, CellItem.LABEL, telemetryLabelSizeByType(it, state))
            setTelemetryCellTextSize(it, CellItem.METRIC, telemetryMetricSizeByType(it, state))
            setTelemetryIconSize(it, telemetryIconSizeByType(it, state))
        }

        // Set the gravity for the telemetry value to align it correctly in its cell.
        setTelemetryGravity(TelemetryType.HORIZONTAL_SPEED, CellItem.VALUE, Gravity.END)
        setTelemetryGravity(TelemetryType.LRF_DISTANCE, CellItem.VALUE, Gravity.START)
        setTelemetryGravity(TelemetryType.WIND, CellItem.VALUE, Gravity.START)
        setTelemetryGravity(TelemetryType.HOME_HEIGHT, CellItem.VALUE, Gravity.START)
        setTelemetryGravity(TelemetryType.HOME_DISTANCE, CellItem.VALUE, Gravity.END)
        setTelemetryGravity(TelemetryType.RC_DRONE_DISTANCE, CellItem.VALUE, Gravity.END)
        setTelemetryGravity(TelemetryType.VERTICAL_SPEED, CellItem.VALUE, Gravity.END)
        setTelemetryGravity(TelemetryType.ASL_ALTITUDE, CellItem.VALUE, Gravity.END)
    }

    /**
     * This returns null in edit mode. Every caller uses a safe call, so telemetry updates are
     * skipped there rather than crashing.
     */
    private fun getTelemetryViewByType(type: TelemetryType) = when (type) {
        // The when is used as an expression, so it must cover every TelemetryType entry. A new
        // entry will not compile until it is mapped here.
        TelemetryType.VERTICAL_SPEED -> _binding?.verticalSpeedView
        TelemetryType.HORIZONTAL_SPEED -> _binding?.horizontalSpeedView
        TelemetryType.WIND -> _binding?.windView
        TelemetryType.LRF_DISTANCE -> _binding?.lrfView
        TelemetryType.HOME_DISTANCE -> _binding?.homeDistanceView
        TelemetryType.HOME_HEIGHT -> _binding?.homeHeightView
        TelemetryType.ASL_ALTITUDE -> _binding?.aslAltView
        TelemetryType.RC_DRONE_DISTANCE -> _binding?.rcDistanceView
    }

    /**
     * The label size depends only on the state: font_xxxsmall in MINI and font_xxsmall otherwise.
     * The metric size below uses the same pair.
     */
    private fun telemetryLabelSizeByType(type: TelemetryType, state: TelemetryState) =
        if (state == TelemetryState.MINI) R.dimen.font_xxxsmall else R.dimen.font_xxsmall

    /**
     * In MINI, VERTICAL_SPEED, WIND, HOME_DISTANCE, ASL_ALTITUDE and RC_DRONE_DISTANCE fall to
     * else and get font_xxxsmall. In NORMAL, the seven named types leave only VERTICAL_SPEED for
     * else, so it gets font_xsmall.
     */
    private fun telemetryValueSizeByType(type: TelemetryType, state: TelemetryState) = when {
        state == TelemetryState.MINI -> when (type) {
            TelemetryType.HORIZONTAL_SPEED, TelemetryType.HOME_HEIGHT -> R.dimen.font_xsmall
            TelemetryType.LRF_DISTANCE -> R.dimen.font_xxsmall
            else -> R.dimen.font_xxxsmall
        }
        else -> when (type) {
            TelemetryType.HORIZONTAL_SPEED, TelemetryType.HOME_HEIGHT -> R.dimen.font_default
            TelemetryType.WIND, TelemetryType.HOME_DISTANCE,
            TelemetryType.ASL_ALTITUDE, TelemetryType.RC_DRONE_DISTANCE -> R.dimen.font_xxsmall
            TelemetryType.LRF_DISTANCE -> R.dimen.font_medium
            else -> R.dimen.font_xsmall
        }
    }

    private fun telemetryMetricSizeByType(type: TelemetryType, state: TelemetryState) =
        if (state == TelemetryState.MINI) R.dimen.font_xxxsmall else R.dimen.font_xxsmall

    /**
     * MINI gives every type the mini icon. In NORMAL, LRF_DISTANCE, HOME_DISTANCE,
     * RC_DRONE_DISTANCE and VERTICAL_SPEED reach else and get telemetry_icon_medium.
     */
    private fun telemetryIconSizeByType(type: TelemetryType, state: TelemetryState) =
        if (state == TelemetryState.MINI) {
            R.dimen.telemetry_icon_mini
        } else when (type) {
            TelemetryType.HORIZONTAL_SPEED, TelemetryType.HOME_HEIGHT -> R.dimen.telemetry_icon_normal
            TelemetryType.WIND, TelemetryType.ASL_ALTITUDE -> R.dimen.telemetry_icon_mini
            else -> R.dimen.telemetry_icon_medium
        }

    /**
     * Does nothing when the state is unchanged. Otherwise it updates the outer margin, cell sizes,
     * compass size, gimbal margins and heading size, then the minimum widths, and records the
     * state last.
     */
    fun setState(state: TelemetryState) {
        if (this.state != state) {
            // Adjust bottomMargin reactively between mini and normal.
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                bottomMargin = context.resources.getDimensionPixelSize(
                    when (state) {
                        TelemetryState.NORMAL -> R.dimen.half_padding
                        else -> R.dimen.zero_padding
                    }
                )
            }.also { layoutParams = it }

            // Resize text and icons of every telemetry type reactively.
            TelemetryType.entries.forEach {
                // Passes the parameter, not the field, because the field still holds the old state
                // until the end of this method.
                setTelemetryCellTextSize(it, CellItem.VALUE, telemetryValueSizeByType(it, state))
                setTelemetryCellTextSize(it, CellItem.LABEL, telemetryLabelSizeByType(it, state))
                setTelemetryCellTextSize(it, CellItem.METRIC, telemetryMetricSizeByType(it, state))
                setTelemetryIconSize(it, telemetryIconSizeByType(it, state))
            }

            // Adjust compass view dimensions reactively.
            _binding?.compassView?.apply {
                // Width and height use the same dimension, so the compass stays square in both
                // states.
                layoutParams = layoutParams.apply {
                    width = context.resources.getDimensionPixelSize(
                        when (state) {
                            TelemetryState.NORMAL -> R.dimen.telemetry_height_normal
                            else -> R.dimen.telemetry_height_mini
                        }
                    )
                    height = context.resources.getDimensionPixelSize(
                        when (state) {
                            TelemetryState.NORMAL -> R.dimen.telemetry_height_normal
                            else -> R.dimen.telemetry_height_mini
                        }
                    )
                }
            }

            // Adjust gimbal view margins and heading text size reactively.
            _binding?.gimbalPitchView?.apply {
                // default_padding above and below in NORMAL, none in other states.
                val margin = context.resources.getDimensionPixelSize(
                    when (state) {
                        TelemetryState.NORMAL -> R.dimen.default_padding
                        else -> R.dimen.zero_padding
                    }
                )
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    topMargin = margin
                    bottomMargin = margin
                }
            }
            _binding?.headingLabel?.apply {
                // getDimension already returns pixels, so the size is set in PX. The default SP
                // unit would scale it a second time.
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(
                        if (state == TelemetryState.NORMAL) R.dimen.font_medium else R.dimen.font_xsmall
                    )
                )
            }

            // Runs after the resizing above, so the widths from the reference texts are worked out
            // at the new text sizes.
            updateMinWidths()
            this.state = state
        }
    }

    fun setCompassHeading(heading: Float) {
        // Uses Float.toString with a leading space, so 90f shows as " 90.0°".
        _binding?.headingLabel?.text = " $heading°"
        _binding?.compassView?.updateHeading(heading)
    }

    fun setCompassGimbalYaw(yaw: Float) {
        _binding?.compassView?.updateGimbalYaw(yaw)
    }

    fun setCompassGimbalPitch(pitch: Float) {
        _binding?.gimbalPitchView?.updateGimbalPitch(pitch)
    }

    /**
     * A null obstacle state is passed to the compass as it is.
     */
    fun setCompassObstacleState(obstacleState: AutoflyObstacleState?) {
        _binding?.compassView?.updateObstacleState((obstacleState))
    }

    fun setCompassMetricSystem(isMetric: Boolean) {
        _binding?.compassView?.updateMetricSystem(isMetric)
    }

    fun setTelemetryVisibility(type: TelemetryType, isVisible: Boolean) {
        // Hides or shows the whole cell, while setTelemetryCellVisibility affects a single part of
        // it.
        getTelemetryViewByType(type)?.visibleElseGone(isVisible)
    }

    fun setTelemetryCellVisibility(type: TelemetryType, cell: CellItem, isVisible: Boolean) {
        getTelemetryViewByType(type)?.setCellItemVisibility(cell, isVisible)
    }

    fun setTelemetryIcon(type: TelemetryType, icon: Int) {
        getTelemetryViewByType(type)?.setIcon(icon)
    }

    fun setTelemetryIconSize(type: TelemetryType, res: Int) {
        getTelemetryViewByType(type)?.setIconSize(res = res)
    }

    fun setTelemetryIconTint(type: TelemetryType, res: Int) {
        getTelemetryViewByType(type)?.setIconTint(res)
    }

    fun setTelemetryIconRotation(type: TelemetryType, rotation: Float) {
        getTelemetryViewByType(type)?.setIconRotation(rotation)
    }

    fun setTelemetryCellText(type: TelemetryType, cell: CellItem, value: String) {
        getTelemetryViewByType(type)?.setCellItemText(cell, value)
    }

    fun setTelemetryCellTextFont(type: TelemetryType, cell: CellItem, res: Int) {
        getTelemetryViewByType(type)?.setCellTextFont(cell, res)
    }

    fun setTelemetryCellMinEms(type: TelemetryType, cell: CellItem, minEms: Int) {
        getTelemetryViewByType(type)?.setValueMinEms(cell, minEms)
    }

    /**
     * Shorthand for the METRIC part; setTelemetryValue below does the same for VALUE.
     */
    fun setTelemetryMetric(type: TelemetryType, value: String) {
        setTelemetryCellText(type, CellItem.METRIC, value)
    }

    fun setTelemetryValue(type: TelemetryType, value: String) {
        setTelemetryCellText(type, CellItem.VALUE, value)
    }

    /**
     * Has an expression body, so it returns whatever the cell call returns, or null when there is
     * no binding.
     */
    fun setTelemetryTextColor(type: TelemetryType, res: Int) =
        getTelemetryViewByType(type)?.setTelemetryTextColor(res)

    private fun setTelemetryCellTextSize(type: TelemetryType, cellItem: CellItem, size: Int) {
        getTelemetryViewByType(type)?.setCellItemTextSize(cellItem, size)
    }

    private fun setTelemetryHorizontalDirection(type: TelemetryType, isLeftToRight: Boolean) {
        getTelemetryViewByType(type)?.setHorizontalDirection(isLeftToRight)
    }

    private fun setTelemetryMetricUnderLabel(type: TelemetryType, isUnderLabel: Boolean) {
        getTelemetryViewByType(type)?.setMetricUnderLabel(isUnderLabel)
    }

    /**
     * This overload takes a reference string and hands the resulting width to callback. The
     * overload below sets a width in pixels directly.
     */
    private fun setTelemetryMinWidth(
        type: TelemetryType, cellItem: CellItem, referenceText: String, callback: (Int) -> Unit = {}
    ) {
        getTelemetryViewByType(type)?.setMinWidthForText(cellItem, referenceText, callback)
    }

    private fun setTelemetryMinWidth(type: TelemetryType, cellItem: CellItem, minWidth: Int) {
        getTelemetryViewByType(type)?.setMinWidthForText(cellItem, minWidth)
    }

    private fun setTelemetryGravity(type: TelemetryType, cellItem: CellItem, gravity: Int) {
        getTelemetryViewByType(type)?.setGravityForText(cellItem, gravity)
    }

    private fun updateMinWidths() {
        // The width taken from HORIZONTAL_SPEED is handed on to LRF_DISTANCE and WIND, so those
        // three values share one minimum width.
        setTelemetryMinWidth(TelemetryType.HORIZONTAL_SPEED, CellItem.VALUE, "0000") { width ->
            setTelemetryMinWidth(TelemetryType.LRF_DISTANCE, CellItem.VALUE, width)
            setTelemetryMinWidth(TelemetryType.WIND, CellItem.VALUE, width)
        }
        // The same chaining for the altitude group: HOME_HEIGHT's width also goes to ASL_ALTITUDE
        // and VERTICAL_SPEED.
        setTelemetryMinWidth(TelemetryType.HOME_HEIGHT, CellItem.VALUE, "00000") { width ->
            setTelemetryMinWidth(TelemetryType.ASL_ALTITUDE, CellItem.VALUE, width)
            setTelemetryMinWidth(TelemetryType.VERTICAL_SPEED, CellItem.VALUE, width)
        }
        // Each distance cell gets its own width from the same reference text, with no callback and
        // no cells sharing it.
        setTelemetryMinWidth(TelemetryType.HOME_DISTANCE, CellItem.VALUE, "000l0")
        setTelemetryMinWidth(TelemetryType.RC_DRONE_DISTANCE, CellItem.VALUE, "000l0")
    }
}
