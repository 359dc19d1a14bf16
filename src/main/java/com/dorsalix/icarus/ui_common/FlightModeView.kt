/*
 * Displays the current flight mode as a text label next to an icon, both drawn in white. setState
 * copies the mode text from a FlightModeState and reapplies the colour on every call.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_models.local.FlightModeState
import com.dorsalix.icarus.ui_common.databinding.ViewFlightModeBinding

class FlightModeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Null in edit mode, where setState does nothing.
     */
    private var _binding: ViewFlightModeBinding? = null

    init {
        if (!isInEditMode) {
            _binding = ViewFlightModeBinding.inflate(LayoutInflater.from(context), this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_flight_mode, this, true)
        }
    }

    fun setState(state: FlightModeState) {
        val binding = _binding ?: return
        val textColor = R.color.white

        // The text is only set when it changes, so repeated identical states do not reassign it.
        // The white colour on the text and the icon tint is still reapplied each time.
        if (binding.flightModeText.text?.toString() != state.modeText) {
            binding.flightModeText.text = state.modeText
        }
        binding.flightModeText.textColor(textColor)
        binding.flightModeIcon.setTint(textColor)
    }
}
