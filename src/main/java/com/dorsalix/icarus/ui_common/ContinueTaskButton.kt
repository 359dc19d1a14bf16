/*
 * Hosts the continue-task button layout as a LifecycleOwner. Outside edit mode the binding is
 * inflated at construction. The lifecycle moves to RESUMED on attach and back to CREATED on
 * detach, and the binding is released on detach. No click handling or content setup happens here.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.ui_common.databinding.ViewContinueTaskButtonBinding

class ContinueTaskButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {
  private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

  override val lifecycle: Lifecycle get() = lifecycleRegistry

  private var binding: ViewContinueTaskButtonBinding? = null

  init {
    if (!isInEditMode) {
      binding = ViewContinueTaskButtonBinding.inflate(LayoutInflater.from(context), this, true)
    } else {
      LayoutInflater.from(context).inflate(
        R.layout.view_continue_task_button, this, true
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
      // The state is left as is if the view never attached; otherwise it drops back to CREATED so
      // that a later attach can resume it again.
      if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
      }
      // After this the binding stays null, because nothing in the class inflates it again when the
      // view is attached later.
      binding = null
    }
  }
}
