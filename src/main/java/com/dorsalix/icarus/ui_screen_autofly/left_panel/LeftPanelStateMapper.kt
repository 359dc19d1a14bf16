/*
 * Converts the domain left-panel state into the render model for the Autofly screen's left panel.
 * toRenderState builds each group's title from titleRes and each button through toRenderButton,
 * which gets its icon and label from iconAndLabel. Both lookups are exhaustive `when` expressions
 * over enums, so a new button or group id will not compile until it is given resources here.
 * leftPanelButtonId turns the stored id.name back into an enum value.
 */
package com.dorsalix.icarus.ui_screen_autofly.left_panel

import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.screen.LeftPanelButtonId
import com.dorsalix.icarus.core_models.local.screen.LeftPanelButtonModel
import com.dorsalix.icarus.core_models.local.screen.LeftPanelGroupId
import com.dorsalix.icarus.core_models.local.screen.LeftPanelState
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen

fun LeftPanelState.toRenderState(): AutoflyLeftPanelState {
    // When holdVisible is false, the hold button is null and isHoldOn is ignored, so the panel
    // gets no hold button at all.
    val hold = if (holdVisible) HoldButtonState(isHoldOn) else null
    // anyButtonActive is true when at least one button in any group is active. With no groups or no
    // buttons it is false.
    return AutoflyLeftPanelState(
        holdButton = hold,
        groups = groups.map { group ->
            LeftPanelButtonGroup(
                titleRes = group.id.titleRes(),
                buttons = group.buttons.map { it.toRenderButton() }
            )
        },
        hidden = isHidden,
        anyButtonActive = groups.any { group -> group.buttons.any { it.active } }
    )
}

/** Returns the button id with the given name, or null if there is none. */
fun leftPanelButtonId(id: String): LeftPanelButtonId? = runCatching { LeftPanelButtonId.valueOf(id) }.getOrNull()

/**
 * The enum name is stored as the button id so that leftPanelButtonId can map it back. Only active
 * buttons get the autoflyGreen tint, and a null tint leaves the default. The badge is a dot, shown
 * only when isBadgeVisible is set.
 */
private fun LeftPanelButtonModel.toRenderButton(): LeftPanelButton {
    val (iconRes, textRes) = id.iconAndLabel()
    return LeftPanelButton(
        id = id.name,
        icon = iconRes,
        labelRes = textRes,
        tint = if (active) autoflyGreen else null,
        badgeText = if (isBadgeVisible) "●" else null,
        enabled = enabled,
        params = param
    )
}

/**
 * A label resource is always returned. AI, POI, SPOTLIGHT, FLY_TO and CONDUCTOR_TRACKER map to a
 * null icon, so those buttons carry text only.
 */
private fun LeftPanelButtonId.iconAndLabel(): Pair<Int?, Int> = when (this) {
    LeftPanelButtonId.AI -> null to R.string.left_panel_button_ai
    LeftPanelButtonId.STREET_VIEW -> R.drawable.ic_streetview to R.string.left_panel_button_street_view
    LeftPanelButtonId.PIN_AIRCRAFT -> R.drawable.ic_pin_drone_position to
        R.string.left_panel_button_pin_aircraft
    LeftPanelButtonId.PIN_LRF -> R.drawable.ic_pin_laser_rangefinder to R.string.left_panel_button_pin_lrf
    LeftPanelButtonId.DRAW_RECT -> R.drawable.ic_draw_rect_spotlight_v2 to R.string.left_panel_button_draw_rect
    LeftPanelButtonId.POI -> null to R.string.left_panel_button_poi
    LeftPanelButtonId.SPOTLIGHT -> null to R.string.left_panel_button_spotlight
    LeftPanelButtonId.FLY_TO -> null to R.string.left_panel_button_fly_to
    LeftPanelButtonId.MEGAPHONE -> R.drawable.ic_megaphone to R.string.left_panel_button_megaphone
    LeftPanelButtonId.FULLSCREEN -> R.drawable.ic_fullscreen_exit_white_24dp to
        R.string.left_panel_button_fullscreen
    LeftPanelButtonId.CUSTOM_COMMENT -> R.drawable.ic_add_comment to R.string.left_panel_button_custom_comment
    LeftPanelButtonId.RESUME_TASK -> R.drawable.ic_restart_alt_white_24dp to
        R.string.left_panel_button_resume_task
    LeftPanelButtonId.CONDUCTOR_TRACKER -> null to R.string.conductor
}

/**
 * The MEGAPHONE group is titled with the payloads string, not a megaphone string.
 */
private fun LeftPanelGroupId.titleRes(): Int = when (this) {
    LeftPanelGroupId.AI_AR -> R.string.left_panel_group_ai_ar
    LeftPanelGroupId.PINS -> R.string.left_panel_group_pins
    LeftPanelGroupId.INTELLIGENT_FLIGHT -> R.string.left_panel_group_intelligent_flight
    LeftPanelGroupId.MEGAPHONE -> R.string.left_panel_group_payloads
    LeftPanelGroupId.OTHERS -> R.string.left_panel_group_others
}
