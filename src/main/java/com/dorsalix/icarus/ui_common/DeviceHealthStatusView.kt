/*
 * Shows a device health summary: counts of error and warning messages in two badges, plus one
 * headline message whose text and background colour follow its warning level. A click anywhere on
 * the view fires a callback supplied by the caller. setState renders only while the view is
 * attached and its binding is held. State pushed while the view is detached is dropped, not
 * stored.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.AutoflyWarningLevel
import com.dorsalix.icarus.core_models.local.DeviceHealthAndStatusState
import com.dorsalix.icarus.ui_common.databinding.ViewDeviceHealthStatusBinding

class DeviceHealthStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Null in edit mode and after detach. It is restored from [inflatedBinding] when the view is
     * attached again.
     */
    private var _binding: ViewDeviceHealthStatusBinding? = null
    private var inflatedBinding: ViewDeviceHealthStatusBinding? = null
    var onHealthWidgetClick: (() -> Unit)? = null

    /**
     * The property onHealthWidgetClick already gets a JVM setter named setOnHealthWidgetClick that
     * takes a function, so without this rename the two methods would clash on the JVM.
     */
    @JvmName("setOnHealthWidgetClickAction")
    fun setOnHealthWidgetClick(action: () -> Unit) {
        onHealthWidgetClick = action
    }

    init {
        if (!isInEditMode) {
            _binding =
                ViewDeviceHealthStatusBinding.inflate(LayoutInflater.from(context), this, true)
            inflatedBinding = _binding
        } else {
            LayoutInflater.from(context)
                .inflate(R.layout.view_device_health_status, this, true)
        }

        // The callback is read at click time, so one set after construction still fires. With no
        // callback set, the click does nothing.
        setOnClickListener {
            onHealthWidgetClick?.invoke()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        _binding = inflatedBinding
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        _binding = null
    }

    fun setState(state: DeviceHealthAndStatusState) {
        val binding = _binding ?: return

        // Example: messages WARNING, ERROR, GOOD give errors 1 and warnings 1, and the ERROR
        // message becomes the headline with a red background. An empty list gives 0 and 0, hides
        // both badges and falls back to the device_health_normal string.
        val errors = state.messages.count { message -> message.warningLevel == AutoflyWarningLevel.ERROR }
        val warnings = state.messages.count { message -> message.warningLevel == AutoflyWarningLevel.WARNING }

        val message = state.messages.run {  // we take message with highest level to display as main message
            firstOrNull { message -> message.warningLevel == AutoflyWarningLevel.ERROR }
                ?: firstOrNull { message -> message.warningLevel == AutoflyWarningLevel.WARNING }
                ?: firstOrNull()
        }

        /**
         * Critical [Critical Message Counter]
         */
        binding.criticalCountText.visibleElseGone(errors > 0)
        binding.criticalCountText.text = if (errors == 0) "" else errors.toString()

        /**
         * Warnings [Warning Message Counter]
         */
        binding.warningCountText.visibleElseGone(warnings > 0)
        binding.warningCountText.text = if (warnings == 0) "" else warnings.toString()

        /**
         * Message [Message Text background changes depending on warning level]
         */
        val messageText = message?.title ?: context.getString(R.string.device_health_normal)
        // The text is only reassigned when it differs, so repeated identical states leave the
        // TextView's text untouched.
        if (binding.messageText.text?.toString() != messageText) binding.messageText.text =
            messageText
        binding.messageText.textColor(
            message?.warningLevel.levelTextColor()
        )
        binding.messageText.setBackgroundColor(
            context.color(
                message?.warningLevel.levelBackgroundColor()
            )
        )
    }

    /**
     * Maps the headline level to a background colour resource. Null (no messages) and GOOD both
     * stay transparent, so only WARNING and ERROR tint the message bar.
     */
    @ColorRes
    private fun AutoflyWarningLevel?.levelBackgroundColor(): Int =
        when (this) {
            AutoflyWarningLevel.GOOD -> R.color.transparent
            AutoflyWarningLevel.WARNING -> R.color.orange
            AutoflyWarningLevel.ERROR -> R.color.autofly_red
            null -> R.color.transparent
        }

    /**
     * The text stays white for every real level. Only a missing message (null) uses the dimmer
     * white_40.
     */
    @ColorRes
    private fun AutoflyWarningLevel?.levelTextColor(): Int =
        when (this) {
            AutoflyWarningLevel.GOOD -> R.color.white
            AutoflyWarningLevel.WARNING -> R.color.white
            AutoflyWarningLevel.ERROR -> R.color.white
            null -> R.color.white_40
        }
}
