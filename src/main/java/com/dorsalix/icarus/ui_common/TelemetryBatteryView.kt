package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.ui_common.databinding.ViewTelemetryBatteryBinding

/**
 * Owns its own lifecycle: RESUMED while attached to a window, CREATED once detached. In edit
 * mode it never leaves INITIALIZED.
 */
class TelemetryBatteryView : ConstraintLayout, LifecycleOwner {

  private val lifecycleRegistry = LifecycleRegistry(this)

  override val lifecycle: Lifecycle
    get() = lifecycleRegistry

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (!isInEditMode) {
      lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    if (!isInEditMode) {
      // A view that never attached keeps its state; otherwise it drops back to CREATED so that a
      // later attach can resume it again.
      if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
      }
      // The binding is kept, so the setters below still reach the views after a re-attach.
    }
  }

  private var _binding: ViewTelemetryBatteryBinding? = null

  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    // Edit mode inflates without a binding, so setBatteryPercentage is a no-op in layout previews.
    if (isInEditMode) {
      inflate(context, R.layout.view_telemetry_battery, this)
    } else {
      _binding = ViewTelemetryBatteryBinding.inflate(
        LayoutInflater.from(context), this, true
      )
    }
  }

  fun setBatteryPercentage(percentage: Int) {
    _binding?.let {
      it.icon?.setImageResource(batteryIcon(percentage))
    }
    _binding?.let {
      it.icon?.setTint(batteryColor(percentage))
    }
    _binding?.let {
      it.label?.setTextColor(ContextCompat.getColor(context, batteryColor(percentage)))
    }
    _binding?.let {
      it.label?.text = context.getString(R.string.battery_percent, percentage)
    }
  }

  @ColorRes
  private fun batteryColor(percentage: Int): Int {
    // The ranges overlap at their bounds and the first match wins: 10 is red and 30 is orange.
    // Negative values fall through to green.
    return when (percentage) {
      in 0..10 -> R.color.autofly_red
      in 10..30 -> R.color.orange
      else -> R.color.autofly_green
    }
  }

  @DrawableRes
  private fun batteryIcon(percentage: Int): Int {
    // The first match wins at shared bounds: 10 gives one bar, 90 gives six bars and only 91 to
    // 100 give full. Values below 0 or above 100 show four bars.
    return when (percentage) {
      in 0..10 -> R.drawable.ic_battery_1_bar
      in 10..20 -> R.drawable.ic_battery_2_bar
      in 20..30 -> R.drawable.ic_battery_3_bar
      in 30..50 -> R.drawable.ic_battery_4_bar
      in 50..70 -> R.drawable.ic_battery_5_bar
      in 70..90 -> R.drawable.ic_battery_6_bar
      in 90..100 -> R.drawable.ic_battery_full_48
      else -> R.drawable.ic_battery_4_bar
    }
  }
}
