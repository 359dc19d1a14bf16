/*
 * Closed choice of main button content: a text label, or a drawable resource id drawn with a tint
 * color.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

sealed interface MainButtonContent {
    data class Label(val text: String) : MainButtonContent

    data class Icon(
        @DrawableRes val iconRes: Int,
        val tint: Color,
    ) : MainButtonContent
}
