package com.dorsalix.icarus.ui_screen_autofly.left_panel

import androidx.annotation.Keep
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

/**
 * Builds the five button groups in display order; each group lists its buttons in the order given.
 * Ids are plain strings, so a renamed id must match wherever the id is compared. A null iconRes
 * means the button supplies no drawable, and iconColor and isDisabled fall back to their defaults
 * where left out.
 */
private fun allButtonGroups(): List<LeftPanelButtonGroup> =
    listOf(
        LeftPanelButtonGroup(
            title = R.string.left_panel_group_ai_ar,
            buttons = listOf(
                LeftPanelButton(
                    id = "AI",
                    iconRes = null,
                    labelRes = R.string.left_panel_button_ai,
                    iconColor = autoflyGreen,
                    isDisabled = false,
                ),
                LeftPanelButton(
                    id = "STREET_VIEW",
                    iconRes = R.drawable.ic_streetview,
                    labelRes = R.string.left_panel_button_street_view,
                ),
            ),
        ),
        LeftPanelButtonGroup(
            title = R.string.left_panel_group_pins,
            buttons = listOf(
                LeftPanelButton(
                    id = "PIN_AIRCRAFT",
                    iconRes = R.drawable.ic_pin_drone_position,
                    labelRes = R.string.left_panel_button_pin_aircraft,
                ),
                LeftPanelButton(
                    id = "PIN_LRF",
                    iconRes = R.drawable.ic_pin_laser_rangefinder,
                    labelRes = R.string.left_panel_button_pin_lrf,
                ),
                LeftPanelButton(
                    id = "DRAW_RECT",
                    iconRes = R.drawable.ic_draw_rect_spotlight_v2,
                    labelRes = R.string.left_panel_button_draw_rect,
                ),
            ),
        ),
        LeftPanelButtonGroup(
            title = R.string.left_panel_group_intelligent_flight,
            buttons = listOf(
                LeftPanelButton(id = "POI", iconRes = null, labelRes = R.string.left_panel_button_poi),
                LeftPanelButton(
                    id = "SPOTLIGHT",
                    iconRes = null,
                    labelRes = R.string.left_panel_button_spotlight,
                    iconColor = autoflyGreen,
                ),
                LeftPanelButton(
                    id = "FLY_TO",
                    iconRes = null,
                    labelRes = R.string.left_panel_button_fly_to,
                ),
            ),
        ),
        LeftPanelButtonGroup(
            title = R.string.left_panel_group_payloads,
            buttons = listOf(
                LeftPanelButton(
                    id = "MEGAPHONE",
                    iconRes = R.drawable.ic_megaphone,
                    labelRes = R.string.left_panel_button_megaphone,
                    iconColor = autoflyGreen,
                ),
            ),
        ),
        LeftPanelButtonGroup(
            title = R.string.left_panel_group_others,
            buttons = listOf(
                LeftPanelButton(
                    id = "FULLSCREEN",
                    iconRes = R.drawable.ic_fullscreen_exit_white_24dp,
                    labelRes = R.string.left_panel_button_fullscreen,
                ),
                LeftPanelButton(
                    id = "CUSTOM_COMMENT",
                    iconRes = R.drawable.ic_add_comment,
                    labelRes = R.string.left_panel_button_custom_comment,
                ),
                LeftPanelButton(
                    id = "RESUME_TASK",
                    iconRes = R.drawable.ic_restart_alt_white_24dp,
                    labelRes = R.string.left_panel_button_resume_task,
                ),
            ),
        ),
    )

@Keep
@Preview(name = "All Buttons", showBackground = false, widthDp = 72, heightDp = 768)
@Composable
private fun AutoflyLeftPanelPreview_AllButtons() {
    // Wrapping in AppTheme makes theme colors and typography resolve as they do in the app.
    AppTheme {
        // The distance and pinned values are fixed sample inputs. The no-op onActiveChipChange
        // means tapping a chip changes nothing in the preview.
        AutoflyLeftPanel(
            state = AutoflyLeftPanelState.AllButtons,
            currentLrfDistanceMeters = 75f,
            isCurrentPointPinned = false,
            onActiveChipChange = {},
        )
    }
}

@Keep
@Preview(name = "All Buttons — Hold On (In flight)", showBackground = false, widthDp = 72, heightDp = 768)
@Composable
private fun AutoflyLeftPanelPreview_AllButtons_HoldOn() {
    AppTheme {
        // These arguments match the All Buttons preview, so the two previews receive the same
        // inputs.
        AutoflyLeftPanel(
            state = AutoflyLeftPanelState.AllButtons,
            currentLrfDistanceMeters = 75f,
            isCurrentPointPinned = false,
            onActiveChipChange = {},
        )
    }
}

@Keep
@Preview(name = "Hidden", showBackground = false, widthDp = 72, heightDp = 768)
@Composable
private fun AutoflyLeftPanelPreview_Hidden() {
    AppTheme {
        // With the Hidden state, the 72×768 dp frame shows what the panel draws when it is not
        // expanded.
        AutoflyLeftPanel(
            state = AutoflyLeftPanelState.Hidden,
            currentLrfDistanceMeters = 75f,
            isCurrentPointPinned = false,
            onActiveChipChange = {},
        )
    }
}
