/*
 * Shows a satellite count and an RTK icon, both driven by setState from a GpsWidgetState. In edit
 * mode the layout is inflated without a binding, so setState does nothing there. Otherwise the
 * binding made in init holds the views that setState recolours and shows or hides.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.GpsWidgetState
import com.dorsalix.icarus.ui_common.databinding.ViewGpsSignalBinding

/**
 * Top panel widget: satellite count, coloured by GPS signal level, and an RTK icon while RTK is
 * enabled.
 */
class GpsSignalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var _binding: ViewGpsSignalBinding? = null

    init {
        // Edit mode inflates the plain layout and leaves _binding null, so setState returns at
        // once.
        if (!isInEditMode) {
            _binding = ViewGpsSignalBinding.inflate(LayoutInflater.from(context), this, true)
            _binding?.satelliteIcon?.setImageResource(R.drawable.ic_home_map)
            _binding?.rtkIcon?.setImageResource(R.drawable.ic_check_circle_24px)
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_gps_signal, this, true)
        }
    }

    fun setOnGpsSignalClick(action: () -> Unit) {
        // Each call replaces the earlier listener, since a view keeps a single click listener.
        setOnClickListener { action() }
    }

    fun setState(state: GpsWidgetState) {
        val b = _binding ?: return
        // Same bands as the GPS popup: 0 none, up to 25 weak, up to 60 normal, above strong.
        val color = when {
            // Only a level of exactly 0 is gray; a negative level falls through to the red band,
            // and 40 gives yellow.
            state.signalLevel == 0 -> R.color.white_40
            state.signalLevel <= 25 -> R.color.autofly_red
            state.signalLevel <= 60 -> R.color.yellow
            else -> R.color.white
        }
        b.satelliteCount.text = state.satelliteCount.toString()
        b.satelliteCount.textColor(color)
        b.satelliteIcon.setTint(color)
        b.rtkIcon.visibleElseGone(state.rtkEnabled)
        // The tint is set even while the icon is hidden, so it is already right when rtkEnabled
        // turns on: green when healthy, else orange.
        b.rtkIcon.setTint(if (state.rtkHealthy) R.color.autofly_green else R.color.orange)
    }
}
