/*
 * Describes one left-panel button, keyed by id and enabled by default.
 */
package com.dorsalix.icarus.ui_screen_autofly.left_panel

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color

import com.dorsalix.icarus.core_models.local.screen.LeftPanelButtonParam

data class LeftPanelButton(
    val id: String,
    @DrawableRes val icon: Int? = null,
    @StringRes val labelRes: Int? = null,
    val tint: Color? = null,
    val background: Color? = null,
    val badge: Int? = null,
    val badgeText: String? = null,
    val enabled: Boolean = true,
    val params: LeftPanelButtonParam? = null,
)
