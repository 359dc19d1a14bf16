/*
 * Draws a collapsible two-column button panel for the autofly screen, with explainer popups and
 * short toasts shown beside it. AutoflyLeftPanel owns two pieces of popup state: the id of the
 * button whose explainer card is open, and the string resource of the current toast. It passes
 * them as MutableState through AutoflyLeftPanelContent, GroupSection and ButtonGrid, whose click
 * handlers write them while the panel's popups read them. A tap on an enabled button reports its
 * id and may raise a toast. A long press, or a tap on a disabled button, opens a card built either
 * from the button's Intelligent Flight payload or from the QuickInfoButtons entry with the same
 * id. The handlers keep card and toast mutually exclusive, and both clear when the panel hides or
 * closeInfoPopup turns true.
 */
package com.dorsalix.icarus.ui_screen_autofly.left_panel

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.ui_common_compose.theme.mainPageButtonColor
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
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.dorsalix.icarus.core_models.local.AutoflyTargetType
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGray2
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentMissionWithTargets
import com.dorsalix.icarus.core_models.local.screen.LeftPanelButtonParam
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.white
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.yellow
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import com.dorsalix.icarus.ui_common_compose.theme.White
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import com.dorsalix.icarus.ui_common_compose.theme.AutoflyGray2
import com.dorsalix.icarus.ui_common_compose.theme.AutoflyGreen
import androidx.compose.foundation.layout.widthIn
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import androidx.annotation.Keep
import androidx.compose.ui.tooling.preview.Preview
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

/**
 * Sizes shared by the panel width sum and the grid: PanelPadding pads all four sides of the button
 * column and is counted twice in the width, and ButtonSpacing separates both rows and columns.
 */
private val PanelPadding = 6.dp
private val ButtonSpacing = 4.dp
private val DefaultButtonSize = 36.dp
/**
 * Fallback fill for grid buttons that have no background of their own; the un-held hold button,
 * the cards and the toast use it too.
 */
private val DefaultButtonBackground = mainPageButtonColor
private val GroupSpacing = 4.dp
private val GroupTitleSpacing = 2.dp
private val GroupTitleFontSize = 8.sp
/**
 * HideBadgeSize also drives LeftPanelBadgeOverhang, so changing it moves the panel's top and end
 * padding as well as the badge.
 */
private val HideBadgeSize = 28.dp
private val HideBadgeIconSize = 12.dp

/**
 * The horizontal overhang of the hide badge past the panel's trailing edge: half the badge size.
 */
val LeftPanelBadgeOverhang = HideBadgeSize / 2f

/** Hold height factor: 90 %. */
private const val HoldHeightFactor = 0.9f

/** Number of button columns in the panel. */
private const val PanelColumns = 2

/** How long a quick-info toast is shown. */
private const val QuickInfoToastDurationMillis = 2500L

/**
 * Caps the width of both explainer cards, the Intelligent Flight one and the quick-info one.
 */
private val ExplainerPopupMaxWidth = 240.dp

/** Narrower than the explainer popup. */
private val ToastPopupMaxWidth = 208.dp

/**
 * The quick-info buttons, in render order.
 */
private val QuickInfoButtons = listOf(
    QuickInfoButtonSpec(
        id = "AI",
        icon = R.drawable.ic_info,
        titleRes = R.string.explainer_ai_title,
        descriptionRes = R.string.explainer_ai_description,
        activatedToastTextRes = R.string.explainer_ai_toast,
    ),
    QuickInfoButtonSpec(
        id = "STREET_VIEW",
        icon = R.drawable.ic_streetview,
        titleRes = R.string.explainer_street_view_title,
        descriptionRes = R.string.explainer_street_view_description,
        activatedToastTextRes = R.string.explainer_street_view_toast,
    ),
    QuickInfoButtonSpec(
        id = "DRAW_RECT",
        icon = R.drawable.ic_draw_rect_spotlight_v2,
        titleRes = R.string.explainer_draw_rect_title,
        descriptionRes = R.string.explainer_draw_rect_description,
        activatedToastTextRes = R.string.explainer_draw_rect_toast,
    ),
    QuickInfoButtonSpec(
        id = "PIN_AIRCRAFT",
        icon = R.drawable.ic_pin_drone_position,
        titleRes = R.string.explainer_pin_aircraft_title,
        descriptionRes = R.string.explainer_pin_aircraft_description,
        activatedToastTextRes = R.string.explainer_pin_aircraft_toast,
    ),
    QuickInfoButtonSpec(
        id = "PIN_LRF",
        icon = R.drawable.ic_pin_laser_rangefinder,
        titleRes = R.string.explainer_pin_lrf_title,
        descriptionRes = R.string.explainer_pin_lrf_description,
        activatedToastTextRes = R.string.explainer_pin_lrf_toast,
    ),
)

