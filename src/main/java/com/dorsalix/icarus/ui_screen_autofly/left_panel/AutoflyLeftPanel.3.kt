package com.dorsalix.icarus.ui_screen_autofly.left_panel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentMissionWithTargets
import com.dorsalix.icarus.core_models.local.screen.LeftPanelButtonParam
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.white

private val PanelPadding = 6.dp

private val ButtonSpacing = 0.dp

private val GroupSpacing = 0.dp

private val GroupTitleSpacing = 0.dp

/**
 * Used as both font size and line height of group titles.
 */
private val GroupTitleFontSize = TextUnit.Unspecified

private val QuickInfoButtons = emptyList<QuickInfoButtonSpec>()

/**
 * Shows an optional fixed hold button above a scrollable list of button groups, each laid out in
 * two columns.
 */
@Composable
private fun AutoflyLeftPanelContent(
    state: AutoflyLeftPanelState,
    buttonSize: Dp,
    onHoldButtonClick: () -> Unit,
    onButtonClick: (String) -> Unit,
    onExplainerOpened: (buttonId: String, label: String) -> Unit,
    infoCardButtonIdState: MutableState<String?>,
    quickInfoToastState: MutableState<Int?>,
) {
    // These delegate to state owned by the caller, so writes here update the caller's state and
    // stay in place when this panel recomposes.
    var infoCardButtonId by infoCardButtonIdState
    var quickInfoToast by quickInfoToastState

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(PanelPadding),
        verticalArrangement = Arrangement.spacedBy(ButtonSpacing),
    ) {
        // Hold Button — stays at top above the scrollable groups
        state.holdButton?.let { holdBtn ->
            HoldButton(
                holdBtn,
                buttonSize * 0.9f,
                onHoldButtonClick,
                Modifier.fillMaxWidth(),
            )
        }
        // Scrollable Groups
        val groupScrollState = rememberScrollState()
        // Only this inner column scrolls. Its scroll offset is remembered, so it is kept across
        // recompositions.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(groupScrollState),
            verticalArrangement = Arrangement.spacedBy(GroupSpacing),
        ) {
            // With no groups, only the hold button (if any) is shown.
            state.groups.forEach { group ->
                val currentInfoCardButtonId = infoCardButtonId
                GroupSection(
                    group = group,
                    columns = 2,
                    buttonSize = buttonSize,
                    onButtonClick = onButtonClick,
                    onExplainerOpened = onExplainerOpened,
                    infoCardButtonId = currentInfoCardButtonId,
                    onInfoCardButtonIdChange = { newId ->
                        infoCardButtonId = newId
                        // The info card and the quick-info toast are exclusive
                        if (newId != null) {
                            // Opening an info card hides the toast, but closing a card (null)
                            // leaves any toast as it is.
                            quickInfoToast = null
                        }
                    },
                    onQuickInfoToast = { toast ->
                        infoCardButtonId = null
                        quickInfoToast = toast
                    },
                    modifier = Modifier
                        .fillMaxWidth(),
                )
            }
        }
    }
}


/** Looks up a QuickInfo button spec by id, or null when none matches. */
private fun quickInfoSpecFor(id: String): QuickInfoButtonSpec? =
    QuickInfoButtons.find { it.id == id }

/**
 * The mode + targets carried by an Intelligent Flight left-panel button, or null for any other
 * button.
 */
private val LeftPanelButton.intelligentFlightParam: AutoflyIntelligentMissionWithTargets?
    get() = (params as? LeftPanelButtonParam.IntelligentFlight)?.modeWithTargets

/**
 * Shows a title of at most two lines, ending in an ellipsis, above the group's buttons. The
 * open-card id and the toast callbacks pass straight through.
 */
@Composable
private fun GroupSection(
    group: LeftPanelButtonGroup,
    columns: Int,
    buttonSize: Dp,
    onButtonClick: (String) -> Unit,
    onExplainerOpened: (buttonId: String, label: String) -> Unit,
    infoCardButtonId: String?,
    onInfoCardButtonIdChange: (String?) -> Unit,
    onQuickInfoToast: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(GroupTitleSpacing),
    ) {
        // Group Title
        AppLabel(
            text = stringResource(group.titleRes),
            textColor = white,
            fontWeight = FontWeight.Medium,
            fontSize = GroupTitleFontSize,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            lineHeight = GroupTitleFontSize,
            modifier = Modifier.fillMaxWidth(),
        )
        // Arguments are positional, so their order must match ButtonGrid's parameter order.
        ButtonGrid(
            group.buttons,
            columns,
            buttonSize,
            onButtonClick,
            onExplainerOpened,
            infoCardButtonId,
            onInfoCardButtonIdChange,
            onQuickInfoToast,
            Modifier.fillMaxWidth(),
        )
    }
}
