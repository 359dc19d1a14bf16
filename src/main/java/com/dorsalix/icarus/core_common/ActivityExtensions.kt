/*
 * Extension functions that switch an activity's window between immersive full screen and normal
 * system bars, lock the activity to landscape, and pass a service-running check through to
 * ServiceStateTracker. Both bar functions do nothing when the activity or its window is null. They
 * are not exact mirrors: hiding adds the keep-screen-on flag by default, while showing clears it
 * only when keepScreenOn is false.
 */
package com.dorsalix.icarus.core_common

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.WindowManager

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

fun Activity?.hideSystemUI(keepScreenOn: Boolean = true) {
    this?.window?.let { window ->
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)

        windowInsetsController.let {
            // Hidden bars reappear briefly on a swipe from the screen edge, then hide again
            // without another call.
            it.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            it.hide(WindowInsetsCompat.Type.systemBars())
        }

        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

fun Activity?.showSystemUI(keepScreenOn: Boolean = true) {
    this?.window?.let { window ->
        WindowCompat.setDecorFitsSystemWindows(window, true)
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)

        windowInsetsController.let {
            it.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
            it.show(WindowInsetsCompat.Type.systemBars())
        }

        // With the default true, the keep-screen-on flag set earlier by hideSystemUI stays on.
        if (!keepScreenOn) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

fun Activity?.landscape() {
    // Either landscape side may be used, following the device sensor within the user's rotation
    // setting.
    this?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
}

fun isServiceRunning(serviceClass: Class<*>): Boolean = ServiceStateTracker
    .isServiceRunning(serviceClass)
