/*
 * Compound view whose only job is to switch one icon between the active and inactive simulator
 * drawables based on SimulatorState.isActive. In edit mode there is no binding, so setState
 * silently does nothing there.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_models.local.SimulatorState
import com.dorsalix.icarus.ui_common.databinding.ViewSimulatorIndicatorBinding

class SimulatorIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var _binding: ViewSimulatorIndicatorBinding? = null
    /**
     * Nullable access lets setState become a no-op in edit mode instead of throwing.
     */
    private val binding get() = _binding

    init {
        if (!isInEditMode) {
            _binding = ViewSimulatorIndicatorBinding.inflate(LayoutInflater.from(context), this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_simulator_indicator, this, true)
        }
    }

    /**
     * Only isActive is read from the state; every other field of SimulatorState is ignored here.
     */
    fun setState(state: SimulatorState) {
        binding?.simulatorIcon?.setImageResource(
            if (state.isActive) R.drawable.tp_ic_simulator_active else R.drawable.tp_ic_simulator
        )
    }
}
