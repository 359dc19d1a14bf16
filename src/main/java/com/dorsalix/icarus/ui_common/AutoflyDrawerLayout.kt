package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * DrawerLayout that owns its own [LifecycleRegistry] managed via
 * [onAttachedToWindow] / [onDetachedFromWindow].
 *
 * Behaves like [DrawerLayout] when [isSwipeOpenEnabled] is true (default).
 * Set it to false to disable swipe-to-open while still allowing [openDrawer]/[closeDrawer]
 * to work programmatically.
 */
class AutoflyDrawerLayout @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : DrawerLayout(ctx, attrs, defStyleAttr), LifecycleOwner {

    /**
     * The registry starts INITIALIZED, and only window attach and detach move it.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /** When false, swipe-to-open is disabled. [openDrawer]/[closeDrawer] still work. */
    var isSwipeOpenEnabled: Boolean = true

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Setting RESUMED directly makes the registry dispatch the intermediate events to
            // observers in order.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only if attach ever moved the state past INITIALIZED; CREATED, not DESTROYED, so that a
        // later attach can resume it again.
        if (!isInEditMode && lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
            lifecycleRegistry.currentState = Lifecycle.State.CREATED
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With swipe disabled, touches still reach DrawerLayout while the left drawer is visible,
        // so an open drawer can be dragged shut. Only the left edge is checked.
        return if (isSwipeOpenEnabled || isDrawerVisible(Gravity.LEFT)) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    /**
     * This must apply the same rule as onInterceptTouchEvent, or the drag handling gets
     * inconsistent events.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isSwipeOpenEnabled || isDrawerVisible(Gravity.LEFT)) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }
}
