/*
 * Renders an incident ID entry made of one bordered box per incident-number digit, a fixed dash,
 * and a date-stamp group that stays read-only until an edit toggle is pressed. The composable
 * holds no text of its own. Each box reports typed, cleared or backspaced input to writeFrom,
 * handleBackspace or overwriteDate, which build a new string, hand it to the caller's change
 * callback and then move focus through per-box FocusRequesters. Remembered state tracks the active
 * incident box, the active date box and whether date editing is on, and this state drives border
 * widths. A Clear control above the row empties the number and refocuses the first box.
 */
package com.dorsalix.icarus.ui_screen_share.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_screen_share.R

/**
 * Width reserved for the edit toggle; a Spacer of the same width starts the row so the boxes stay
 * centred between equal side slots.
 */
private val EDIT_TOGGLE_SLOT = 28.dp

/** Default number of incident-number slots. */
internal const val DEFAULT_INCIDENT_NUMBER_LENGTH = 6

/** True when [incidentNumber] fills all slots. */
fun isIncidentNumberComplete(
    incidentNumber: String,
    numberLength: Int = DEFAULT_INCIDENT_NUMBER_LENGTH,
): Boolean = incidentNumber.length == numberLength

/**
 * Segmented incident-ID input: an incident number of [numberLength] bordered
 * boxes, a dash, then a date-stamp group that is read-only until edit is toggled.
 */
@Composable
fun SegmentedIncidentIdInput(
    incidentNumber: String,
    onIncidentNumberChange: (String) -> Unit,
    dateDigits: String,
    modifier: Modifier = Modifier,
    numberLength: Int = DEFAULT_INCIDENT_NUMBER_LENGTH,
    label: String? = null,
    onDateDigitsChange: (String) -> Unit = {},
) {
    // A zero or negative length would make requestFocus coerce into the empty range 0..-1, which
    // throws, so it is rejected here with an IllegalArgumentException.
    require(numberLength > 0) { "numberLength must be > 0, was $numberLength" }

    // Keyed on numberLength so a new length rebuilds one requester per box, while an unchanged
    // length keeps the same requesters across recompositions and focus requests still reach the
    // live boxes.
    val focusRequesters = remember(numberLength) { List(numberLength) { FocusRequester() } }
    // -1 means no incident box currently has focus.
    var activeIndex by remember { mutableStateOf(-1) }
    // Toggled only by EditDateToggle; when false every date digit renders as a DisabledDigitBox
    // that cannot take focus or input.
    var dateFocused by remember { mutableStateOf(false) }
    val dateDigitCount = dateDigits.length
    // Keyed on the date length; overwriteDate keeps that length, so editing a digit does not
    // recreate the requesters.
    val dateRequesters = remember(dateDigitCount) { List(dateDigitCount) { FocusRequester() } }
    // Same -1 convention as activeIndex, for the date boxes.
    var dateActiveIndex by remember { mutableStateOf(-1) }

    Column(modifier = modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // Label, horizontally centred, with the trailing Clear on the right edge — always laid
        // out and only hidden via alpha, so it does not shift the centered label when toggled.
        Box(modifier = Modifier.fillMaxWidth()) {
            // With no label the Box still lays out the Clear row, so the boxes below keep the same
            // vertical position.
            if (!label.isNullOrEmpty()) {
                AppLabel(
                    text = label,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.align(Alignment.Center),
                )
            }
            // Clear is shown and clickable only while at least one digit exists.
            val canClear = incidentNumber.isNotEmpty()
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .alpha(if (canClear) 1f else 0f)
                    .clip(RoundedCornerShape(6.dp))
                    .clickable(enabled = canClear) {
                        // Clearing goes through the caller's callback; the empty string appears
                        // only once the caller feeds it back as incidentNumber.
                        onIncidentNumberChange("")
                        // Focus returns to the first box so typing can restart immediately.
                        requestFocus(focusRequesters, numberLength, 0)
                    }
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_close_black_24dp),
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(14.dp),
                )
                Spacer(modifier = Modifier.width(4.dp))
                AppLabel(
                    text = stringResource(R.string.clear),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Medium,
                    fontSize = 12.sp,
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Incident-number boxes, the dash, then the date boxes and edit toggle; boxes share the width equally.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(BOX_SPACING),
        ) {
            // Balances the EditDateToggle slot on the right.
            Spacer(modifier = Modifier.width(EDIT_TOGGLE_SLOT))
            // Boxes past the end of incidentNumber get an empty char; for "1234" with six slots,
            // boxes 4 and 5 show blank.
            for (index in 0 until numberLength) {
                EditableDigitBox(
                    char = incidentNumber.getOrNull(index)?.toString().orEmpty(),
                    isFocused = activeIndex == index,
                    focusRequester = focusRequesters[index],
                    onFocused = { activeIndex = index },
                    onCharsTyped = { typed -> writeFrom(incidentNumber, numberLength, onIncidentNumberChange, focusRequesters, index, typed) },
                    onCleared = {
                        if (index < incidentNumber.length) {
                            // Drops this digit and every later one, so the number never has gaps;
                            // for "1234", clearing box 1 gives "1".
                            onIncidentNumberChange(incidentNumber.take(index))
                        }
                    },
                    onBackspaceWhenEmpty = { handleBackspace(incidentNumber, onIncidentNumberChange, focusRequesters, numberLength, index) },
                    modifier = Modifier.weight(1f).onFocusChanged { if (!it.hasFocus && activeIndex == index) activeIndex = -1 },
                )
            }

            // Static dash joining incident number to the date.
            Dash()

            // Date group is disabled by default (read-only stamp). Edit toggles it and reveals
            // the date digit boxes; each box overwrites and jumps to the next date slot.
            for (index in 0 until dateDigitCount) {
                // Each date character is passed as a one-character string to either box type.
                val digit = dateDigits[index].toString()
                // Edit mode picks the focusable EditableDateBox; otherwise the static
                // DisabledDigitBox is shown.
                if (dateFocused) {
                    // Backspace here only moves focus one slot left and leaves the digits
                    // unchanged; at index 0 the target -1 is coerced back to 0.
                    EditableDateBox(
                        char = digit,
                        isFocused = dateActiveIndex == index,
                        focusRequester = dateRequesters[index],
                        onFocused = { dateActiveIndex = index },
                        onDigitTyped = { digit -> overwriteDate(dateDigits, onDateDigitsChange, dateRequesters, dateDigitCount, index, digit) },
                        onBackspace = { requestDateFocus(dateRequesters, dateDigitCount, index - 1) },
                        modifier = Modifier.weight(1f).onFocusChanged { if (!it.hasFocus && dateActiveIndex == index) dateActiveIndex = -1 },
                    )
                } else {
                    DisabledDigitBox(char = digit, modifier = Modifier.weight(1f))
                }
            }
            // Flipping the mode does not change dateDigits; it only swaps which box type renders
            // them.
            EditDateToggle(enabled = dateFocused, onClick = { dateFocused = !dateFocused })
        }
    }
}

