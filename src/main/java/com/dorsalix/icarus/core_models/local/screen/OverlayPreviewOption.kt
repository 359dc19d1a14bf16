/*
 * One overlay choice: a position, its shapes, and a selection flag that defaults to false.
 */
package com.dorsalix.icarus.core_models.local.screen

import com.dorsalix.icarus.core_models.local.AutoflyOverlayShape

data class OverlayPreviewOption(
    val position: Int,
    val shapes: List<AutoflyOverlayShape>,
    val isSelected: Boolean = false,
)
