/*
 * Compound view that inflates the network-indicator layout into itself and shows or hides an
 * offline icon and label together. Outside the layout editor it keeps a generated binding for
 * later updates. In edit mode it inflates the raw layout with no binding, so the preview renders
 * but cannot be updated.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_common.databinding.ViewNetworkIndicatorBinding

class NetworkSignalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        val TAG: String = NetworkSignalView::class.java.simpleName
    }
    
    private var _binding: ViewNetworkIndicatorBinding? = null
    /**
     * Non-null only outside edit mode; setNetworkAvailable must not be called in edit mode or this
     * throws.
     */
    private val binding get() = _binding!!
    
    init {
        if (!isInEditMode) {
            _binding = ViewNetworkIndicatorBinding.inflate(LayoutInflater.from(context), this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_network_indicator, this, true)
        }
    }
    
    /**
     * Both views get the negated flag, so they are driven by the offline case rather than the
     * online one.
     */
    fun setNetworkAvailable(isAvailable: Boolean) {
        binding.offlineIcon.visibleElseGone(!isAvailable)
        binding.offlineLabel.visibleElseGone(!isAvailable)
    }
}
