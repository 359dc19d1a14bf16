/*
 * Builds two themed dropdown menus for choosing one option: a flat list of strings addressed by
 * index, and a grouped list of rows (headers, selectable items, separators) addressed by id. Both
 * take their surface and onSurface colors from either the dark or the light color scheme, mark the
 * chosen entry with selectedColor and an optional check icon, and call the selection callback
 * before the dismiss callback. The flat menu keeps its own remembered selection, seeded from
 * initValuePosition. The grouped menu holds no state and depends on the caller passing back
 * selectedItemId. Two previews wire each menu to a toggle button that uses local state.
 */
package com.dorsalix.icarus.ui_common_compose.common

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.darkColorScheme
import com.dorsalix.icarus.ui_common_compose.theme.lightColorScheme

/**
 * Reports a choice as an index into values, or null when the menu is dismissed without a choice.
 * The default initValuePosition of -1 matches no index, so nothing starts highlighted.
 */
@Composable
fun SingleSelectPopup(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    values: List<String>,
    disabledValues: List<String> = emptyList(),
    initValuePosition: Int = -1,
    isDarkStyle: Boolean = true,
    withIcon: Boolean = false,
    @DrawableRes iconRes: Int = com.dorsalix.icarus.ui_common_compose.R.drawable.ic_done_24px,
    selectedColor: Color = autoflyGreen,
    selectedCallback: (Int?) -> Unit,
) {
    // Keyed on initValuePosition, so local clicks survive recomposition, but a new position from
    // the caller reseeds the state. Example: the caller passes 2 and the user taps 0, so the state
    // becomes 0; if the caller then passes 0, the key changes from 2 to 0 and the state is rebuilt
    // as 0.
    val selectedIndex = remember(initValuePosition) { mutableStateOf(initValuePosition) }
    val backgroundColor =
        if (isDarkStyle) darkColorScheme.surface else lightColorScheme.surface
    val textColor = if (isDarkStyle) darkColorScheme.onSurface else lightColorScheme.onSurface
    // An outside tap or back press first reports null, then closes, so callers can tell a cancel
    // apart from a pick.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = {
            selectedCallback(null)
            onDismissRequest()
        },
        modifier = Modifier.background(backgroundColor, RoundedCornerShape(12.dp)),
    ) {
        // Disabled entries are matched by string value, not by position, so every entry that
        // repeats a disabled string is disabled too. Selection, by contrast, is matched by index.
        values.forEachIndexed { index, key ->
            val isDisabled = key in disabledValues
            val isSelected = index == selectedIndex.value
            // The selected row also gets an 8% alpha wash of selectedColor behind it, in addition
            // to the colored text and the optional icon.
            DropdownMenuItem(
                text = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (withIcon && isSelected) {
                            Icon(
                                painter = painterResource(id = iconRes),
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = selectedColor
                            )
                            Spacer(modifier = Modifier.size(8.dp))
                        }
                        Text(
                            text = key,
                            color = when {
                                // Disabled is checked before selected, so an initValuePosition
                                // that points at a disabled entry shows it gray rather than
                                // highlighted.
                                isDisabled -> Color.Gray
                                isSelected -> selectedColor
                                else -> textColor
                            },
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                },
                onClick = {
                    if (!isDisabled) {
                        // The local state is updated before the callbacks, so the highlight is
                        // already correct if the menu stays open. The index is reported before
                        // dismissal, and taps on disabled entries do nothing because of both this
                        // guard and enabled = false.
                        selectedIndex.value = index
                        selectedCallback(index)
                        onDismissRequest()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isSelected) selectedColor.copy(alpha = 0.08f) else Color.Transparent),
                enabled = !isDisabled
            )
        }
    }
}

/**
 * Selection is compared by item id, so a null selectedItemId highlights nothing and duplicate ids
 * would highlight every match. Because no state is kept here, the highlight moves only when the
 * caller updates selectedItemId. Header and separator rows cannot be chosen.
 */
