/*
 * Shows a waypoint comment in a label with a heading, a text color and a rounded background,
 * inside a view that is its own lifecycle owner. setComment writes through binding. The binding is
 * set at inflation, cleared on detach and restored from inflatedBinding on re-attach, so calls
 * made while the view is detached change nothing.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_common.createRoundedRectDrawableDirectColor
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_common.databinding.ViewWaypointCommentBinding

class WaypointCommentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    private var binding: ViewWaypointCommentBinding? = null
    /**
     * Keeps the inflated binding for the view's whole life so that binding can be restored on each
     * attach.
     */
    private var inflatedBinding: ViewWaypointCommentBinding? = null

    init {
        if (!isInEditMode) {
            binding = ViewWaypointCommentBinding.inflate(
                LayoutInflater.from(context),
                this,
                true
            ).also { inflatedBinding = it }
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_waypoint_comment, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (!isInEditMode) {
            binding = inflatedBinding
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            binding = null
            // CREATED, not DESTROYED, so that a later attach can resume the registry again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
        }
    }

    fun setComment(
        comment: String?,
        waypointIndex: Int? = null,
        @ColorInt backgroundColor: Int? = null,
        @ColorInt backgroundStrokeColor: Int = Color.WHITE,
        @ColorInt textColor: Int = Color.WHITE
    ) {
        // The heading numbers waypoints from one, so waypointIndex 0 reads "Waypoint 1 comment:".
        // A null index gives the next-waypoint heading.
        val commentText = buildString {

            if (waypointIndex == null) {
                append("Next waypoint comment:\n")
            } else {
                append("Waypoint ${waypointIndex + 1} comment:\n")
            }

            append(comment ?: "")
        }

        binding?.commentLabel?.text = commentText
        // A null comment hides the label, though its text is still set to the heading alone.
        binding?.commentLabel?.visibleElseGone(comment != null)
        binding?.commentLabel?.setTextColor(textColor)


        // If resolving the fallback color or building the drawable fails, the failure is swallowed
        // and the old background stays. The text and text color set above are kept either way.
        runCatching {
            val bgColor = backgroundColor ?: context.color(R.color.autofly_blue)
            val drawable = context.createRoundedRectDrawableDirectColor(
                bgColor,
                backgroundStrokeColor
            )

            binding?.commentLabel?.background = drawable
        }
    }
}
