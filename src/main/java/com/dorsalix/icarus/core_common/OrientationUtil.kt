package com.dorsalix.icarus.core_common

import android.content.Context

object OrientationUtil {
    /**
     * The current screen height in pixels, for the orientation the screen is in now.
     */
    fun screenHeightInPx(context: Context): Int = context.resources.displayMetrics.heightPixels
}
