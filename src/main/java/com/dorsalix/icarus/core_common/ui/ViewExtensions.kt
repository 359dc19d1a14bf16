/*
 * Extension helpers that set or test a view's visibility flag, plus a builder for a focusable,
 * wrap-content popup around a view binding's root.
 */
package com.dorsalix.icarus.core_common.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.viewbinding.ViewBinding

fun View.gone() {
    visibility = View.GONE
}

/**
 * This only hides the view; false leaves visibility unchanged rather than making the view visible.
 */
fun View.goneIf(shouldGone: Boolean) {
    if (shouldGone) {
        visibility = View.GONE
    }
}

fun View.isGone() = visibility == View.GONE

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.isVisible() = visibility == View.VISIBLE

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.isInvisible() = visibility == View.INVISIBLE

fun View.visibleElseGone(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun View.visibleElseInvisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
}

/**
 * GONE becomes VISIBLE, while both VISIBLE and INVISIBLE become GONE.
 */
fun View.toggleVisibility() = visibleElseGone(isGone())

/**
 * Yields null when the service is not a LayoutInflater.
 */
fun View.inflater() = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater

fun ViewBinding.popup(dismissOnClick: Boolean = true, onDismissListener: (() -> Unit)? = null) =
    PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        .also { window ->
            window.elevation = 10F
            window.setOnDismissListener { onDismissListener?.invoke() }
            // A tap on the content closes the popup, which then runs onDismissListener like any
            // other dismissal.
            if (dismissOnClick) window.contentView.setOnClickListener {
                window.dismiss()
            }
        }
