package com.dorsalix.icarus.core_common

import android.view.MotionEvent
import android.view.View

/**
 * Attaches DraggableHelper to one view at construction and turns its results into the listener's
 * return value.
 */
class DraggableViewWrapper(private val view: View) : View.OnTouchListener {

    init {
        view.setOnTouchListener(this)
    }

    fun setDraggable(isEnable: Boolean) {
        // Disabling removes the touch listener completely, not only the dragging.
        view.setOnTouchListener(if (isEnable) this else null)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return when (DraggableHelper.onTouch(v, event)) {
            TouchResult.PERFORM_CLICK -> {
                view.performClick()
            }

            // Falls back to the wrapped view's own touch handling, for example on ACTION_CANCEL.
            TouchResult.CALL_SUPER -> view.onTouchEvent(event)
            TouchResult.CONSUMED -> true
        }
    }
}
