package com.dorsalix.icarus.ui_screen_autofly.left_panel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.yellow

/**
 * Gap between grid buttons.
 */
private val ButtonSpacing = 0.dp

/**
 * Buttons whose disabled tap shows a toast. Keyed by button id → toast string resource.
 */
private val DisabledTapToasts: Map<String, Int> = emptyMap()

/**
 * Grid of Autofly buttons.
 *
 * @param buttons List of button configurations
 * @param columns Number of columns
 * @param onButtonClick Callback for button clicks
 */
@Composable
private fun ButtonGrid(
    buttons: List<LeftPanelButton>,
    columns: Int,
    buttonSize: Dp,
    onButtonClick: (String) -> Unit,
    onExplainerOpened: (String, String) -> Unit,
    infoCardButtonId: String?,
    onInfoCardButtonIdChange: (String?) -> Unit,
    onQuickInfoToast: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(ButtonSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        // chunked throws if columns is zero or negative, so columns must be positive. The last row
        // may be short: 7 buttons in 3 columns give rows of 3, 3 and 1.
        buttons.chunked(columns).forEach { rowButtons ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(ButtonSpacing),
                verticalAlignment = Alignment.Top
            ) {
                rowButtons.forEach { button ->
                    // Intelligent flight parameters attached to this button, if any
                    val intelligentFlightParam = button.intelligentFlightParam
                    // Quick-info spec for this button, if any
                    val quickInfoSpec = quickInfoSpecFor(button.id)
                    // A button with an explainer renders yellow while its card is open.
                    val isCardOpen = infoCardButtonId == button.id
                    val hasExplainer = intelligentFlightParam != null || quickInfoSpec != null
                    // Yellow applies only when this button's card is open and it has something to
                    // explain.
                    val displayButton = if (isCardOpen && hasExplainer) {
                        button.copy(tint = yellow)
                    } else {
                        button
                    }
                    // Keyed on every captured value, so the lambda survives recomposition but is
                    // rebuilt when the button or any callback changes.
                    val onClick = remember(
                        button,
                        quickInfoSpec,
                        intelligentFlightParam,
                        onButtonClick,
                        onQuickInfoToast,
                        onExplainerOpened,
                        onInfoCardButtonIdChange,
                    ) {
                        {
                            if (button.enabled) {
                                // A quick-info button only toasts when its tint is not green.
                                val showToast = quickInfoSpec != null && button.tint != autoflyGreen
                                onButtonClick(button.id)
                                // The !! cannot throw here because showToast is true only when
                                // quickInfoSpec is non-null.
                                if (showToast) onQuickInfoToast(quickInfoSpec!!.activatedToastTextRes)
                            } else {
                                // An explicit disabled-tap toast takes precedence: it toasts
                                // instead of opening the explainer card.
                                val disabledTapToast = DisabledTapToasts[button.id]
                                if (disabledTapToast != null) {
                                    // Explicit tap message; also reports the disabled_tap trigger.
                                    onExplainerOpened(button.id, "disabled_tap")
                                    onQuickInfoToast(disabledTapToast)
                                } else if (intelligentFlightParam != null || quickInfoSpec != null) {
                                    // Disabled-tap trigger: opens the explainer card.
                                    onExplainerOpened(button.id, "disabled_tap")
                                    onInfoCardButtonIdChange(button.id)
                                }
                            }
                        }
                    }
                    // Buttons with a card payload need the long-press handler: tap = activate/toast, hold = card.
                    val onLongPress = if (intelligentFlightParam != null || quickInfoSpec != null) {
                        remember(button, onExplainerOpened, onInfoCardButtonIdChange) {
                            {
                                onExplainerOpened(button.id, "long_press")
                                onInfoCardButtonIdChange(button.id)
                            }
                        }
                    } else {
                        // Buttons without a card payload get no long-press handler at all.
                        null
                    }
                    GridButton(
                        button = displayButton,
                        size = buttonSize,
                        onClick = onClick,
                        onLongPress = onLongPress
                    )
                }
                // Fill empty cells with spacers to maintain grid structure
                repeat(columns - rowButtons.size) {
                    // Each spacer takes one button's size, so a short last row stays aligned with
                    // full rows. With 7 buttons in 3 columns, 2 spacers pad the last row.
                    Spacer(modifier = Modifier.size(buttonSize))
                }
            }
        }
    }
}
