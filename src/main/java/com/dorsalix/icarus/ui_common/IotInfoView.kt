/*
 * Shows a colored status dot for an IoT connection and forwards taps on the whole view to an
 * optional callback. The binding is inflated in init, dropped on detach and rebuilt on the next
 * attach from the children already inside the view. setIotStatus maps each status to a color
 * resource and tints the dot.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_models.local.IotState
import com.dorsalix.icarus.core_models.local.IotStatusType
import com.dorsalix.icarus.ui_common.databinding.ViewIotIndicatorBinding

class IotInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var _binding: ViewIotIndicatorBinding? = null
    /**
     * Throws in edit mode or while detached. setIotStatus must only be called while attached.
     */
    private val binding get() = _binding!!

    /**
     * Read at tap time, so it can be set or replaced at any point after construction.
     */
    var onIotClick: (() -> Unit)? = null

    /**
     * JvmName keeps this method's JVM signature apart from the property's generated setter, which
     * has the same name and parameter type.
     */
    @JvmName("setOnIotClickAction")
    fun setOnIotClick(action: () -> Unit) {
        onIotClick = action
    }

    init {
        if (!isInEditMode) {
            _binding = ViewIotIndicatorBinding.inflate(LayoutInflater.from(context), this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_iot_indicator, this, true)
        }
        setOnClickListener { onIotClick?.invoke() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The inflated children stay in the hierarchy after detach, so bind reuses them instead of
        // inflating a second copy.
        if (!isInEditMode && _binding == null) {
            _binding = ViewIotIndicatorBinding.bind(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            _binding = null
        }
    }

    fun setIotStatus(state: IotState) {
        val dot = binding.statusDot
        // A when expression with no else branch must cover every IotStatusType value, so a new
        // status needs a color here.
        val color = when(state.iotStatus) {
            IotStatusType.CONNECTING -> R.color.yellow
            IotStatusType.CONNECTED -> R.color.autofly_green
            IotStatusType.DISCONNECTED -> R.color.autofly_red
        }
        dot.setTint(color)
    }
}
