/*
 * Turns touch events into dragging a view inside its parent and reports how each event was
 * handled, so a short tap still counts as a click. ACTION_DOWN records the finger position and the
 * view's offset from it, ACTION_MOVE uses those stored values, and ACTION_UP compares against
 * them. That state lives in a single object shared by every view, so each gesture must start with
 * DOWN.
 */
package com.dorsalix.icarus.core_common

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.math.abs

object DraggableHelper {
    private const val clickDragTolerance = 10f

    private var downRawX = 0f
    private var downRawY = 0f
    /**
     * Offset from the finger to the view's top-left corner, so the view keeps the grab point while
     * it follows the finger.
     */
    private var dX = 0f
    private var dY = 0f

    fun onTouch(v: View?, event: MotionEvent?): TouchResult {
        if (event == null) return TouchResult.CALL_SUPER
        val marginLayoutParams = v?.layoutParams as? ViewGroup.MarginLayoutParams

        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                if (v != null) {
                    dX = v.x - downRawX
                    dY = v.y - downRawY
                }
                TouchResult.CONSUMED
            }

            MotionEvent.ACTION_MOVE -> {
                if (v != null && marginLayoutParams != null) {
                    (v.parent as? View)?.let { container ->
                        val newX = (event.rawX + dX)
                            .coerceAtLeast(marginLayoutParams.leftMargin.toFloat())
                            .coerceAtMost(
                                (container.width - v.width - marginLayoutParams.rightMargin).toFloat()
                            )

                        val newY = (event.rawY + dY)
                            .coerceAtLeast(marginLayoutParams.topMargin.toFloat())
                            .coerceAtMost(
                                (container.height - v.height - marginLayoutParams.bottomMargin).toFloat()
                            )

                        // A zero-duration animation places the view at once.
                        v.animate()
                            .x(newX)
                            .y(newY)
                            .setDuration(0)
                            .start()
                    }
                }
                TouchResult.CONSUMED
            }

            MotionEvent.ACTION_UP -> {
                val upDX = event.rawX - downRawX
                val upDY = event.rawY - downRawY

                // Less than 10 px of travel on both axes counts as a tap, not a drag.
                if (abs(upDX) < clickDragTolerance && abs(upDY) < clickDragTolerance) {
                    TouchResult.PERFORM_CLICK
                } else {
                    TouchResult.CONSUMED
                }
            }

            else -> TouchResult.CALL_SUPER
        }
    }
}
