/*
 * Wraps a text input and a clear button, and acts as its own LifecycleOwner. Construction inflates
 * the binding and adds a text watcher that reports each edit to listener and shows the clear
 * button only for non-blank text. Attach moves the lifecycle to RESUMED; detach drops it to
 * CREATED and nulls _binding, while inflatedBinding keeps the views so the next attach restores
 * them. Layout-editor preview inflates the plain layout with no binding or watcher.
 */
package com.dorsalix.icarus.ui_missions.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ViewCustomMessageBinding

class CustomMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)

    private var _binding: ViewCustomMessageBinding? = null

    private var inflatedBinding: ViewCustomMessageBinding? = null

    var listener: CustomMessageViewListener? = null

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    init {
        if (!isInEditMode) {
            // Passing this as parent with attachToParent true adds the inflated views directly as
            // children of this layout.
            _binding = ViewCustomMessageBinding.inflate(LayoutInflater.from(context), this, true)
            inflatedBinding = _binding
            initViews()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_custom_message, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            _binding = inflatedBinding
            // Jumping straight to RESUMED still makes the registry dispatch the intermediate
            // create and start events to observers.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // CREATED, not DESTROYED, so that a later attach can resume the registry again. A
            // never-attached view stays INITIALIZED.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            // While the binding is dropped, setHint and clearInput do nothing.
            _binding = null
        }
    }

    private fun initViews() {
        _binding?.input?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing
            }

            override fun afterTextChanged(s: Editable?) {
                // Null text is reported as an empty string, so listeners never receive null.
                listener?.onMessageChange(s?.toString() ?: "")
                _binding?.clearInput?.visibleElseInvisible(!s.isNullOrBlank())
            }
        })
        _binding?.clearInput?.setOnClickListener {
            // Clearing the text triggers afterTextChanged, so the listener receives an empty
            // string and the clear button's visibility updates.
            clearInput()
        }
    }

    fun setHint(@StringRes hintRes: Int) {
        _binding?.input?.hint = context.getString(hintRes)
    }

    fun clearInput() {
        _binding?.input?.text?.clear()
    }
}