/**
 * Clamps the target into 0..count-1, so after filling the last of six boxes the target 6 becomes 5
 * and focus stays on the last box.
 */
private fun requestFocus(requesters: List<FocusRequester>, count: Int, index: Int) {
    requesters.getOrNull(index.coerceIn(0, count - 1))?.requestFocus()
}

/**
 * Same clamping as requestFocus, applied to the date requesters.
 */
private fun requestDateFocus(requesters: List<FocusRequester>, count: Int, index: Int) {
    requesters.getOrNull(index.coerceIn(0, count - 1))?.requestFocus()
}

/** Overwrite the date digit at [index] and move the cursor to the next date slot. */
private fun overwriteDate(
    dateDigits: String,
    onDateDigitsChange: (String) -> Unit,
    dateRequesters: List<FocusRequester>,
    dateDigitCount: Int,
    index: Int,
    digit: String,
) {
    // Keeps at most one digit; a letter or an empty edit yields nothing, so no change is sent and
    // focus does not move.
    val typed = digit.filter { it.isDigit() }.take(1)
    if (typed.isEmpty()) return
    // Replaces exactly one character and keeps the length; for "12345", index 2 and digit "7" give
    // "12745".
    onDateDigitsChange(dateDigits.take(index) + typed + dateDigits.drop(index + 1))
    // Advances to the next slot; on the last slot the clamp keeps focus where it is.
    requestDateFocus(dateRequesters, dateDigitCount, index + 1)
}

/**
 * Fills digits starting at [index] (from the raw typed/pasted chars, only digits kept), then
 * moves the cursor to the next empty box. Capped to [numberLength].
 */
private fun writeFrom(
    incidentNumber: String,
    numberLength: Int,
    onIncidentNumberChange: (String) -> Unit,
    focusRequesters: List<FocusRequester>,
    index: Int,
    typed: String,
) {
    // Keep only digits.
    val digits = typed.filter { it.isDigit() }
    // Input with no digits leaves the number and focus unchanged.
    if (digits.isEmpty()) return
    // If the box tapped lies beyond the current number, the digits are appended to the end and not
    // placed at that box; for "12", typing "5" in box 4 gives "125".
    val filled = incidentNumber.take(index.coerceAtMost(incidentNumber.length)) + digits
    // A paste is cut to the slot count; for "1234" with a paste of "98765" at index 2, "1298765"
    // becomes "129876".
    val capped = filled.take(numberLength)
    onIncidentNumberChange(capped)
    // Focus moves to the box right after the last filled digit, clamped to the final box.
    requestFocus(focusRequesters, numberLength, capped.length)
}

