/*
 * Animates a view's width and height linearly over 200 ms by rewriting its ConstraintLayout layout
 * params on each frame, then runs the optional callback when the animation ends.
 */
package com.dorsalix.icarus.core_common

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The from and to defaults read the view's size when the animation is constructed, so a view that
 * has not been laid out yet yields 0.
 */
class ResizeAnimation(
    private val view: View,
    private val fromWidth: Int = view.width,
    private val fromHeight: Int = view.height,
    private val toWidth: Int,
    private val toHeight: Int = view.height,
    private val margin: Int = 0,
    val animationEndCallback: (() -> Unit)? = null
) : Animation() {

    init {
        this.duration = DURATION.toLong()

        this.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                animationEndCallback?.invoke()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
    }

    companion object {
        private const val DURATION = 200
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // Example: a width going from 100 to 300 at interpolatedTime 0.5 gives 200; any fraction
        // is truncated by toInt.
        val newHeight = (toHeight - fromHeight) * interpolatedTime + fromHeight
        val newWidth = (toWidth - fromWidth) * interpolatedTime + fromWidth

        // The view must sit in a ConstraintLayout or this cast throws; the margin is applied to
        // the right and bottom on every frame.
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        params.height = newHeight.toInt()
        params.width = newWidth.toInt()
        params.rightMargin = margin
        params.bottomMargin = margin

        view.requestLayout()
    }
}
