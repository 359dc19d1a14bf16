/*
 * A button whose icon and tint show whether a comment exists, next to a card that shows the
 * comment text. setComment sets all of this from one blank check. The view is its own
 * LifecycleOwner, RESUMED while attached. In edit mode it inflates without a binding, so
 * setComment does nothing there.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_common.databinding.ViewCustomCommentBinding

class CustomCommentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    private var binding: ViewCustomCommentBinding? = null

    init {
        if (!isInEditMode) {
            binding = ViewCustomCommentBinding.inflate(LayoutInflater.from(context), this, true)
        } else {
            LayoutInflater.from(context)
                .inflate(R.layout.view_custom_comment, this, true)
        }
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // The binding is kept. Skips INITIALIZED; otherwise drops back to CREATED so that a
            // later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
        }
    }

    fun setComment(comment: String?) {
        // Null, empty and whitespace-only strings all count as no comment. For example, "  " gives
        // the add-comment icon, a white tint and a hidden card.
        val hasComment = comment?.isNotBlank() ?: false
        val icRes = if (hasComment) R.drawable.ic_chat else R.drawable.ic_add_comment
        val iconTint = if (hasComment) R.color.green else R.color.white
        binding?.button?.setImageResource(icRes)
        binding?.button?.setTint(iconTint)
        // The label gets the text even when the card is hidden, so a blank string is still stored
        // in it.
        binding?.label?.text = comment
        binding?.labelCard?.visibleElseGone(hasComment)
    }
}
