/*
 * Compound view that shows a single status line whose text comes from SystemStatusState and whose
 * colour follows the warning level. In the layout preview no binding exists and setState returns
 * silently. Detaching from the window clears any running view animation.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_models.local.AutoflyWarningLevel
import com.dorsalix.icarus.core_models.local.SystemStatusState
import com.dorsalix.icarus.ui_common.databinding.ViewSystemStatusBinding

class SystemStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var _binding: ViewSystemStatusBinding? = null
    private val binding: ViewSystemStatusBinding? get() = _binding

    init {
        if (!isInEditMode) {
            _binding = ViewSystemStatusBinding.inflate(LayoutInflater.from(context), this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_system_status, this, true)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops an animation that was started on this view so it does not keep running after
        // removal.
        clearAnimation()
    }

    fun setState(state: SystemStatusState) {
        // Returns silently in the layout preview.
        with(binding ?: return) {
            // Comparing as strings skips rewriting identical text, so only a changed message
            // causes a text update; the colour is still reapplied every time.
            val shouldChangeText = statusText.text?.toString() != state.text
            if (shouldChangeText) statusText.text = state.text

            statusText.textColor(levelBackground(state.level))
        }
    }

    /**
     * Used as an expression with no else branch, so adding a new AutoflyWarningLevel fails to
     * compile until it is mapped here.
     */
    private fun levelBackground(level: AutoflyWarningLevel) = when (level) {
        AutoflyWarningLevel.GOOD -> R.color.autofly_green
        AutoflyWarningLevel.WARNING -> R.color.orange
        AutoflyWarningLevel.ERROR -> R.color.autofly_red
    }
}