/**
 * Button id to the toast string shown instead of the button's real action while that action is
 * unavailable.
 */
private val DisabledTapToasts = mapOf(
    "CONDUCTOR_TRACKER" to R.string.conductor_not_flying,
)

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
    // hidden is read from the state and not held here; the panel can only ask for a change through
    // onHiddenChange.
    val hidden = state.hidden
    // Both popup states are held as MutableState objects so AutoflyLeftPanelContent can write the
    // same values that this function reads for its popups; the delegated vars below are views onto
    // those objects.
    val infoCardButtonIdState = remember { mutableStateOf<String?>(null) }
    val toastMessageResState = remember { mutableStateOf<Int?>(null) }
    var infoCardButtonId by infoCardButtonIdState
    var toastMessageRes by toastMessageResState

    // Keyed on the flag's value, this runs only when closeInfoPopup changes, so it clears once on
    // a turn to true; a card opened later while the flag stays true remains open until the flag
    // goes false and back to true.
    LaunchedEffect(closeInfoPopup) {
        if (closeInfoPopup) {
            infoCardButtonId = null
            toastMessageRes = null
        }
    }

    // A shown toast dismisses itself after a short delay.
    LaunchedEffect(toastMessageRes) {
        // The effect restarts whenever toastMessageRes changes, cancelling a running delay, so a
        // new toast gets the full 2500 ms; setting the same resource again leaves the state value
        // unchanged and does not restart the timer.
        if (toastMessageRes != null) {
            delay(QuickInfoToastDurationMillis)
            toastMessageRes = null
        }
    }

    // These effects sit above the early return for the hidden case, so they stay active while the
    // panel is collapsed; hiding drops any open card or toast so none reappears when the panel is
    // shown again.
    LaunchedEffect(hidden) {
        if (hidden) {
            infoCardButtonId = null
            toastMessageRes = null
        }
    }

    // Collapsed form: only the show button at the given size is drawn, tinted green when
    // state.anyButtonActive is true; neither the panel nor its popups are composed.
    if (hidden) {
        Box(modifier = modifier.wrapContentWidth(), contentAlignment = Alignment.TopStart) {
            ShowPanelButton(active = state.anyButtonActive, size = buttonSize, onClick = { onHiddenChange(false) })
        }
        return
    }

    // Two button columns with one gap between them, plus padding on both sides.
    val panelWidth = buttonSize * PanelColumns + ButtonSpacing * 1 + PanelPadding * 2

    // The Row places the panel box first and the popup anchor box right after it, so popups open
    // beside the panel's outer edge; with the default 36 dp buttons, panelWidth is 36*2 + 4 + 6*2
    // = 88 dp.
    Row(
        modifier = modifier.wrapContentWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Box {
            // The padding is applied before the width, so the box measures 88 + 14 = 102 dp wide;
            // the 28 dp badge aligned to its top end then sits half over the panel and half past
            // it.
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
                // Both MutableState objects are handed down so that button handlers can open a
                // card or a toast directly.
                AutoflyLeftPanelContent(
                    state = state,
                    buttonSize = buttonSize,
                    onHoldButtonClick = onHoldClick,
                    onButtonClick = onButtonClick,
                    onExplainerOpened = onExplainerOpened,
                    infoCardButtonIdState = infoCardButtonIdState,
                    quickInfoToastState = toastMessageResState,
                )
            }

            HidePanelBadge(onClick = { onHiddenChange(true) }, modifier = Modifier.align(Alignment.TopEnd))
        }

        // Anchor for all popups; each one is placed at its top start, shifted 4 dp to the right,
        // with the shift converted to pixels because IntOffset needs whole pixels.
        Box(modifier = Modifier.align(Alignment.Top)) {
            val density = LocalDensity.current
            val headerOffset = with(density) {
                IntOffset(4.dp.roundToPx(), 0)
            }
            // The open card's button is found by id across every group; the first match wins, so a
            // duplicate id resolves to the earlier group, and an id no longer in the state gives
            // null and no card.
            val activeButton = infoCardButtonId?.let { buttonId ->
                state.groups.flatMap { it.buttons }.firstOrNull { it.id == buttonId }
            }
            val intelligentFlightArgs = activeButton?.intelligentFlightParam

            // An Intelligent Flight payload takes priority over a quick-info spec for the same
            // button; a button with neither shows no card even though its id stays stored.
            when {
                intelligentFlightArgs != null -> {
                    // A focusable popup receives back presses and taps outside it, both of which
                    // reach onDismissRequest and clear the open card.
                    Popup(
                        alignment = Alignment.TopStart,
                        offset = headerOffset,
                        onDismissRequest = { infoCardButtonId = null },
                        properties = PopupProperties(focusable = true),
                    ) {
                        // The three flags come from whether LOCATION, INDEX and RECT appear in the
                        // button's target types.
                        IntelligentFlightInfoCard(
                            mode = intelligentFlightArgs.missionType,
                            targetPinAvailable = intelligentFlightArgs.targetTypes.contains(AutoflyTargetType.LOCATION),
                            targetIndexAvailable = intelligentFlightArgs.targetTypes.contains(AutoflyTargetType.INDEX),
                            targetRectAvailable = intelligentFlightArgs.targetTypes.contains(AutoflyTargetType.RECT),
                        )
                    }
                }
                // id is a non-null String, so this branch is taken whenever a button was found.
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

            // Copied into a local so the smart cast to Int holds for stringResource; unlike the
            // cards, this popup keeps the default PopupProperties.
            val toastRes = toastMessageRes
            if (toastRes != null) {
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

/**
 * Lays out the optional hold button above a vertically scrolling column of groups, and turns the
 * shared popup states into the two callbacks that every group receives.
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
    // Writes through these delegates land in the MutableState objects owned by AutoflyLeftPanel,
    // which recomposes its popups from them.
    var infoCardButtonId by infoCardButtonIdState
    var quickInfoToast by quickInfoToastState

    // The hold button sits outside the scrolled column, so it stays in place while the groups
    // scroll; its height is 90 % of the button size, 32.4 dp for 36 dp.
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
                buttonSize * HoldHeightFactor,
                onHoldButtonClick,
                Modifier.fillMaxWidth(),
            )
        }
        // Scrollable Groups
        val groupScrollState = rememberScrollState()
        // verticalScroll lets the groups column grow past the panel's visible height and scroll;
        // the scroll position is remembered across recompositions.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(groupScrollState),
            verticalArrangement = Arrangement.spacedBy(GroupSpacing),
        ) {
            // Each group receives the open card's id as read in this composition, so opening or
            // closing a card recomposes the groups with the new highlight.
            state.groups.forEach { group ->
                val currentInfoCardButtonId = infoCardButtonId
                GroupSection(
                    group = group,
                    columns = PanelColumns,
                    buttonSize = buttonSize,
                    onButtonClick = onButtonClick,
                    onExplainerOpened = onExplainerOpened,
                    infoCardButtonId = currentInfoCardButtonId,
                    onInfoCardButtonIdChange = { newId ->
                        infoCardButtonId = newId
                        // The info card and the quick-info toast are exclusive
                        if (newId != null) {
                            // Passing null only closes the card and leaves any toast as it is.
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
 * Stacks a group's title over its button grid and forwards every callback unchanged; the title
 * allows up to two lines of 8 sp with the line height equal to the font size.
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
        // Arguments are matched to ButtonGrid's parameters by position, so reordering those
        // parameters changes which callback lands where.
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
        // chunked splits the buttons into rows of `columns` each; five buttons in two columns give
        // rows of 2, 2 and 1.
        buttons.chunked(columns).forEach { rowButtons ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(ButtonSpacing),
                verticalAlignment = Alignment.Top
            ) {
                // Each cell's look and handlers are worked out from the button, its optional
                // Intelligent Flight payload and its quick-info spec found by id.
                rowButtons.forEach { button ->
                    // Intelligent flight parameters attached to this button, if any
                    val intelligentFlightParam = button.intelligentFlightParam
                    // Quick-info spec for this button, if any
                    val quickInfoSpec = quickInfoSpecFor(button.id)
                    // A button with an explainer renders yellow while its card is open.
                    val isCardOpen = infoCardButtonId == button.id
                    val hasExplainer = intelligentFlightParam != null || quickInfoSpec != null
                    // Only the displayed copy is tinted yellow; the handlers below still read the
                    // original button, so a green tint keeps suppressing the toast while the card
                    // is open.
                    val displayButton = if (isCardOpen && hasExplainer) {
                        button.copy(tint = yellow)
                    } else {
                        button
                    }
                    // The click lambda is remembered against everything it captures, so it is
                    // rebuilt only when the button or a callback changes; the open card id is not
                    // captured and does not cause a rebuild.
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
                            // Enabled tap: the id always goes to onButtonClick first, and then a
                            // quick-info button not tinted autoflyGreen raises its activation
                            // toast. For example, AI in the preview data is green, so tapping it
                            // reports the id with no toast.
                            if (button.enabled) {
                                // A quick-info button only toasts when its tint is not green.
                                val showToast = quickInfoSpec != null && button.tint != autoflyGreen
                                onButtonClick(button.id)
                                // The !! cannot throw here, because showToast is true only when
                                // quickInfoSpec is non-null.
                                if (showToast) onQuickInfoToast(quickInfoSpec!!.activatedToastTextRes)
                            } else {
                                // Disabled tap: a listed toast wins over the explainer card, a
                                // disabled button with neither does nothing, and onButtonClick is
                                // never called on this path.
                                val disabledTapToast = DisabledTapToasts[button.id]
                                if (disabledTapToast != null) {
                                    // Explicit tap message; also reports the disabled_tap trigger.
                                    onExplainerOpened(button.id, "disabled_tap")
                                    // onQuickInfoToast also clears any open card before setting
                                    // the toast.
                                    onQuickInfoToast(disabledTapToast)
                                } else if (intelligentFlightParam != null || quickInfoSpec != null) {
                                    // Disabled-tap trigger: opens the explainer card.
                                    onExplainerOpened(button.id, "disabled_tap")
                                    // Storing the id also clears any toast, and AutoflyLeftPanel
                                    // then shows the card for this button.
                                    onInfoCardButtonIdChange(button.id)
                                }
                            }
                        }
                    }
                    // Buttons with a card payload need the long-press handler: tap = activate/toast, hold = card.
                    val onLongPress = if (intelligentFlightParam != null || quickInfoSpec != null) {
                        // This path sends long_press as the explainer code, against disabled_tap
                        // on the tap paths, so the caller can tell the two triggers apart.
                        remember(button, onExplainerOpened, onInfoCardButtonIdChange) {
                            {
                                onExplainerOpened(button.id, "long_press")
                                onInfoCardButtonIdChange(button.id)
                            }
                        }
                    } else {
                        // A null handler gives combinedClickable no long-press action, so plain
                        // buttons respond to taps only.
                        null
                    }
                    GridButton(
                        button = displayButton,
                        size = buttonSize,
                        onClick = onClick,
                        onLongClick = onLongPress
                    )
                }
                // Fill empty cells with spacers to maintain grid structure
                repeat(columns - rowButtons.size) {
                    // Spacers pad a short last row to the full column count so every row has the
                    // same width; in two columns, a one-button row gets one spacer.
                    Spacer(modifier = Modifier.size(buttonSize))
                }
            }
        }
    }
}

// A grid cell that draws a button's label or icon, an optional badge,
// and its background and click handling.
@Composable
private fun GridButton(
    button: LeftPanelButton,
    size: Dp,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // A null background or tint falls back to the panel defaults.
    val backgroundColor = button.background ?: DefaultButtonBackground
    val contentTint = button.tint ?: White
    // Disabled buttons are drawn semi-transparent
    val enabledAlpha = if (button.enabled) 1f else 0.4f

    // Disabled buttons scale the background's own alpha, so an opaque fill drops to 0.4 and a 0.5
    // fill to 0.2, while the content colours below have their alpha set to 0.4 outright. The click
    // handlers stay attached when disabled, which is what lets the grid act on disabled taps.
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(4.dp))
            .background(backgroundColor.copy(alpha = backgroundColor.alpha * enabledAlpha))
            .combinedClickable(
                onClick = onClick,
                onLongClick = onLongClick,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(4.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // label is null when labelRes is null, and in that case the icon also gets no content
            // description.
            val label = button.labelRes?.let { stringResource(it) }
            val iconRes = button.icon
            // With an icon, the icon takes whatever height the optional label leaves through
            // weight(1f), and the label auto-sizes between 4 and 8 sp on one clipped line.
            if (iconRes != null) {
                Icon(
                    painter = painterResource(iconRes),
                    contentDescription = label,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 2.dp),
                    tint = contentTint.copy(alpha = enabledAlpha),
                )
                if (label != null) {
                    Text(
                        text = label,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 2.dp),
                        color = contentTint.copy(alpha = enabledAlpha),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                        autoSize = TextAutoSize.StepBased(
                            minFontSize = 4.sp,
                            maxFontSize = 8.sp,
                        ),
                        overflow = TextOverflow.Clip,
                        maxLines = 1,
                    )
                }
            } else {
                // Without an icon, the label is drawn alone and larger, auto-sized between 6 and
                // 10 sp; a null label becomes an empty string, so the cell stays blank.
                Text(
                    text = label.orEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    color = contentTint.copy(alpha = enabledAlpha),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    autoSize = TextAutoSize.StepBased(
                        minFontSize = 6.sp,
                        maxFontSize = 10.sp,
                    ),
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                )
            }
        }
        // The badge is drawn after the content, so it sits on top in the top end corner;
        // Color.Unspecified keeps the drawable's own colours.
        val badge = button.badge
        if (badge != null) {
            Icon(
                painter = painterResource(badge),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(2.dp)
                    .size(12.dp),
                tint = Color.Unspecified,
            )
        }
    }
}

/**
 * Switches its look on state.isHoldOn: when held it shows a play icon, the resume label and an
 * autoflyGreen fill, and otherwise a pause icon, the hold label and the default fill. It only
 * forwards the tap; flipping isHoldOn is up to whoever owns the state.
 */
@Composable
private fun HoldButton(
    state: HoldButtonState,
    height: Dp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val iconRes = if (state.isHoldOn) R.drawable.ic_play_arrow_24dp else R.drawable.ic_pause_24px
    val label = stringResource(if (state.isHoldOn) R.string.resume else R.string.hold)
    val bgColor = if (state.isHoldOn) AutoflyGreen else DefaultButtonBackground

    Box(
        modifier = modifier
            .height(height)
            .clip(RoundedCornerShape(4.dp))
            .background(bgColor)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // For the 32.4 dp hold height, the icon comes out at about 14.6 dp.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = label,
                // Icon scales with the button height
                modifier = Modifier.size(height * 0.45f),
                tint = White,
            )
            AppLabel(
                text = label,
                color = White,
                fontWeight = FontWeight.Medium,
                fontSize = 10.sp,
                maxLines = 1,
            )
        }
    }
}

/**
 * Draws the 28 dp round badge that asks to hide the panel; AutoflyLeftPanel aligns it to its box's
 * top end so that half of it overhangs the panel.
 */
@Composable
private fun HidePanelBadge(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .size(HideBadgeSize)
            .clip(CircleShape)
            .background(AutoflyGray2)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_keyboard_double_arrow_left),
            contentDescription = stringResource(R.string.left_panel_hide),
            modifier = Modifier.size(HideBadgeIconSize),
            tint = White,
        )
    }
}

