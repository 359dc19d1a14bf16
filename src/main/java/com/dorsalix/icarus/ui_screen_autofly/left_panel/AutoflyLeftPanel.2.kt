package com.dorsalix.icarus.ui_screen_autofly.left_panel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.dorsalix.icarus.core_models.local.AutoflyTargetType
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGray2

import kotlinx.coroutines.delay

// The autofly left panel: its buttons, quick-info and intelligent-flight
// popups, toast and hide badge.
@Composable
fun AutoflyLeftPanel(
    state: AutoflyLeftPanelState,
    modifier: Modifier = Modifier,
    buttonSize: Dp = DefaultButtonSize,
    closeInfoPopup: Boolean = false,
    onButtonClick: (id: String) -> Unit = {},
    onHoldClick: () -> Unit = {},
    onHiddenChange: (Boolean) -> Unit = {},
    onExplainerOpened: (id: String, explainerCode: String) -> Unit = { _, _ -> },
) {
    val hidden = state.hidden
    var infoCardButtonId by remember { mutableStateOf<String?>(null) }
    var toastMessageRes by remember { mutableStateOf<Int?>(null) }

    // Keyed on the flag's value, so this runs only when it changes. Passing true twice in a row
    // without a false in between clears nothing the second time.
    LaunchedEffect(closeInfoPopup) {
        if (closeInfoPopup) {
            infoCardButtonId = null
            toastMessageRes = null
        }
    }

    // A shown toast dismisses itself after a short delay.
    LaunchedEffect(toastMessageRes) {
        if (toastMessageRes != null) {
            // A new message restarts this timer because the key changes. Setting the same resource
            // again does not restart it.
            delay(2_500L)
            toastMessageRes = null
        }
    }

    // Clearing on hide means a card or toast open before hiding does not reappear when the panel
    // is shown again.
    LaunchedEffect(hidden) {
        if (hidden) {
            infoCardButtonId = null
            toastMessageRes = null
        }
    }

    if (hidden) {
        Box(modifier = modifier.wrapContentWidth(), contentAlignment = Alignment.TopStart) {
            ShowPanelButton(isActive = state.anyButtonActive, buttonSize = buttonSize, onClick = { onHiddenChange(false) })
        }
        // While hidden, only the show button is composed, so none of the popups below can appear.
        return
    }

    // Two button columns with one gap between them, plus padding on both sides.
    val panelWidth = buttonSize * 2 + ButtonSpacing * 1 + PanelPadding * 2

    Row(
        modifier = modifier.wrapContentWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Box {
            // The top and end padding leaves room for the hide badge, which is aligned TopEnd in
            // this Box and overhangs the surface corner.
            Surface(
                modifier = Modifier
                    .padding(
                        top = LeftPanelBadgeOverhang,
                        end = LeftPanelBadgeOverhang,
                    )
                    .width(panelWidth),
                shape = MaterialTheme.shapes.small,
                color = autoflyGray2,
            ) {
                autoflyLeftPanelSurfaceContent(
                    state = state,
                    buttonSize = buttonSize,
                    onButtonClick = onButtonClick,
                    onHoldClick = onHoldClick,
                    onExplainerOpened = onExplainerOpened,
                    infoCardButtonId = infoCardButtonId,
                    toastMessageRes = toastMessageRes,
                    onInfoCardButtonIdChange = { infoCardButtonId = it },
                    onToastToastMessageResChange = { toastMessageRes = it },
                )
            }

            HidePanelBadge(onClick = { onHiddenChange(true) }, modifier = Modifier.align(Alignment.TopEnd))
        }

        // Popups are anchored in this Box beside the panel, so they open at the panel's right
        // edge.
        Box(modifier = Modifier.align(Alignment.Top)) {
            val density = LocalDensity.current
            val headerOffset = with(density) {
                // IntOffset is in pixels, so the 4.dp gap is converted with the current density.
                IntOffset(4.dp.roundToPx(), 0)
            }
            // If no button in any group has the stored id, nothing is shown, but the id stays set.
            val activeButton = infoCardButtonId?.let { buttonId ->
                state.groups.flatMap { it.buttons }.firstOrNull { it.id == buttonId }
            }
            val intelligentFlightArgs = activeButton?.let(::getIntelligentFlightParam)

            // An intelligent-flight card takes precedence over the quick-info card for the same
            // button.
            when {
                intelligentFlightArgs != null -> {
                    Popup(
                        alignment = Alignment.TopStart,
                        offset = headerOffset,
                        onDismissRequest = { infoCardButtonId = null },
                        properties = PopupProperties(focusable = true),
                    ) {
                        IntelligentFlightInfoCard(
                            flightType = intelligentFlightArgs.missionType,
                            canNavigate = intelligentFlightArgs.targetTypes.contains(AutoflyTargetType.LOCATION),
                            canPip = intelligentFlightArgs.targetTypes.contains(AutoflyTargetType.INDEX),
                            canFollow = intelligentFlightArgs.targetTypes.contains(AutoflyTargetType.RECT),
                        )
                    }
                }
                // The null check smart-casts activeButton so its id can be passed below. If there
                // is no spec for that id, no card appears.
                activeButton?.id != null -> {
                    val quickInfo = quickInfoSpecFor(activeButton.id)
                    if (quickInfo != null) {
                        Popup(
                            alignment = Alignment.TopStart,
                            offset = headerOffset,
                            onDismissRequest = { infoCardButtonId = null },
                            properties = PopupProperties(focusable = true),
                        ) {
                            InfoCard(
                                icon = quickInfo.icon,
                                title = stringResource(quickInfo.titleRes),
                                description = stringResource(quickInfo.descriptionRes),
                            )
                        }
                    }
                }
            }

            // This local copy is needed for a smart cast, since the delegated state property
            // cannot be smart-cast.
            val toastRes = toastMessageRes
            if (toastRes != null) {
                // Unlike the info cards, this popup is not focusable, and it can show alongside
                // one of them.
                Popup(
                    alignment = Alignment.TopStart,
                    offset = headerOffset,
                    onDismissRequest = { toastMessageRes = null },
                ) {
                    ToastCard(stringResource(toastRes))
                }
            }
        }
    }
}

private val PanelPadding = 6.dp