/** Removes the previous digit and focuses it (backspace on an empty box). */
private fun handleBackspace(
    incidentNumber: String,
    onIncidentNumberChange: (String) -> Unit,
    focusRequesters: List<FocusRequester>,
    numberLength: Int,
    index: Int,
) {
    // A box inside the number truncates from that index; for "1234" at index 1 the result is "1"
    // and focus moves to box 1.
    if (index < incidentNumber.length) {
        // Truncate from this box onward so deleting an earlier digit re-opens those boxes.
        onIncidentNumberChange(incidentNumber.take(index))
        requestFocus(focusRequesters, numberLength, index)
    } else if (incidentNumber.isNotEmpty()) {
        // Otherwise the box is past the end, so the last digit is removed; for "1234" at index 4
        // the result is "123".
        onIncidentNumberChange(incidentNumber.dropLast(1))
        // Uses the old length minus one, which is the index of the digit just removed, so focus
        // lands on the box that became empty.
        requestFocus(focusRequesters, numberLength, incidentNumber.length - 1)
    }
}

/**
 * Fixed-width tap target at the row's end; clicking it flips the date edit mode.
 */
@Composable
private fun EditDateToggle(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .width(EDIT_TOGGLE_SLOT)
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon tint is the only visual cue for the mode: primary while editing, the unfilled
        // grey otherwise.
        Icon(
            painter = painterResource(R.drawable.ic_edit),
            contentDescription = stringResource(R.string.edit),
            tint = if (enabled) MaterialTheme.colorScheme.primary else UnfilledBorder,
            modifier = Modifier.size(18.dp),
        )
    }
}

/**
 * One incident digit slot. A text field holds the single digit, and edits are translated into
 * cleared, typed or backspace-on-empty events.
 */
@Composable
private fun EditableDigitBox(
    char: String,
    isFocused: Boolean,
    focusRequester: FocusRequester,
    onFocused: () -> Unit,
    onCharsTyped: (String) -> Unit,
    onCleared: () -> Unit,
    onBackspaceWhenEmpty: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A box is highlighted when it is focused or already holds a digit; only the focused box gets
    // the 2dp border.
    val border = if (isFocused || char.isNotEmpty()) MaterialTheme.colorScheme.primary
    else UnfilledBorder
    Box(
        modifier = modifier
            .height(BOX_HEIGHT)
            .border(if (isFocused) 2.dp else 1.dp, border, BoxShape),
        contentAlignment = Alignment.Center,
    ) {
        // The field's value is just this box's character, so each edit reports that character
        // combined with whatever was typed.
        BasicTextField(
            value = char,
            onValueChange = { raw ->
                val digits = raw.filter { it.isDigit() }
                when {
                    // For a box showing "3": typing 7 after it gives "37" and only "7" is passed
                    // on; typing before it gives "73", which goes to the else branch and writes
                    // both digits from this index; an empty box typed "5" passes "5".
                    digits.isEmpty() -> onCleared()
                    // When the new value is this box's digit plus exactly one more,
                    // pass on only the new digit.
                    char.isNotEmpty() && digits.length == 2 && digits[0] == char[0] ->
                        onCharsTyped(digits.substring(1))
                    else -> onCharsTyped(digits)
                }
            },
            singleLine = true,
            textStyle = digitTextStyle(MaterialTheme.colorScheme.onSurface),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .onFocusChanged { if (it.isFocused) onFocused() }
                .onPreviewKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown && event.key == Key.Backspace && char.isEmpty()) {
                        // Consumed only when the box is empty; with a digit present the event
                        // passes through, the field deletes it and onValueChange reports an empty
                        // value, which triggers onCleared.
                        onBackspaceWhenEmpty()
                        true
                    } else false
                },
        )
    }
}

