package com.dorsalix.icarus.ui_screen_autofly.left_panel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.White

@Composable
private fun IntelligentFlightInfoCard(
    modifier: Modifier = Modifier,
    mode: AutoflyMissionType = AutoflyMissionType.POI,
    targetPinAvailable: Boolean = true,
    targetIndexAvailable: Boolean = true,
    targetRectAvailable: Boolean = true,
) {
    // Remembered so the scroll position survives recomposition.
    val scrollState = rememberScrollState()

    // The modifier order matters. clip comes before background so the fill gets the rounded
    // corners. padding comes before verticalScroll so the 8dp inset stays fixed while the content
    // scrolls inside it. widthIn caps the width at ExplainerPopupMaxWidth but leaves it free to be
    // narrower.
    Column(
        modifier = modifier
            .widthIn(max = ExplainerPopupMaxWidth)
            .clip(RoundedCornerShape(4.dp))
            .background(DefaultButtonBackground)
            .padding(8.dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Unlike the note below, this when has an else, so SMART_TRACK and any other unlisted type
        // get the generic mode label. The same label is passed as the format argument to the
        // select-target and note strings.
        val typeLabel = stringResource(
            when (mode) {
                AutoflyMissionType.POI        -> R.string.intelligent_flight_mode_poi
                AutoflyMissionType.SPOTLIGHT  -> R.string.intelligent_flight_mode_spotlight
                AutoflyMissionType.FLY_TO     -> R.string.intelligent_flight_mode_fly_to
                else                          -> R.string.intelligent_flight_mode_generic
            }
        )

        // Header: icon + mode label + instruction text
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // size is applied before padding, so the glyph is drawn in 24 - 2 × 4 = 16dp. The mode
            // label doubles as its content description.
            Icon(
                painter = painterResource(R.drawable.ic_info),
                contentDescription = typeLabel,
                modifier = Modifier.size(24.dp).padding(4.dp),
                tint = White,
            )
            // Kept to one line, so a long mode name is cut rather than wrapped.
            AppLabel(
                typeLabel,
                style = MaterialTheme.typography.labelMedium,
                color = White,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
        }
        AppLabel(
            stringResource(R.string.intelligent_flight_select_target, typeLabel),
            style = MaterialTheme.typography.labelSmall,
            color = White,
            fontWeight = FontWeight.Normal,
        )

        // Target rows, each shown only when that kind of target is available.
        if (targetPinAvailable) {
            // This row and the next two all depend on targetPinAvailable, so the three of them
            // show or hide together.
            Row(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GridButton(
                    button = LeftPanelButton(
                        "POI",
                        R.drawable.ic_pin_drone_position,
                        tooltipResId = R.string.left_panel_button_pin_aircraft,
                        tint = White,
                    ),
                    size = 36.dp,
                    onClick = { },
                )
                AppLabel(
                    stringResource(R.string.intelligent_flight_target_aircraft),
                    style = MaterialTheme.typography.labelSmall,
                    color = White,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        if (targetPinAvailable) {
            Row(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GridButton(
                    button = LeftPanelButton(
                        "PIN LRF",
                        R.drawable.ic_pin_laser_rangefinder,
                        tooltipResId = R.string.left_panel_button_pin_lrf,
                        tint = White,
                    ),
                    size = 36.dp,
                    onClick = { },
                )
                AppLabel(
                    stringResource(R.string.intelligent_flight_target_lrf),
                    style = MaterialTheme.typography.labelSmall,
                    color = White,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        if (targetPinAvailable) {
            Row(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GridButton(
                    button = LeftPanelButton("PIN map", R.drawable.ic_map_24px, tint = White),
                    size = 36.dp,
                    onClick = { },
                )
                AppLabel(
                    stringResource(R.string.intelligent_flight_target_map),
                    style = MaterialTheme.typography.labelSmall,
                    color = White,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        if (targetIndexAvailable) {
            // Top alignment lines the label's first line up with the top of the button instead of
            // centring it against the button.
            Row(
                    modifier = Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
            ) {
                // No icon resource is passed for this button, unlike the rows above.
                GridButton(
                    button = LeftPanelButton("index", null, tooltipResId = R.string.left_panel_button_ai, tint = White),
                    size = 36.dp,
                    onClick = { },
                )
                AppLabel(
                    stringResource(R.string.intelligent_flight_target_ai),
                    style = MaterialTheme.typography.labelSmall,
                    color = White,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        if (targetRectAvailable) {
            Row(
                    modifier = Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
            ) {
                GridButton(
                    button = LeftPanelButton("rect", R.drawable.ic_draw_rect_spotlight_v2, tooltipResId = R.string.left_panel_button_draw_rect, tint = White),
                    size = 36.dp,
                    onClick = { },
                )
                AppLabel(
                    stringResource(R.string.intelligent_flight_target_rect),
                    style = MaterialTheme.typography.labelSmall,
                    color = White,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        // Short usage note per mode
        val noteRes = when (mode) {
            // This when is used as a value and has no else branch, so every AutoflyMissionType
            // value needs its own note here; adding a new type stops this from compiling until a
            // branch is added.
            AutoflyMissionType.POI        -> R.string.intelligent_flight_note_poi
            AutoflyMissionType.SPOTLIGHT  -> R.string.intelligent_flight_note_spotlight
            AutoflyMissionType.FLY_TO     -> R.string.intelligent_flight_note_fly_to
            AutoflyMissionType.SMART_TRACK -> R.string.intelligent_flight_note_smart_track
        }
        AppLabel(
            stringResource(noteRes, typeLabel),
            style = MaterialTheme.typography.labelSmall,
            color = White,
            fontWeight = FontWeight.Normal,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}
