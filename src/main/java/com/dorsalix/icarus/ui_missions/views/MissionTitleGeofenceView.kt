/*
 * Shows a geofence indicator made of a lock icon and an on/off label. updateState sets the look,
 * green when active and yellow when not. Its binding is created in init, cleared on window detach
 * and restored on attach, so updateState and setStateLabelVisibility do nothing while the view is
 * detached. In edit mode only the layout is inflated and no binding exists.
 */
package com.dorsalix.icarus.ui_missions.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ViewTitleGeofenceButtonBinding

class MissionTitleGeofenceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var _binding: ViewTitleGeofenceButtonBinding? = null
    /**
     * Holds the binding from init for the life of the view, so attach can put it back into
     * _binding after a detach.
     */
    private var inflatedBinding: ViewTitleGeofenceButtonBinding? = null

    init {
        if (!isInEditMode) {
            inflatedBinding = ViewTitleGeofenceButtonBinding.inflate(LayoutInflater.from(context), this, true)
            _binding = inflatedBinding
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_title_geofence_button, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            _binding = inflatedBinding
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            _binding = null
        }
    }

    /**
     * Icon, tint, text and text colour all follow the one flag. For example, false gives the
     * open-lock icon, the off string and yellow for both the icon and the label.
     */
    fun updateState(isGeofenceActive: Boolean) {
        _binding?.geofenceIcon?.setImageResource(
            if (isGeofenceActive) {
                R.drawable.ic_lock_outline
            } else {
                R.drawable.ic_lock_open_right_outline
            }
        )
        _binding?.geofenceIcon?.setTint(
            if (isGeofenceActive) {
                R.color.autofly_green
            } else {
                R.color.yellow
            }
        )
        _binding?.stateLabel?.text = context.getString(
            if (isGeofenceActive) {
                R.string.on
            } else {
                R.string.off
            }
        )
        _binding?.stateLabel?.textColor(
            if (isGeofenceActive) {
                R.color.autofly_green
            } else {
                R.color.yellow
            }
        )
    }

    fun setStateLabelVisibility(visible: Boolean) {
        // Hides or shows only the label; the icon keeps its current state.
        _binding?.stateLabel?.visibleElseGone(visible)
    }
}
