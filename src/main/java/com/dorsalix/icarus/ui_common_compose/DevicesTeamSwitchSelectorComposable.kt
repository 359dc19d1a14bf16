/*
 * Renders a tappable header that shows a title, a team name and, after the name, either a rotating
 * arrow or a small progress spinner, chosen by flags in DevicesTeamSwitchSelectorUiState. The
 * arrow's angle lives in an Animatable that animates toward 0 or 180 degrees each time isExpanded
 * changes. It is read inside a graphics layer, so the angle is applied at the layer stage rather
 * than read during composition. Taps are only passed on to onClick, and the composable keeps no
 * selection state of its own.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.common.AppTitle
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_common_compose.theme.AutoflyGreen

@Composable
fun DevicesTeamSwitchSelectorComposable(
    modifier: Modifier = Modifier,
    uiState: DevicesTeamSwitchSelectorUiState,
    onClick: () -> Unit
) {
    // The start value equals the target for the current state, so the first frame shows no
    // animation. remember keeps one Animatable across recompositions. For example, with isExpanded
    // false it starts at 180, and the drop-up icon points down.
    val animatable = remember { Animatable(if(uiState.isExpanded) 0f else 180f) }
    // Keyed on isExpanded, so the effect restarts only when the flag flips. A restart cancels any
    // running animateTo and continues from the current angle, so fast toggles do not jump.
    LaunchedEffect(key1 = uiState.isExpanded) {
        animatable.animateTo(if(uiState.isExpanded) 0f else 180f)
    }
    // Clicks are disabled while loading, so onClick cannot fire while a load is pending. clickable
    // comes before padding, so the touch area and ripple include the 16dp and 8dp padding.
    Column(
        modifier = modifier
            .wrapContentWidth()
            .wrapContentHeight()
            .clickable(
                enabled = !uiState.isLoading,
                onClick = onClick
            )
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start

    ) {
        AppTitle(
            text = uiState.title,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(modifier = Modifier.height(4.dp))
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f, fill = false) lets a long team name shrink and ellipsize instead of
            // pushing the arrow or spinner out of the row. A short name keeps its natural width.
            AppLabel(
                text = uiState.teamName,
                modifier = Modifier.weight(1f, fill = false),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The arrow appears only when selection is enabled and nothing is loading. While
            // loading, the spinner below takes its place, so at most one of the two is shown.
            if(uiState.isSelectionEnabled && !uiState.isLoading) {
                Spacer(modifier = Modifier.width(8.dp))
                // The description names the action a tap would take. At 0 degrees the icon is
                // drawn as-is (up, expanded), and at 180 it is flipped down (collapsed).
                Icon(
                    painter = painterResource(
                        id = R.drawable.ic_arrow_drop_up_24dp,
                    ),
                    contentDescription = if(uiState.isExpanded)
                        "Collapse team switch selector" else
                        "Expand team switch selector",
                    modifier = Modifier.size(18.dp).graphicsLayer {
                        rotationZ = animatable.value
                    },
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
            if (uiState.isLoading) {
                Spacer(modifier = Modifier.width(8.dp))
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = AutoflyGreen,
                    strokeWidth = 2.dp
                )
            }
        }
    }
}

// ========== PREVIEW COMPOSABLES ==========

@Preview(name = "TeamSwitchSelector - Default State")
@Composable
fun TeamSwitchSelectorComposablePreview() {
    AppTheme {
        // This preview sets only teamName and takes every other field from the state's defaults.
        DevicesTeamSwitchSelectorComposable(
            uiState = DevicesTeamSwitchSelectorUiState(teamName = "Team"),
            onClick = {}
        )
    }
}

@Preview(name = "TeamSwitchSelector - Loading State")
@Composable
fun TeamSwitchSelectorComposablePreviewLoading() {
    AppTheme(darkTheme = false) {
        // Both isSelectionEnabled and isLoading are true, so this shows the spinner instead of the
        // arrow, and taps are disabled.
        DevicesTeamSwitchSelectorComposable(
            uiState = DevicesTeamSwitchSelectorUiState(
                title = "Select group to view devices",
                teamName = "Operations Team A",
                isSelectionEnabled = true,
                isLoading = true
            ),
            onClick = {}
        )
    }
}

@Preview(name = "TeamSwitchSelector - Expanded State")
@Composable
fun TeamSwitchSelectorComposablePreviewExpanded() {
    AppTheme {
        DevicesTeamSwitchSelectorComposable(
            uiState = DevicesTeamSwitchSelectorUiState(
                title = "Selected group to view devices",
                teamName = "Drone Operations Group Alpha",
                isSelectionEnabled = true,
                isLoading = false,
                isExpanded = true
            ),
            onClick = {}
        )
    }
}
