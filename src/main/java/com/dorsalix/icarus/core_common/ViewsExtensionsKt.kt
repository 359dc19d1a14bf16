/*
 * View helpers that resolve color resources through ContextCompat using each view's own context,
 * and apply them as an ImageView tint or a TextView color.
 */
@file:JvmName("ViewsExtensionsKt")

package com.dorsalix.icarus.core_common

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

fun ImageView.setTint(@ColorRes colorRes: Int) = ImageViewCompat.setImageTintList(
    this,
    ColorStateList.valueOf(ContextCompat.getColor(this.context, colorRes))
)

fun TextView.textColor(@ColorRes colorRes: Int) {
    setTextColor(ContextCompat.getColor(this.context, colorRes))
}

fun View.addRipple() = with(TypedValue()) {
    // Passing true follows the theme reference, so resourceId names the actual background
    // drawable.
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, this, true)
    setBackgroundResource(resourceId)
}
