package com.dorsalix.icarus.ui_screen_autofly.left_panel

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** Static spec describing a quick-info button. */
internal data class QuickInfoButtonSpec(
    val id: String,
    @DrawableRes val icon: Int,
    @StringRes val titleRes: Int,
    @StringRes val descriptionRes: Int,
    @StringRes val activatedToastTextRes: Int
)