/** Date stamp digit box; enabled, each box overwrites and jumps to the next slot. */
@Composable
private fun EditableDateBox(
    char: String,
    isFocused: Boolean,
    focusRequester: FocusRequester,
    onFocused: () -> Unit,
    onDigitTyped: (String) -> Unit,
    onBackspace: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Date boxes in edit mode always use the primary border; only the width changes with focus.
    val border = MaterialTheme.colorScheme.primary
    Box(
        modifier = modifier
            .height(BOX_HEIGHT)
            .border(if (isFocused) 2.dp else 1.dp, border, BoxShape),
        contentAlignment = Alignment.Center,
    ) {
        // As with the incident boxes, the raw value holds the old digit plus the new input.
        BasicTextField(
            value = char,
            onValueChange = { raw ->
                val digits = raw.filter { it.isDigit() }
                if (digits.isEmpty()) {
                    // An emptied field counts as a backspace.
                    onBackspace()
                } else {
                    // Take the first digit that isn't our previous value, else the last digit.
                    val prev = char.firstOrNull()
                    // For a box showing "4": typing 7 gives "47" and picks '7'; typing 4 again
                    // gives "44", no digit differs, so the last '4' is used.
                    val new = digits.firstOrNull { it != prev } ?: digits.last()
                    onDigitTyped(new.toString())
                }
            },
            singleLine = true,
            textStyle = digitTextStyle(MaterialTheme.colorScheme.onSurface),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .onFocusChanged { if (it.isFocused) onFocused() },
        )
    }
}

/** Read-only date stamp box; the whole date group is disabled by default. */
@Composable
private fun DisabledDigitBox(char: String, modifier: Modifier = Modifier) {
    // A plain label instead of a text field, so these boxes cannot take focus or keyboard input.
    Box(
        modifier = modifier
            .height(BOX_HEIGHT)
            .border(1.dp, DisabledBorder, BoxShape),
        contentAlignment = Alignment.Center,
    ) {
        AppLabel(
            text = char,
            color = DisabledText,
            fontWeight = FontWeight.Medium,
            fontSize = 18.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/** Static dash separating the incident number from the date stamp. */
@Composable
private fun Dash() {
    // The outer Box only fixes the width; the inner 2dp bar is the visible dash.
    Box(
        modifier = Modifier.width(DASH_WIDTH),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .width(DASH_WIDTH)
                .height(2.dp)
                .background(UnfilledBorder),
        )
    }
}

/**
 * Shared by both editable box types so incident and date digits render alike.
 */
private fun digitTextStyle(color: Color) = TextStyle(
    color = color,
    fontSize = 14.sp,
    fontWeight = FontWeight.Medium,
    textAlign = TextAlign.Center,
)

/**
 * Shared by every box border.
 */
private val BoxShape = RoundedCornerShape(6.dp)

private val BOX_HEIGHT = 36.dp

/** Gap between adjacent boxes in the row. */
private val BOX_SPACING = 3.dp

private val DASH_WIDTH = 10.dp

/**
 * Used for empty incident boxes, the dash and the inactive edit icon.
 */
private val UnfilledBorder = Color(0xFFBFC6CC)

/**
 * Border and text colours used only by DisabledDigitBox.
 */
private val DisabledBorder = Color(0xFFD8DDE1)

private val DisabledText = Color(0xFFAEB6BD)

/**
 * Each preview holds its own state and wires both callbacks back into it, so edits in an
 * interactive preview round-trip as they would for a real caller.
 */
@PreviewLightDark
@Composable
private fun SegmentedIncidentIdInputPreview_Empty() = AppTheme(false) {
    var incidentNumber by remember { mutableStateOf("") }
    var dateDigits by remember { mutableStateOf("00421SF") }
    SegmentedIncidentIdInput(
        incidentNumber = incidentNumber,
        onIncidentNumberChange = { incidentNumber = it },
        dateDigits = dateDigits,
        onDateDigitsChange = { dateDigits = it },
    )
}

@PreviewLightDark
@Composable
private fun SegmentedIncidentIdInputPreview_Partial() = AppTheme(false) {
    // Four of six digits filled, so two boxes show blank and Clear is visible.
    var incidentNumber by remember { mutableStateOf("1234") }
    var dateDigits by remember { mutableStateOf("00421SF") }
    SegmentedIncidentIdInput(
        incidentNumber = incidentNumber,
        onIncidentNumberChange = { incidentNumber = it },
        dateDigits = dateDigits,
        onDateDigitsChange = { dateDigits = it },
    )
}

@PreviewLightDark
@Composable
private fun SegmentedIncidentIdInputPreview_Complete() = AppTheme(false) {
    // All six slots filled, so isIncidentNumberComplete would return true for this value.
    var incidentNumber by remember { mutableStateOf("123456") }
    var dateDigits by remember { mutableStateOf("00421SF") }
    SegmentedIncidentIdInput(
        incidentNumber = incidentNumber,
        onIncidentNumberChange = { incidentNumber = it },
        dateDigits = dateDigits,
        onDateDigitsChange = { dateDigits = it },
    )
}
