/*
 * Provides a compound telemetry cell with an icon and label, value and metric texts, and a
 * lifecycle that follows window attachment. Each setter writes straight to one child, chosen by a
 * CellItem. Every method except setCellItemVisibility reads the non-null binding accessor, so each
 * relies on the binding that only the non-edit-mode constructor creates. Direction and metric
 * placement live in two fields. setHorizontalDirection and setMetricUnderLabel each store one of
 * them and then call updateConstraints, which rebuilds every child's constraints from both fields
 * together.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_common.databinding.ViewTelemetryCellBinding
import kotlin.math.ceil

class TelemetryCellView : ConstraintLayout, LifecycleOwner {

  private val lifecycleRegistry = LifecycleRegistry(this)

  override val lifecycle: Lifecycle
    get() = lifecycleRegistry

  /**
   * Only updateConstraints reads these two fields, so changing them has no effect on the layout
   * until that method runs.
   */
  private var isMetricUnderLabel: Boolean = false
  private var isLeftToRight: Boolean = true

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (!isInEditMode) {
      lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    if (!isInEditMode) {
      // A registry that is still INITIALIZED has never been resumed, so it is left alone; any
      // other state drops to CREATED, and the next attach can resume it.
      if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
      }
      // The binding is kept, so the setters still reach the views after a re-attach.
    }
  }

  private var _binding: ViewTelemetryCellBinding? = null
  /**
   * Throws if _binding is null, which happens in edit mode. Every setter that uses it has the same
   * precondition.
   */
  private val binding: ViewTelemetryCellBinding
    get() = _binding!!

  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    // In edit mode the layout is inflated with no binding, which leaves _binding null.
    if (isInEditMode) {
      inflate(context, R.layout.view_telemetry_cell, this)
    } else {
      _binding = ViewTelemetryCellBinding.inflate(
        LayoutInflater.from(context), this, true
      )
    }
  }

  /**
   * A null res hides the icon with gone(); a non-null res sets the image and makes the icon
   * visible again.
   */
  fun setIcon(@DrawableRes res: Int? = null) {
    res?.let {
      binding.icon.setImageResource(it)
      binding.icon.visible()
    } ?: run {
      binding.icon.gone()
    }
  }

  /**
   * Width and height get the same pixel size, and layoutParams is reassigned so the view picks up
   * the change.
   */
  fun setIconSize(@DimenRes res: Int) {
    binding.icon.layoutParams.let { layoutParams ->
      layoutParams.width = resources.getDimensionPixelSize(res)
      layoutParams.height = resources.getDimensionPixelSize(res)
      binding.icon.layoutParams = layoutParams
    }
  }

  fun setIconTint(@ColorRes res: Int) {
    binding.icon.setTint(res)
  }

  fun setIconRotation(angle: Float) {
    binding.icon.rotation = angle
  }

  /**
   * This setter goes through _binding with safe calls, so in edit mode it does nothing where the
   * other setters would throw.
   */
  fun setCellItemVisibility(item: CellItem, isVisible: Boolean) {
    when (item) {
      CellItem.LABEL -> _binding?.label?.visibleElseGone(isVisible)
      CellItem.VALUE -> _binding?.value?.visibleElseGone(isVisible)
      CellItem.METRIC -> _binding?.metric?.visibleElseGone(isVisible)
    }
  }

  fun setCellItemText(item: CellItem, text: String) {
    when (item) {
      CellItem.LABEL -> binding.label.text = text
      CellItem.VALUE -> binding.value.text = text
      CellItem.METRIC -> binding.metric.text = text
    }
  }

  /**
   * getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
   * scaling it a second time; for example, a 16sp dimen at a scale of 2 becomes 32 px.
   */
  fun setCellItemTextSize(item: CellItem, @DimenRes size: Int) {
    val value = resources.getDimension(size)
    when (item) {
      CellItem.LABEL -> binding.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
      CellItem.VALUE -> binding.value.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
      CellItem.METRIC -> binding.metric.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
    }
  }

  fun setValueMinEms(cellItem: CellItem, minEms: Int) {
    when (cellItem) {
      CellItem.LABEL -> binding.label.minEms = minEms
      CellItem.VALUE -> binding.value.minEms = minEms
      CellItem.METRIC -> binding.metric.minEms = minEms
    }
  }

  /**
   * The measurement uses the chosen view's own paint inside post, so it runs later on the UI
   * thread and the callback fires after this method returns. The width is rounded up before it is
   * stored and passed on; a measurement of 41.2 px becomes 42.
   */
  fun setMinWidthForText(cellItem: CellItem, referenceText: String, callback: (Int) -> Unit) {
    when (cellItem) {
      CellItem.LABEL -> binding.label
      CellItem.VALUE -> binding.value
      CellItem.METRIC -> binding.metric
    }.apply {
      post {
        val textWidth = ceil(paint.measureText(referenceText)).toInt()
        minWidth = textWidth
        callback.invoke(textWidth)
      }
    }
  }

  /**
   * Sets a fixed minimum width in pixels without measuring any text.
   */
  fun setMinWidthForText(cellItem: CellItem, minWidth: Int) {
    when (cellItem) {
      CellItem.LABEL -> binding.label
      CellItem.VALUE -> binding.value
      CellItem.METRIC -> binding.metric
    }.apply {
      setMinWidth(minWidth)
    }
  }

  fun setGravityForText(cellItem: CellItem, gravity: Int) {
    when (cellItem) {
      CellItem.LABEL -> binding.label
      CellItem.VALUE -> binding.value
      CellItem.METRIC -> binding.metric
    }.apply {
      this.gravity = gravity
    }
  }

  fun setCellTextFont(cellItem: CellItem, @FontRes res: Int) {
    // The font is loaded once, before the switch, and the result is shared by whichever child is
    // chosen.
    val font = ResourcesCompat.getFont(context, res)
    when (cellItem) {
      CellItem.LABEL -> binding.label.typeface = font
      CellItem.VALUE -> binding.value.typeface = font
      CellItem.METRIC -> binding.metric.typeface = font
    }
  }

  /**
   * valueColor and metricColor default to labelColor, so passing a single colour tints all three
   * texts.
   */
  fun setTelemetryTextColor(
    @ColorRes labelColor: Int,
    @ColorRes valueColor: Int = labelColor,
    @ColorRes metricColor: Int = labelColor,
  ) {
    binding.label.setTextColor(context.color(labelColor))
    binding.value.setTextColor(context.color(valueColor))
    binding.metric.setTextColor(context.color(metricColor))
  }

  fun setHorizontalDirection(isLeftToRight: Boolean) {
    this.isLeftToRight = isLeftToRight
    updateConstraints()
  }

  fun setMetricUnderLabel(isUnder: Boolean) {
    isMetricUnderLabel = isUnder
    updateConstraints()
  }

  /**
   * Every child's anchors are rebuilt from both fields, and each anchor the current case does not
   * use is reset to UNSET, so switching cases leaves no stale constraint behind. Left to right,
   * the icon starts at the parent and the value follows the label; right to left, the value starts
   * at the parent and the icon comes after the texts.
   */
  fun updateConstraints() {
    binding.icon.apply {
      val layoutParams = layoutParams as LayoutParams

      if (isLeftToRight) {
        layoutParams.startToStart = LayoutParams.PARENT_ID
        layoutParams.startToEnd = LayoutParams.UNSET
      } else {
        layoutParams.startToStart = LayoutParams.UNSET
        // Right to left, the icon follows the last text in the row: the value when the metric sits
        // under the label, otherwise the metric.
        layoutParams.startToEnd = if (isMetricUnderLabel) binding.value.id else binding.metric.id
      }

      // When the metric goes under the label, the icon and label are freed from the parent's
      // bottom so that the metric can sit below them.
      layoutParams.bottomToBottom =
        if (isMetricUnderLabel) LayoutParams.UNSET else LayoutParams.PARENT_ID

      layoutParams.marginStart =
        if (isLeftToRight) 0 else resources.getDimensionPixelSize(R.dimen.quarter_padding)

      this.layoutParams = layoutParams
    }

    binding.label.apply {
      val layoutParams = layoutParams as LayoutParams

      layoutParams.bottomToBottom =
        if (isMetricUnderLabel) LayoutParams.UNSET else LayoutParams.PARENT_ID

      layoutParams.marginStart =
        if (isLeftToRight) 0 else resources.getDimensionPixelSize(R.dimen.quarter_padding)

      this.layoutParams = layoutParams
    }

    binding.value.apply {
      val layoutParams = layoutParams as LayoutParams

      layoutParams.bottomToBottom = LayoutParams.PARENT_ID

      layoutParams.startToEnd =
        if (isLeftToRight) binding.label.id else LayoutParams.UNSET
      layoutParams.startToStart =
        if (isLeftToRight) LayoutParams.UNSET else LayoutParams.PARENT_ID

      layoutParams.marginStart =
        if (isLeftToRight) resources.getDimensionPixelSize(R.dimen.quarter_padding) else 0

      this.layoutParams = layoutParams
    }

    binding.metric.apply {
      val layoutParams = layoutParams as LayoutParams

      // Under the label, the metric's top is set below the label and its end matches the label's
      // end; its start anchors to the icon left to right, or to the label otherwise. Inline, it
      // follows the value and is pinned to the parent's top in both directions.
      if (isLeftToRight) {
        layoutParams.startToStart =
          if (isMetricUnderLabel) binding.icon.id else LayoutParams.UNSET
        layoutParams.startToEnd =
          if (isMetricUnderLabel) LayoutParams.UNSET else binding.value.id
        layoutParams.endToEnd =
          if (isMetricUnderLabel) binding.label.id else LayoutParams.UNSET
        layoutParams.topToTop =
          if (isMetricUnderLabel) LayoutParams.UNSET else LayoutParams.PARENT_ID
        layoutParams.topToBottom =
          if (isMetricUnderLabel) binding.label.id else LayoutParams.UNSET
      } else {
        layoutParams.startToStart =
          if (isMetricUnderLabel) binding.label.id else LayoutParams.UNSET
        layoutParams.startToEnd =
          if (isMetricUnderLabel) LayoutParams.UNSET else binding.value.id
        layoutParams.endToEnd =
          if (isMetricUnderLabel) binding.label.id else LayoutParams.UNSET
        layoutParams.topToTop =
          if (isMetricUnderLabel) LayoutParams.UNSET else LayoutParams.PARENT_ID
        layoutParams.topToBottom =
          if (isMetricUnderLabel) binding.label.id else LayoutParams.UNSET
      }

      // Only left to right puts a small_padding gap before the metric; right to left, its margin
      // is zero.
      layoutParams.marginStart =
        if (isLeftToRight) resources.getDimensionPixelSize(R.dimen.small_padding) else 0

      this.layoutParams = layoutParams
    }
  }
}
