/*
 * A custom view of overlay controls: an enable checkbox, thickness and size seek bars, four color
 * buttons, a change-overlay button and a close button. It never changes its own settings when a
 * control is used. Each control reports a modified copy of `settings` through the listener's
 * onSettingsChange, and the owner pushes the accepted settings back with updateSettings. Seek bars
 * work in integer steps of the float settings multiplied by `multiplier`. The view is also its own
 * LifecycleOwner, resumed while attached to a window.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.withColor
import com.dorsalix.icarus.core_models.local.AutoflyOverlaySettings
import com.dorsalix.icarus.core_models.local.AutoflyOverlayShape
import com.dorsalix.icarus.core_models.local.AutoflySupportedOverlays
import com.dorsalix.icarus.ui_common.databinding.OverlayMenuBinding

class OverlayMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Driven only by attach and detach, so it stays INITIALIZED until the first attach.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Cleared on every detach, so the owner must assign it again after each re-attach.
     */
    var listener: OverlayMenuListener? = null

    private var _binding: OverlayMenuBinding? = null
    /**
     * Throws before inflation and in edit mode.
     */
    private val binding: OverlayMenuBinding get() = _binding!!

    /**
     * The last settings given to updateSettings. Every control reports a copy of this, so fields
     * that a control does not touch pass through unchanged.
     */
    private var settings: AutoflyOverlaySettings = AutoflyOverlaySettings()

    /**
     * Scale between the float settings and the integer seek bar progress. With 100, a thickness of
     * 0.25 shows as progress 25.
     */
    private var multiplier: Int = 100

    // Listeners must be initialized before init, which wires them up in initViews().
    private val enableCheckBoxListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        listener?.onSettingsChange(
            settings.copy(enabled = isChecked)
        )
        // Reads only the stored overlayPosition, so the checked state itself does not change the
        // size row.
        updateSizeViews()
    }

    private val thicknessSeekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Reports only a copy; `settings` stays unchanged until updateSettings, so the label
            // below shows the stored value. Progress 40 becomes 0.4 with multiplier 100.
            listener?.onSettingsChange(
                settings.copy(thickness = progress / multiplier.toFloat())
            )
            binding.thicknessSeekBar.updateProgressLabel(
                settings.thickness * multiplier,
                binding.thicknessProgressLabel
            )
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

        override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit

    }

    /**
     * Same pattern as thickness: it reports progress divided by multiplier as the size, while the
     * label keeps showing the stored size.
     */
    private val sizeSeekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            listener?.onSettingsChange(
                settings.copy(size = progress / multiplier.toFloat())
            )
            binding.sizeSeekBar.updateProgressLabel(
                settings.size * multiplier,
                binding.sizeProgressLabel
            )
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

        override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit

    }

    init {
        if (!isInEditMode) {
            val inflater = LayoutInflater.from(context)
            // attachToRoot is true, so the layout's views become children of this
            // ConstraintLayout. initViews needs the binding, so it runs only after this.
            _binding = OverlayMenuBinding.inflate(inflater, this, true)

            initViews()
        } else {
            // The preview gets the bare layout, with no listeners wired.
            LayoutInflater.from(context).inflate(R.layout.overlay_menu, this, true)
        }
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Set straight to RESUMED; LifecycleRegistry passes through the intermediate states
            // and dispatches their events itself.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // A view never attached stays INITIALIZED; otherwise it drops back to CREATED so that a
            // later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            listener = null
            // The binding is kept, so a re-attached menu still shows its settings.
        }
    }

    /**
     * With withUIUpdate false, only the size row's enabled state is refreshed and the controls
     * keep their current positions. With true, initViews runs again, so every control is moved to
     * the new values and all listeners are rewired.
     */
    fun updateSettings(
        settings: AutoflyOverlaySettings,
        multiplier: Int,
        withUIUpdate: Boolean = false
    ) {
        this.settings = settings
        this.multiplier = multiplier
        if (withUIUpdate) {
            initViews()
        }
        updateSizeViews()
    }

    private fun initViews() {
        binding.close.setOnClickListener {
            listener?.onDismiss()
        }

        // The listener is removed while isChecked is set, so a programmatic update is not reported
        // back through onSettingsChange.
        binding.enableOverlayCheckBox.setOnCheckedChangeListener(null)
        binding.enableOverlayCheckBox.isChecked = settings.enabled
        binding.enableOverlayCheckBox.setOnCheckedChangeListener(enableCheckBoxListener)

        binding.thicknessSeekBar.setOnSeekBarChangeListener(null)
        // toInt truncates: a thickness of 0.255 with multiplier 100 gives 25.5, which becomes
        // progress 25.
        binding.thicknessSeekBar.progress = (settings.thickness * multiplier).toInt()
        binding.thicknessSeekBar.updateProgressLabel(
            settings.thickness * multiplier,
            binding.thicknessProgressLabel
        )
        binding.thicknessSeekBar.setOnSeekBarChangeListener(thicknessSeekBarListener)

        binding.sizeSeekBar.setOnSeekBarChangeListener(null)
        binding.sizeSeekBar.progress = (settings.size * multiplier).toInt()
        binding.sizeSeekBar.updateProgressLabel(
            settings.size * multiplier,
            binding.sizeProgressLabel
        )
        binding.sizeSeekBar.setOnSeekBarChangeListener(sizeSeekBarListener)

        updateSizeViews()

        with(binding) {
            white.setOnClickListener {
                onColorChange(R.color.white)
            }

            blue.setOnClickListener {
                onColorChange(R.color.autofly_blue)
            }

            red.setOnClickListener {
                onColorChange(R.color.autofly_red)
            }

            black.setOnClickListener {
                onColorChange(R.color.black)
            }

            binding.changeOverlay.setOnClickListener {
                // Cycles through the supported overlays. With 3 entries, position 2 wraps to 0.
                val newPosition = (settings.overlayPosition + 1) % AutoflySupportedOverlays.overlays.size
                listener?.onSettingsChange(
                    settings.copy(overlayPosition = newPosition)
                )
            }
        }
    }

    /**
     * Reports a copy whose color is the value withColor passes to the block for colorRes.
     */
    private fun onColorChange(@ColorRes colorRes: Int) {
        withColor(colorRes) {
            listener?.onSettingsChange(settings.copy(color = it))
        }
    }

    private fun updateSizeViews() {
        // Size applies only when the selected overlay contains a circle or vertical lines.
        // Otherwise the size labels are dimmed and the size seek bar is disabled.
        val isEnabled = AutoflySupportedOverlays.overlays[settings.overlayPosition]
            .contains(AutoflyOverlayShape.CIRCLE) ||
            AutoflySupportedOverlays.overlays[settings.overlayPosition]
                .contains(AutoflyOverlayShape.VERTICAL_LINES)
        val overlayBinding = binding
        withColor(if (isEnabled) R.color.white else R.color.white_40) {
            overlayBinding.sizeLabel.setTextColor(it)
            overlayBinding.sizeProgressLabel.setTextColor(it)
        }
        overlayBinding.sizeSeekBar.isEnabled = isEnabled
    }

}