@Composable
fun GroupedSingleSelectPopup(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    rows: List<PopupRow>,
    selectedItemId: String?,
    isDarkStyle: Boolean = true,
    withIcon: Boolean = true,
    @DrawableRes iconRes: Int = com.dorsalix.icarus.ui_common_compose.R.drawable.ic_done_24px,
    selectedColor: Color = autoflyGreen,
    itemVerticalPadding: Dp = 16.dp,
    onItemSelected: (String) -> Unit,
) {
    // Colors come straight from the fixed scheme objects rather than the current MaterialTheme, so
    // isDarkStyle alone decides the palette.
    val backgroundColor = if (isDarkStyle) darkColorScheme.surface else lightColorScheme.surface
    val textColor = if (isDarkStyle) darkColorScheme.onSurface else lightColorScheme.onSurface
    // Secondary text color for headers, slightly transparent onSurface
    val headerTextColor = textColor.copy(alpha = if (isDarkStyle) 0.8f else 0.75f)
    // Separators use 60% of the text color's alpha, which is fainter than headers at 75–80%.
    val separatorColor = textColor.copy(alpha = 0.6f)

    // Unlike SingleSelectPopup, dismissal here only calls onDismissRequest, and no empty selection
    // is reported.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = Modifier.background(backgroundColor, RoundedCornerShape(8.dp)),
    ) {
        rows.forEach { row ->
            when (row) {
                is PopupRow.Header -> {
                    // Headers are plain labels with no click handling. They share
                    // itemVerticalPadding with items so the rows line up, are capped at 250dp, and
                    // cut to one line with an ellipsis.
                    AppLabel(
                        modifier = Modifier
                            .widthIn(max = 250.dp)
                            .padding(horizontal = 16.dp, vertical = itemVerticalPadding),
                        text = row.title,
                        style = MaterialTheme.typography.bodyMedium,
                        color = headerTextColor,
                        fontSize = MaterialTheme.typography.bodyMedium.fontSize,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }

                is PopupRow.Item -> {
                    val isSelected = row.id == selectedItemId
                    // contentPadding is overridden so items use the same itemVerticalPadding as
                    // headers. The check icon here is 24dp, compared with 18dp in the flat menu.
                    DropdownMenuItem(
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                if (withIcon && isSelected) {
                                    Icon(
                                        painter = painterResource(id = iconRes),
                                        contentDescription = null,
                                        modifier = Modifier.size(24.dp),
                                        tint = selectedColor
                                    )
                                    Spacer(modifier = Modifier.size(8.dp))
                                }
                                // Item titles use a fixed 18sp medium weight instead of a
                                // typography style, and share the 250dp cap with headers.
                                AppLabel(
                                    modifier = Modifier
                                        .widthIn(max = 250.dp),
                                    text = row.title,
                                    color = if (isSelected) selectedColor else textColor,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Medium,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                        },
                        onClick = {
                            onItemSelected(row.id)
                            onDismissRequest()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(
                            horizontal = 16.dp,
                            vertical = itemVerticalPadding
                        )
                    )
                }

                // Separator is matched by equality rather than an is-check, as a single object.
                // widthIn(min = 250.dp) keeps the divider at least as wide as the label cap.
                PopupRow.Separator -> {
                    HorizontalDivider(
                        modifier = Modifier
                            .widthIn(min = 250.dp)
                            .padding(horizontal = 8.dp),
                        thickness = 1.dp,
                        color = separatorColor
                    )
                }
            }
        }
    }
}

/**
 * Shows SingleSelectPopup in the light style, with one disabled entry and the check icon turned
 * on.
 */
@Preview
@Composable
fun SingleSelectPopupPreview() {
    val itemTexts = listOf("Option 1", "Option 2", "Option 3", "Disabled Option", "Option 4")
    val disabledTexts = listOf("Disabled Option")
    val expanded = remember { mutableStateOf(false) }
    // Starts at -1, so no entry is highlighted until the first pick.
    val selectedIndex = remember { mutableStateOf(-1) }

    val buttonBounds = remember { mutableStateOf<Rect?>(null) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .wrapContentSize(Alignment.TopStart)
    ) {
        // Each tap flips expanded, so the same button both opens and closes the menu.
        Button(onClick = { expanded.value = !expanded.value },
            modifier = Modifier.onGloballyPositioned { coordinates ->
                val pos = coordinates.positionInWindow()
                val size = coordinates.size
                // The bounds are in window coordinates: a button at (10, 20) measuring 100×40
                // gives Rect(10, 20, 110, 60).
                buttonBounds.value = Rect(
                    pos.x, pos.y,
                    pos.x + size.width,
                    pos.y + size.height
                )
            },
            content = {
                Text("Toggle Popup")
            })

        // selectedIndex is passed back as initValuePosition, so each pick changes the remember key
        // inside the menu and reseeds its state from the caller.
        SingleSelectPopup(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            values = itemTexts,
            disabledValues = disabledTexts,
            initValuePosition = selectedIndex.value,
            isDarkStyle = false,
            withIcon = true
        ) { selectedPos ->
            if (selectedPos != null) {
                // A null from dismissal leaves the previous choice in place.
                selectedIndex.value = selectedPos
            }
            // Both this callback and onDismissRequest set expanded to false; the second write
            // stores the same value.
            expanded.value = false
        }
    }
}

/**
 * Shows GroupedSingleSelectPopup in the light style, with two headed groups divided by a
 * separator.
 */
@Preview
@Composable
fun GroupedSingleSelectPopupPreview() {
    val items = listOf<PopupRow>(
        PopupRow.Header("group1", "Group 1"),
        PopupRow.Item("item1", "Item 1"),
        PopupRow.Item("item2", "Item 2"),
        PopupRow.Separator,
        PopupRow.Header("group2", "Group 2"),
        PopupRow.Item("item3", "Item 3"),
        PopupRow.Item("item4", "Item 4"),
    )
    val expanded = remember { mutableStateOf(false) }
    // Null matches no item id, so the menu opens with nothing highlighted.
    val selectedItemId = remember { mutableStateOf<String?>(null) }

    val buttonBounds = remember { mutableStateOf<Rect?>(null) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .wrapContentSize(Alignment.TopStart)
    ) {
        Button(onClick = { expanded.value = !expanded.value },
            modifier = Modifier.onGloballyPositioned { coordinates ->
                val pos = coordinates.positionInWindow()
                val size = coordinates.size
                buttonBounds.value = Rect(
                    pos.x, pos.y,
                    pos.x + size.width,
                    pos.y + size.height
                )
            },
            content = {
                Text("Toggle Popup")
            })

        // onItemSelected writes the id back into selectedItemId. Since the grouped menu keeps no
        // selection of its own, this is the only way its highlight moves.
        GroupedSingleSelectPopup(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            rows = items,
            selectedItemId = selectedItemId.value,
            isDarkStyle = false,
            withIcon = true,
            onItemSelected = { itemId ->
                selectedItemId.value = itemId
                expanded.value = false
            }
        )
    }
}
