/*
 * Immutable model for one event list item; the icon and tint are optional, and isLoading starts as
 * true.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.ui.graphics.Color

data class EventItemUiModel(
    val id: String,
    val iconRes: Int? = null,
    val iconTint: Color? = null,
    val isLoading: Boolean = true,
    val text: String,
)
