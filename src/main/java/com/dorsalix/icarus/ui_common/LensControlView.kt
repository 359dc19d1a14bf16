/*
 * Shows a clickable label that names the next lens, and hides the whole view when the given state
 * is not visible. Taps on the label call onLensSwitchClick, which is read at tap time so it may be
 * set after construction. setState applies visibility first, then the label text.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.LensControlState
import com.dorsalix.icarus.ui_common.databinding.ViewLensControlBinding

class LensControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set only in init and never cleared, so setState works whether or not the view is attached.
     */
    private var _binding: ViewLensControlBinding? = null

    var onLensSwitchClick: (() -> Unit)? = null

    init {
        if (!isInEditMode) {
            _binding = ViewLensControlBinding.inflate(LayoutInflater.from(context), this, true)
            _binding?.lensLabel?.setOnClickListener {
                onLensSwitchClick?.invoke()
            }
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_lens_control, this, true)
        }
    }

    fun setState(state: LensControlState) {
        // Does nothing in edit mode. Visibility is not changed then either.
        _binding ?: return
        visibleElseGone(state.visible)
        _binding?.lensLabel?.text = state.nextLensLabel
    }
}
