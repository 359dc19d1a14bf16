package com.dorsalix.icarus.core_common

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

@ColorInt
fun Context.color(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/**
 * Resolves [colorRes] with this view's context and hands the colour to [block].
 */
fun View.withColor(@ColorRes colorRes: Int, block: (Int) -> Unit) = block(context.color(colorRes))

fun Context.hideKeyboard(view: View?) {
    val target = view ?: return
    getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(target.windowToken, 0)
}

fun Context.showKeyboard(view: View?) {
    val target = view ?: return
    target.requestFocus()
    getSystemService(InputMethodManager::class.java)?.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Opens the system share sheet with [url] as plain text; nothing happens without a context or url.
 */
fun Context?.shareUrl(url: String?) {
    val context = this ?: return
    if (url.isNullOrBlank()) return
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, url)
    }
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * A rounded rectangle filled with [fillColor] and outlined with [strokeColor]; the radius and
 * stroke width are in dp.
 */
fun Context.createRoundedRectDrawableDirectColor(
    @ColorInt fillColor: Int,
    @ColorInt strokeColor: Int,
    cornerRadiusDp: Float = 4f,
    strokeWidthDp: Float = 1f,
): Drawable = GradientDrawable().apply {
    val metrics = resources.displayMetrics
    shape = GradientDrawable.RECTANGLE
    cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadiusDp, metrics)
    setColor(fillColor)
    setStroke(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidthDp, metrics).toInt(), strokeColor)
}
