/*
 * Holds an Android Surface together with its width and height.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import android.view.Surface

internal data class VisionAssistSurface(
    val surface: Surface,
    val width: Int,
    val height: Int,
)
