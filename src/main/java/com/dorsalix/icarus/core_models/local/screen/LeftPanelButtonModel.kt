package com.dorsalix.icarus.core_models.local.screen

/**
 * Represents model of button in left panel
 */
data class LeftPanelButtonModel(
    val id: LeftPanelButtonId,
    val active: Boolean = false,
    val enabled: Boolean = true,
    val isBadgeVisible: Boolean = false,
    val param: LeftPanelButtonParam? = null,
)
