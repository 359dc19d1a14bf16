/*
 * Shows three blade buttons and three side buttons, and marks the selected blade and the selected
 * side in a held inspection config. A caller can push a config in with updateConfig, which only
 * redraws the buttons. A button click builds a copy of the config with the new blade or side,
 * redraws, and then hands the new config to the callback. Redrawing paints each selected button
 * green and every other button blue. The view is also its own lifecycle owner: it is resumed while
 * attached to a window and dropped to CREATED when detached.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_models.local.mission.TurbineBlade
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import com.dorsalix.icarus.core_models.local.mission.TurbineSide
import com.dorsalix.icarus.ui_common.databinding.ViewTurbineConfigBinding

class TurbineConfigView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    LifecycleOwner {

    /**
     * Starts in INITIALIZED, and only the attach and detach callbacks move it, never in edit mode.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)


    /**
     * Called only after clicks. With no callback set, a click still changes and redraws the local
     * selection.
     */
    var callback: TurbineConfigCallback? = null

    /**
     * Starts from the model's default values and is replaced on each change, never modified in
     * place.
     */
    private var config: TurbineInspectionConfig = TurbineInspectionConfig()

    private var _binding: ViewTurbineConfigBinding? = null
    /**
     * Throws while _binding is null, i.e. in edit mode.
     */
    private val binding get() = _binding!!

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    init {
        // In edit mode the layout is inflated without a binding or click listeners, so
        // updateConfig would throw there.
        if (!isInEditMode) {
            _binding = ViewTurbineConfigBinding.inflate(
                LayoutInflater.from(context),
                this,
                true
            )

            initViews()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_turbine_config, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (!isInEditMode) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (!isInEditMode) {
            // A registry that was never resumed is left in INITIALIZED. Otherwise it drops back to
            // CREATED so that a later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }

            // The binding is kept, so the buttons still redraw after a re-attach.
        }
    }


    /**
     * Unlike a click, this does not call the callback, so state set from outside is not echoed
     * back to the caller.
     */
    fun updateConfig(config: TurbineInspectionConfig) {
        this.config = config.copy()
        updateViews()
    }

    private fun initViews() {
        val clickListener = View.OnClickListener {
            onButtonClick(it.id)
        }

        binding.bladeA.setOnClickListener(clickListener)
        binding.bladeB.setOnClickListener(clickListener)
        binding.bladeC.setOnClickListener(clickListener)

        binding.sideLE.setOnClickListener(clickListener)
        binding.sidePS.setOnClickListener(clickListener)
        binding.sideSS.setOnClickListener(clickListener)
    }

    /**
     * Ids that match none of the six buttons are ignored.
     */
    private fun onButtonClick(id: Int) {
        when(id) {
            R.id.bladeA -> onBladeSelected(TurbineBlade.BLADE_A)
            R.id.bladeB -> onBladeSelected(TurbineBlade.BLADE_B)
            R.id.bladeC -> onBladeSelected(TurbineBlade.BLADE_C)

            R.id.sideLE -> onSideSelected(TurbineSide.LE)
            R.id.sidePS -> onSideSelected(TurbineSide.PS)
            R.id.sideSS -> onSideSelected(TurbineSide.SS)
        }
    }

    /**
     * For example, clicking bladeB stores BLADE_B, turns bladeB green and bladeA and bladeC blue,
     * then reports the new config.
     */
    private fun onBladeSelected(blade: TurbineBlade) {
        config = config.copy(selectedBlade = blade)
        updateViews()
        callback?.onConfigChange(config)
    }

    private fun onSideSelected(side: TurbineSide) {
        config = config.copy(selectedSide = side)
        updateViews()
        callback?.onConfigChange(config)
    }

    /**
     * Each button is compared against one selected value, so at most one blade button and one side
     * button are green.
     */
    private fun updateViews() {

        with(binding) {
            val blue = R.drawable.drawable_turbine_circle_blue
            val green = R.drawable.drawable_turbine_circle_green

            bladeA.setBackgroundResource(
                if (config.selectedBlade == TurbineBlade.BLADE_A) green
                else blue
            )

            bladeB.setBackgroundResource(
                if (config.selectedBlade == TurbineBlade.BLADE_B) green
                else blue
            )

            bladeC.setBackgroundResource(
                if (config.selectedBlade == TurbineBlade.BLADE_C) green
                else blue
            )

            sideLE.setBackgroundResource(
                if (config.selectedSide == TurbineSide.LE) green
                else blue
            )

            sidePS.setBackgroundResource(
                if (config.selectedSide == TurbineSide.PS) green
                else blue
            )

            sideSS.setBackgroundResource(
                if (config.selectedSide == TurbineSide.SS) green
                else blue
            )
        }
    }
}
