package com.dorsalix.icarus.core_models.local

/**
 * MissionButtonState
 *
 * Mission button state class holding all data/state for mission buttons
 */
data class MissionButtonState(
    val visible: Boolean = false,
    val label: String = "",
    val labelVisible: Boolean = false,
    val iconRes: Int = 0,
    val iconTintRes: Int = 0,
    val status: String? = null,
    val statusVisible: Boolean = false,
    val statusColorRes: Int = 0,
    val statusBold: Boolean = false,
    val backgroundColorRes: Int? = null
)
