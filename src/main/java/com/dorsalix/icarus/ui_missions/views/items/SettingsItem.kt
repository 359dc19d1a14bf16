package com.dorsalix.icarus.ui_missions.views.items

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ItemSettingsBinding

/**
 * Custom view that acts as its own LifecycleOwner. It is RESUMED while attached to a window and
 * CREATED on detach. The layout preview never gets a lifecycle.
 */
class SettingsItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    override val lifecycle: Lifecycle get() = lifecycleRegistry
    private val lifecycleRegistry = LifecycleRegistry(this)

    private var _binding: ItemSettingsBinding? = null
    /**
     * Null in the layout preview, so callers must handle null.
     */
    val binding get() = _binding
    init {
        // The IDE layout preview gets a plain inflation without a binding
        if (!isInEditMode) {
            _binding = ItemSettingsBinding.inflate(LayoutInflater.from(context), this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_settings, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Jumping straight to RESUMED makes the registry pass through CREATED and STARTED and
            // send those events to observers.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // A view detached without ever attaching is left as it is. Otherwise it drops back to
            // CREATED so that a later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            // Init runs only once, so the binding is kept and builder calls still reach the row
            // after a re-attach.
        }
    }

    /**
     * Builder-style setters return this for chaining and are no-ops while the binding is null.
     */
    fun label(label: String) = apply {
        _binding?.label?.text = label
    }

    fun label(@StringRes label: Int) = apply {
        _binding?.label?.text = context.getString(label)
    }

    fun value(value: String) = apply {
        _binding?.value?.text = value
    }

    fun value(@StringRes value: Int) = apply {
        _binding?.value?.text = context.getString(value)
    }

    /**
     * Shows the info label and icon; nothing here hides them again.
     */
    fun info(info: String) = apply {
        _binding?.infoLabel?.text = info
        _binding?.infoLabel?.visible()
        _binding?.infoIcon?.visible()
    }

    fun info(@StringRes info: Int) = apply {
        _binding?.infoLabel?.text = context.getString(info)
        _binding?.infoLabel?.visible()
        _binding?.infoIcon?.visible()
    }

    /**
     * Defaults to true, so a bare separator() call shows it.
     */
    fun separator(visible: Boolean = true) = apply {
        _binding?.separator?.visibleElseGone(visible)
    }

    /**
     * The value text and the edit icon fire the same callback. A later call replaces both
     * listeners.
     */
    fun onChangeClick(clickListener: () -> Unit) = apply {
        _binding?.value?.setOnClickListener {
            clickListener()
        }
        _binding?.editIcon?.setOnClickListener {
            clickListener()
        }
    }

}
