/*
 * Wraps a context so that a window manager fetched through its application context reports addView
 * failures instead of throwing them. getApplicationContext returns a wrapper whose window service
 * is a WindowManagerWrapper. That wrapper passes every call straight to the real manager except
 * addView, which catches the exception and hands the toast to the listener set with
 * setBadTokenListener.
 */
package com.dorsalix.icarus.core_common

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Region
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

class SafeToastContext(base: Context, private val toast: Toast) : ContextWrapper(base) {

    private var badTokenListener: BadTokenListener? = null

    fun setBadTokenListener(badTokenListener: BadTokenListener?) {
        this.badTokenListener = badTokenListener
    }

    override fun getApplicationContext(): Context {
        return ApplicationContextWrapper(baseContext.applicationContext)
    }

    inner class ApplicationContextWrapper(base: Context) : ContextWrapper(base) {
        override fun getSystemService(name: String): Any? {
            // "window" is the value of Context.WINDOW_SERVICE; every other service comes from the
            // real application context.
            return if ("window" == name) {
                WindowManagerWrapper(baseContext.getSystemService(name) as WindowManager)
            } else {
                super.getSystemService(name)
            }
        }
    }

    inner class WindowManagerWrapper(private val base: WindowManager) : WindowManager {
        override fun addView(view: View, params: ViewGroup.LayoutParams) {
            // Any exception is swallowed, not only bad-token ones; with no listener set it is
            // dropped silently and the view is not added.
            runCatching {
                base.addView(view, params)
            }.exceptionOrNull()?.let {
                badTokenListener?.onBadTokenCaught(toast)
            }
        }

        override fun removeView(view: View) {
            base.removeView(view)
        }

        override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
            base.updateViewLayout(view, params)
        }

        override fun removeViewImmediate(view: View) {
            base.removeViewImmediate(view)
        }

        @Deprecated("Deprecated in Java")
        override fun getDefaultDisplay(): Display {
            return base.defaultDisplay
        }

        override fun requestAppKeyboardShortcuts(
            receiver: WindowManager.KeyboardShortcutsReceiver?,
            deviceId: Int
        ) {
            base.requestAppKeyboardShortcuts(receiver, deviceId)
        }

        override fun getCurrentImeTouchRegion(): Region = base.currentImeTouchRegion
    }
}
