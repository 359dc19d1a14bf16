package com.dorsalix.icarus.core_common

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.Toast

/**
 * A text toast that, on Android 7.1 (where a stale window token makes Toast.show crash), shows
 * through [SafeToastContext], so the failure reaches the [BadTokenListener] instead.
 */
class ToastCompat private constructor(private val toast: Toast) {

    private val safeContext: SafeToastContext? =
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            @Suppress("DEPRECATION")
            toast.view?.let { view ->
                runCatching {
                    val safe = SafeToastContext(view.context, toast)
                    View::class.java.getDeclaredField("mContext").apply { isAccessible = true }.set(view, safe)
                    safe
                }.getOrNull()
            }
        } else {
            null
        }

    fun setBadTokenListener(listener: BadTokenListener): ToastCompat {
        safeContext?.setBadTokenListener(listener)
        return this
    }

    fun show() = toast.show()

    companion object {
        fun makeText(context: Context, text: CharSequence, duration: Int): ToastCompat =
            ToastCompat(Toast.makeText(context, text, duration))
    }
}
