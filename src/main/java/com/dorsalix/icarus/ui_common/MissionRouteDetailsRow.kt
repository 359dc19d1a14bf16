/*
 * Shows a row of three text-and-icon pairs for waypoint count, distance and estimated time, and
 * lets callers restyle them. Each text setter shows or hides its label and icon together,
 * depending on whether the text is null. The styling setters apply one size or color to all three
 * pairs. Outside edit mode the layout is inflated through view binding; in edit mode it is
 * inflated without a binding, so every setter does nothing there.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_common.databinding.ViewMissionRouteDetailsBinding

class MissionRouteDetailsRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Null only in edit mode; each setter checks it with let, so calls made during layout preview
     * are ignored.
     */
    private var _binding: ViewMissionRouteDetailsBinding? = null

    init {
        if (!isInEditMode) {
            _binding = ViewMissionRouteDetailsBinding.inflate(LayoutInflater.from(context), this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_mission_route_details, this, true)
        }
    }

    /**
     * Null hides both the label and its icon; any non-null text shows them. The distance and time
     * setters below follow the same rule.
     */
    fun setWaypointCount(text: String?) {
        _binding?.let {
            it.waypoints.visibleElseGone(text != null)
            it.waypointsIcon.visibleElseGone(text != null)
            it.waypoints.text = text
        }
    }

    fun setDistance(text: String?) {
        _binding?.let {
            it.distance.visibleElseGone(text != null)
            it.distanceIcon.visibleElseGone(text != null)
            it.distance.text = text
        }
    }

    fun setEstimatedTime(text: String?) {
        _binding?.let {
            it.time.visibleElseGone(text != null)
            it.timeIcon.visibleElseGone(text != null)
            it.time.text = text
        }
    }

    fun setIconSize(@DimenRes res: Int) {
        // Resolved once to whole pixels and used as both width and height, so each icon is square.
        val size = resources.getDimensionPixelSize(res)

        _binding?.let {
            it.waypointsIcon.layoutParams.apply {
                width = size
                height = size
            }
            it.distanceIcon.layoutParams.apply {
                width = size
                height = size
            }
            it.timeIcon.layoutParams.apply {
                width = size
                height = size
            }
        }
    }

    /**
     * The resource id is passed to setTint as is, unlike setTextColor below, which resolves it to
     * a color first.
     */
    fun setIconsTint(@ColorRes colorRes: Int) {
        _binding?.let {
            it.waypointsIcon.setTint(colorRes)
            it.distanceIcon.setTint(colorRes)
            it.timeIcon.setTint(colorRes)
        }
    }

    /**
     * The color is resolved from the resource on each use and the same value goes to all three
     * labels.
     */
    fun setTextColor(@ColorRes colorRes: Int) {
        _binding?.let {
            it.waypoints.setTextColor(context.color(colorRes))
            it.distance.setTextColor(context.color(colorRes))
            it.time.setTextColor(context.color(colorRes))
        }
    }

    fun setTextSize(@DimenRes res: Int) {
        // getDimension keeps the fractional pixel value; COMPLEX_UNIT_PX below stops setTextSize
        // from scaling it again as sp.
        val size = resources.getDimension(res)
        _binding?.let {
            it.waypoints.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            it.distance.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            it.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
    }

}