// Draws the clipped, clickable button that reveals the left panel.
@Composable
private fun ShowPanelButton(size: Dp, active: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The icon takes 55 % of the button size, about 19.8 dp at 36 dp, and turns green when any
    // panel button is active.
    Box(
        modifier
            .size(size)
            .clip(MaterialTheme.shapes.small)
            .background(autoflyGray2)
            .clickable { onClick() },
        Alignment.Center,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_keyboard_double_arrow_right),
            contentDescription = stringResource(R.string.left_panel_show),
            modifier = Modifier.size(size * 0.55f),
            tint = if (active) autoflyGreen else white,
        )
    }
}

/**
 * Explains one Intelligent Flight mode with a header naming the mode, a prompt to pick a target,
 * one sample row per available target kind, and a note for the mode. The defaults let it compose
 * with no arguments, while the panel passes the mode and the three flags from the button's target
 * types.
 */
@Composable
private fun IntelligentFlightInfoCard(
    modifier: Modifier = Modifier,
    mode: AutoflyMissionType = AutoflyMissionType.POI,
    targetPinAvailable: Boolean = true,
    targetIndexAvailable: Boolean = true,
    targetRectAvailable: Boolean = true,
) {
    // The card scrolls vertically inside its popup when its content is taller than the space it is
    // given.
    val scrollState = rememberScrollState()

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
        // SMART_TRACK, and any other mode not listed, gets the generic label.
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
            Icon(
                painter = painterResource(R.drawable.ic_info),
                contentDescription = typeLabel,
                modifier = Modifier.size(24.dp).padding(4.dp),
                tint = White,
            )
            AppLabel(
                typeLabel,
                style = MaterialTheme.typography.labelMedium,
                color = White,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
        }
        // The prompt formats the mode name into its string, and the closing note below does the
        // same.
        AppLabel(
            stringResource(R.string.intelligent_flight_select_target, typeLabel),
            style = MaterialTheme.typography.labelSmall,
            color = White,
            fontWeight = FontWeight.Normal,
        )

        // Target rows, each shown only when that kind of target is available.
        if (targetPinAvailable) {
            // The aircraft, LRF and map rows all depend on targetPinAvailable, that is, on
            // LOCATION being among the button's target types.
            Row(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The sample buttons in these rows reuse GridButton for its look only; their click
                // handlers do nothing.
                GridButton(
                    button = LeftPanelButton(
                        "POI",
                        R.drawable.ic_pin_drone_position,
                        labelRes = R.string.left_panel_button_pin_aircraft,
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
                        labelRes = R.string.left_panel_button_pin_lrf,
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
        // Shown for INDEX targets; this sample button has no icon, so GridButton draws its AI
        // label alone at the larger text size.
        if (targetIndexAvailable) {
            Row(
                    modifier = Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
            ) {
                GridButton(
                    button = LeftPanelButton("index", null, labelRes = R.string.left_panel_button_ai, tint = White),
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
        // Shown for RECT targets.
        if (targetRectAvailable) {
            Row(
                    modifier = Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
            ) {
                GridButton(
                    button = LeftPanelButton("rect", R.drawable.ic_draw_rect_spotlight_v2, labelRes = R.string.left_panel_button_draw_rect, tint = White),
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
            // This when is used as an expression with no else, so it must name every mode; adding
            // a mode needs a branch here as well as a note string.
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

// Two small card composables for the left panel: an info card with an icon,
// a title and a description, and a toast card with a short text.

@Composable
private fun InfoCard(
    icon: Int,
    title: String,
    description: String,
    modifier: Modifier = Modifier,
) {
    // Fixed layout: an icon and a one-line title in a header row, then the description below,
    // capped at the explainer width; unlike the Intelligent Flight card, it does not scroll.
    Column(
        modifier = modifier
            .widthIn(max = ExplainerPopupMaxWidth)
            .clip(RoundedCornerShape(4.dp))
            .background(DefaultButtonBackground)
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(icon),
                contentDescription = title,
                modifier = Modifier
                    .size(24.dp)
                    .padding(4.dp),
                tint = white,
            )
            AppLabel(
                text = title,
                style = MaterialTheme.typography.labelMedium,
                color = white,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
        }
        AppLabel(
            modifier = Modifier.padding(top = 4.dp),
            text = description,
            style = MaterialTheme.typography.labelSmall,
            color = white,
            fontWeight = FontWeight.Normal,
        )
    }
}

/**
 * Draws the toast text on the default button fill, capped at 208 dp wide; how long it shows is
 * decided by the panel's toast effect, not here.
 */
@Composable
private fun ToastCard(
    text: String,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .widthIn(max = ToastPopupMaxWidth)
            .clip(RoundedCornerShape(4.dp))
            .background(DefaultButtonBackground)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        AppLabel(
            text = text,
            style = MaterialTheme.typography.labelSmall,
            color = white,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Builds the five button groups in display order; each group lists its buttons in the order given.
 * Ids are plain strings, so a renamed id must match wherever the id is compared. A null icon
 * means the button supplies no drawable, and tint and enabled fall back to their defaults
 * where left out.
 */
private fun allButtonGroups(): List<LeftPanelButtonGroup> =
    listOf(
        LeftPanelButtonGroup(
            titleRes = R.string.left_panel_group_ai_ar,
            buttons = listOf(
                LeftPanelButton(
                    id = "AI",
                    icon = null,
                    labelRes = R.string.left_panel_button_ai,
                    tint = autoflyGreen,
                    enabled = true,
                ),
                LeftPanelButton(
                    id = "STREET_VIEW",
                    icon = R.drawable.ic_streetview,
                    labelRes = R.string.left_panel_button_street_view,
                ),
            ),
        ),
        LeftPanelButtonGroup(
            titleRes = R.string.left_panel_group_pins,
            buttons = listOf(
                LeftPanelButton(
                    id = "PIN_AIRCRAFT",
                    icon = R.drawable.ic_pin_drone_position,
                    labelRes = R.string.left_panel_button_pin_aircraft,
                ),
                LeftPanelButton(
                    id = "PIN_LRF",
                    icon = R.drawable.ic_pin_laser_rangefinder,
                    labelRes = R.string.left_panel_button_pin_lrf,
                ),
                LeftPanelButton(
                    id = "DRAW_RECT",
                    icon = R.drawable.ic_draw_rect_spotlight_v2,
                    labelRes = R.string.left_panel_button_draw_rect,
                ),
            ),
        ),
        LeftPanelButtonGroup(
            titleRes = R.string.left_panel_group_intelligent_flight,
            buttons = listOf(
                LeftPanelButton(id = "POI", icon = null, labelRes = R.string.left_panel_button_poi),
                LeftPanelButton(
                    id = "SPOTLIGHT",
                    icon = null,
                    labelRes = R.string.left_panel_button_spotlight,
                    tint = autoflyGreen,
                ),
                LeftPanelButton(
                    id = "FLY_TO",
                    icon = null,
                    labelRes = R.string.left_panel_button_fly_to,
                ),
            ),
        ),
        LeftPanelButtonGroup(
            titleRes = R.string.left_panel_group_payloads,
            buttons = listOf(
                LeftPanelButton(
                    id = "MEGAPHONE",
                    icon = R.drawable.ic_megaphone,
                    labelRes = R.string.left_panel_button_megaphone,
                    tint = autoflyGreen,
                ),
            ),
        ),
        LeftPanelButtonGroup(
            titleRes = R.string.left_panel_group_others,
            buttons = listOf(
                LeftPanelButton(
                    id = "FULLSCREEN",
                    icon = R.drawable.ic_fullscreen_exit_white_24dp,
                    labelRes = R.string.left_panel_button_fullscreen,
                ),
                LeftPanelButton(
                    id = "CUSTOM_COMMENT",
                    icon = R.drawable.ic_add_comment,
                    labelRes = R.string.left_panel_button_custom_comment,
                ),
                LeftPanelButton(
                    id = "RESUME_TASK",
                    icon = R.drawable.ic_restart_alt_white_24dp,
                    labelRes = R.string.left_panel_button_resume_task,
                ),
            ),
        ),
    )

@Keep
@Preview(name = "All Buttons", showBackground = false, widthDp = 72, heightDp = 768)
@Composable
private fun AutoflyLeftPanelPreview_AllButtons() {
    AppTheme {
        // This preview has no hold button, so the groups start at the top of the panel; its
        // buttons carry no Intelligent Flight payloads, so only the quick-info ids get long-press
        // cards.
        AutoflyLeftPanel(
            state = AutoflyLeftPanelState(groups = allButtonGroups()),
        )
    }
}

@Keep
@Preview(name = "All Buttons — Hold On (In flight)", showBackground = false, widthDp = 72, heightDp = 768)
@Composable
private fun AutoflyLeftPanelPreview_AllButtons_HoldOn() {
    AppTheme {
        // Same groups with the hold button held, which draws the play icon, the resume label and
        // the green fill.
        AutoflyLeftPanel(
            state = AutoflyLeftPanelState(holdButton = HoldButtonState(isHoldOn = true), groups = allButtonGroups()),
        )
    }
}

@Keep
@Preview(name = "Hidden", showBackground = false, widthDp = 72, heightDp = 768)
@Composable
private fun AutoflyLeftPanelPreview_Hidden() {
    AppTheme {
        // hidden is true, so the panel returns early and draws only the show button.
        AutoflyLeftPanel(
            state = AutoflyLeftPanelState(hidden = true),
        )
    }
}
