/*
 * Shows a suggestion to resume an unfinished task and reports the user's choice. setState stores
 * the suggestion and puts its task title into the description. The three status buttons then pass
 * that task to the listener with IN_PROGRESS, COMPLETED or FAILED, and the close button asks the
 * listener to dismiss. The lifecycle moves to RESUMED on attach and back to CREATED on detach, and
 * the binding is kept across both.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_models.local.ContinueTaskSuggestion
import com.dorsalix.icarus.core_models.rest.UserTaskStatus
import com.dorsalix.icarus.ui_common.databinding.ViewContinueTaskBinding

class ContinueTaskView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {
  private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

  override val lifecycle: Lifecycle get() = lifecycleRegistry

  var listener: ContinueTaskViewListener? = null

  private var binding: ViewContinueTaskBinding? = null
  /**
   * Stays null until setState is called, and until then the status buttons do nothing.
   */
  private var state: ContinueTaskSuggestion? = null

  init {
    if (!isInEditMode) {
      binding = ViewContinueTaskBinding.inflate(LayoutInflater.from(context), this, true)
      // Runs only when a binding exists; in edit mode no click handlers are set.
      initViews()
    } else {
      LayoutInflater.from(context).inflate(
        R.layout.view_continue_task, this, true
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
      // A view detached before ever attaching stays INITIALIZED. Otherwise it drops back to CREATED
      // so that a later attach can resume it again; the binding is kept.
      if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
      }
    }
  }

  private fun initViews() {
    binding?.continueTaskButton?.setOnClickListener {
      // The task is read at click time, so a later setState changes which task a click reports.
      this.state?.task?.let {
        this.listener?.onStatusSelected(it, UserTaskStatus.IN_PROGRESS)
      }
    }
    binding?.markCompletedButton?.setOnClickListener {
      this.state?.task?.let {
        this.listener?.onStatusSelected(it, UserTaskStatus.COMPLETED)
      }
    }
    binding?.markFailedButton?.setOnClickListener {
      this.state?.task?.let {
        this.listener?.onStatusSelected(it, UserTaskStatus.FAILED)
      }
    }
    // Unlike the status buttons, close needs no state and reaches the listener even before
    // setState.
    binding?.closeButton?.setOnClickListener {
      this.listener?.onDismiss()
    }
  }

  fun setState(state: ContinueTaskSuggestion) {
    this.state = state
    // The string resource takes the task title as its format argument.
    binding?.descriptionLabel1?.text = context.getString(
      R.string.it_seems_you_have_not_completed_your_previous_task,
      state.task.title
    )
  }
}
