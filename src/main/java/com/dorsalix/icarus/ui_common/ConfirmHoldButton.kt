/*
 * Implements a press-and-hold confirmation control. Pressing the inner circle starts a timer and a
 * fill animation of the same length. Lifting or cancelling the touch early stops both and clears
 * the fill. Confirmation reaches the callback only if the timer runs out first, and the callback
 * is dropped on detach. A lifecycle registry follows window attach and detach, which lets the view
 * act as a LifecycleOwner.
 */
package com.dorsalix.icarus.ui_common

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.ui_common.databinding.ViewConfirmHoldBinding

class ConfirmHoldButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {
  private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

  override val lifecycle: Lifecycle get() = lifecycleRegistry

  private var _binding: ViewConfirmHoldBinding? = null
  /**
   * Throws while _binding is null, and it stays null in edit mode, where only the raw layout is
   * inflated.
   */
  private val binding get() = _binding!!

  var callback: ConfirmHoldListener? = null
  /**
   * The timer and the animator share this value, so the fill reaches full at the moment
   * confirmation fires.
   */
  private val holdDuration: Long = 700L // ms
  private var animator: ValueAnimator? = null
  private var handler: Handler? = null
  private var runnable: Runnable? = null

  init {
    if (!isInEditMode) {
      _binding = ViewConfirmHoldBinding.inflate(LayoutInflater.from(context), this, true)
      initViews()
    } else {
      LayoutInflater.from(context).inflate(
        R.layout.view_confirm_hold, this, true
      )
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (!isInEditMode) lifecycleRegistry.currentState = Lifecycle.State.RESUMED
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    if (!isInEditMode) {
      // The runnable reads callback when it fires, so a timer still pending at detach calls
      // nothing.
      callback = null
      // The view may be attached again, so it steps back to CREATED rather than DESTROYED; a view
      // detached without ever reaching RESUMED keeps its state.
      if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
      }
      // The binding is kept so the view keeps working when it is attached again.
    }
  }

  private fun initViews() {
    binding.circleView.apply {
      setBackgroundResource(R.drawable.drawable_confirm_hold_button_background)
      setOnTouchListener { _, event ->
        when (event.action) {
          // Consuming ACTION_DOWN keeps the gesture on this view, so its UP or CANCEL is handled
          // here; move events fall to else.
          MotionEvent.ACTION_DOWN -> {
            startHoldProgress()
            true
          }

          MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            resetHoldProgress()
            true
          }

          else -> false
        }
      }
    }
  }

  private fun startHoldProgress() {
    // onHoldStart fires even when the background lacks the expected layers and the method returns
    // below without a timer.
    callback?.onHoldStart()
    val layerDrawable =
      binding.circleView.background as? LayerDrawable ?: return
    val clipDrawable =
      layerDrawable.getDrawable(1) as? ClipDrawable ?: return
    handler = Handler(Looper.getMainLooper())
    runnable = Runnable { callback?.onConfirmed() }
    handler?.postDelayed(runnable!!, holdDuration)

    // ClipDrawable levels run from 0 (hidden) to 10000 (full); at 350 ms, halfway through, the
    // level is 5000.
    animator = ValueAnimator.ofInt(0, 10000).apply {
      duration = holdDuration
      addUpdateListener { clipDrawable.level = it.animatedValue as Int }
      start()
    }
  }

  private fun resetHoldProgress() {
    // Removing the pending runnable is what cancels confirmation when the finger lifts before 700
    // ms.
    runnable?.let { handler?.removeCallbacks(it) }
    runnable = null
    // end() jumps the animator to its final value and sets the level to 10000, so the reset to 0
    // below must come after it.
    animator?.end()
    animator = null

    val layerDrawable =
      binding.circleView.background as? LayerDrawable
    val clipDrawable =
      layerDrawable?.getDrawable(1) as? ClipDrawable
    clipDrawable?.level = 0
  }

  fun setText(text: String) {
    binding.circleView.text = text
  }

  fun setTextSize(@DimenRes sizeRes: Int) {
    binding.circleView.setTextSize(
      TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(sizeRes)
    )
  }

  fun setText(@StringRes textRes: Int) {
    setText(binding.circleView.context.getString(textRes))
  }

  fun setBackground(@DrawableRes backgroundRes: Int) {
    binding.circleView.setBackgroundResource(backgroundRes)
  }
}
