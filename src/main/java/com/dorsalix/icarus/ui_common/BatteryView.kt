/*
 * Shows one or two battery readings, each as an icon and a percentage, coloured by battery status.
 * setState picks which slots to fill from the BatteryWidgetState variant, and statusIcon and
 * statusColor map each status to a drawable and a colour. The binding is created once at inflation
 * and kept in inflatedBinding. _binding is cleared on detach and restored on attach, so setState
 * does nothing while the view is detached or shown in the layout editor.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_models.local.BatteryStatusType
import com.dorsalix.icarus.core_models.local.BatteryWidgetState
import com.dorsalix.icarus.ui_common.databinding.ViewBatteryBinding

class BatteryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The binding setState reads. It is null in the layout editor and while the view is detached.
     */
    private var _binding: ViewBatteryBinding? = null

    /**
     * The binding made at inflation, kept so that attach can restore it.
     */
    private var inflatedBinding: ViewBatteryBinding? = null

    init {
        if (!isInEditMode) {
            // attachToRoot is true, so the layout's views become children of this
            // ConstraintLayout.
            _binding = ViewBatteryBinding.inflate(LayoutInflater.from(context), this, true)
            inflatedBinding = _binding
        } else {
            // Editor preview inflates the plain layout without a binding, so both binding fields
            // stay null.
            LayoutInflater.from(context).inflate(R.layout.view_battery, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // In edit mode inflatedBinding is null, so this keeps _binding null there too.
        _binding = inflatedBinding
    }

    /**
     * The binding is restored on attach, so setState calls are ignored only while the view is
     * detached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        _binding = null
    }

    fun setState(state: BatteryWidgetState) {
        // States arriving while detached are dropped, not queued, so the caller must set the state
        // again after reattach.
        val b = _binding ?: return

        when (state) {
            is BatteryWidgetState.Disconnected -> {
                b.batteryIcon1.setImageResource(R.drawable.tp_ic_battery_normal)
                b.batteryPercent1.text = "--%"
                b.batteryPercent1.textColor(R.color.white_40)
                // Disconnected, Single and Aggregate fill only the first slot and hide the second.
                // It stays gone until a Dual state arrives.
                b.hideDual()
            }
            is BatteryWidgetState.Single -> {
                b.batteryIcon1.setImageResource(statusIcon(state.info.status))
                b.batteryPercent1.text = "${state.info.percentage}%"
                b.batteryPercent1.textColor(statusColor(state.info.status))
                b.hideDual()
            }
            is BatteryWidgetState.Aggregate -> {
                b.batteryIcon1.setImageResource(statusIcon(state.info.status))
                b.batteryPercent1.text = "${state.info.percentage}%"
                b.batteryPercent1.textColor(statusColor(state.info.status))
                b.hideDual()
            }
            is BatteryWidgetState.Dual -> {
                b.batteryIcon1.setImageResource(statusIcon(state.info1.status))
                b.batteryPercent1.text = "${state.info1.percentage}%"
                b.batteryPercent1.textColor(statusColor(state.info1.status))

                // The second slot must be made visible again here because an earlier non-dual
                // state may have gone it.
                b.batteryIcon2.visible()
                b.batteryIcon2.setImageResource(statusIcon(state.info2.status))
                b.batteryPercent2.visible()
                b.batteryPercent2.text = "${state.info2.percentage}%"
                b.batteryPercent2.textColor(statusColor(state.info2.status))
            }
        }
    }

    private fun ViewBatteryBinding.hideDual() {
        batteryIcon2.gone()
        batteryPercent2.gone()
    }

    /**
     * A when expression over the enum with no else, so adding a BatteryStatusType constant will
     * not compile until it is mapped here and in statusColor.
     */
    private fun statusIcon(status: com.dorsalix.icarus.core_models.local.BatteryStatusType): Int = when (status) {
        BatteryStatusType.NORMAL         -> R.drawable.tp_ic_battery_normal
        BatteryStatusType.WARNING,
        BatteryStatusType.OVERHEATING    -> R.drawable.tp_ic_battery_warning
        BatteryStatusType.ERROR          -> R.drawable.tp_ic_battery_error
        BatteryStatusType.LAND_IMMEDIATELY -> R.drawable.tp_ic_battery_land
    }

    /**
     * WARNING and OVERHEATING share yellow. ERROR and LAND_IMMEDIATELY share red even though they
     * have different icons.
     */
    private fun statusColor(status: com.dorsalix.icarus.core_models.local.BatteryStatusType): Int = when (status) {
        BatteryStatusType.NORMAL           -> R.color.white
        BatteryStatusType.WARNING,
        BatteryStatusType.OVERHEATING      -> R.color.yellow
        BatteryStatusType.ERROR,
        BatteryStatusType.LAND_IMMEDIATELY -> R.color.autofly_red
    }
}
