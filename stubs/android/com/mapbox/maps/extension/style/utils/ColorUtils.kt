// Stand-in for Mapbox Maps for Android's ColorUtils (com.mapbox.maps.extension.style.utils), not
// served here.
package com.mapbox.maps.extension.style.utils

import android.graphics.Color
import androidx.annotation.ColorInt

object ColorUtils {
    /** An Android colour int as the style's "rgba(r, g, b, a)" string. */
    @JvmStatic
    fun colorToRgbaString(@ColorInt color: Int): String =
        "rgba(${Color.red(color)}, ${Color.green(color)}, ${Color.blue(color)}, ${Color.alpha(color) / 255.0})"
}
