/*
 * Mission panel state; its single flag leaves the button not visible by default.
 */
package com.dorsalix.icarus.core_models.local.screen

data class MissionPanelState(
    val isButtonVisible: Boolean = false,
)
