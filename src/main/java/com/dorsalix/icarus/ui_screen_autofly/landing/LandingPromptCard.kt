/*
 * Renders a Compose confirmation card that stacks a title, a message, a hold-to-confirm button and
 * an optional cancel row from top to bottom. The confirm callback is reached only through the
 * hold-to-confirm button. A cancel row appears only when a cancel callback is passed, so the same
 * card serves prompts that can and cannot be dismissed.
 */
package com.dorsalix.icarus.ui_screen_autofly.landing

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.common.HoldToConfirmButton
import com.dorsalix.icarus.ui_common_compose.theme.autoflyBlack1
import com.dorsalix.icarus.ui_common_compose.theme.autoflySeparator1
import com.dorsalix.icarus.ui_common_compose.theme.white

private val cardCorner = 4.dp
/**
 * Title and message take this inset on the sides and top only, so one padding separates them,
 * while the button and cancel label take it on all four sides.
 */
private val cardPadding = 16.dp

/**
 * Card shell for the landing prompts: a [cardCorner] rounded column on an [autoflyBlack1] surface,
 * at most [CardMaxWidth] wide, with a bold centered title, centered message text, a
 * [HoldToConfirmButton] and — only when [onCancel] is non-null — a divider and a tappable cancel
 * label below it.
 */
@Composable
fun LandingPromptCard(
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onCancel: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Clip comes before background so the fill is drawn inside the rounded corners; widthIn caps
    // the width at 420 dp but sets no minimum.
    Column(
        modifier = modifier
            .widthIn(max = CardMaxWidth)
            .clip(RoundedCornerShape(cardCorner))
            .background(autoflyBlack1),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppLabel(
            text = title,
            modifier = Modifier.fillMaxWidth().padding(start = cardPadding, top = cardPadding, end = cardPadding),
            style = MaterialTheme.typography.titleLarge,
            color = white,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        AppLabel(
            text = message,
            modifier = Modifier.fillMaxWidth().padding(start = cardPadding, top = cardPadding, end = cardPadding),
            style = MaterialTheme.typography.bodyLarge,
            color = white,
            textAlign = TextAlign.Center,
        )
        HoldToConfirmButton(
            text = confirmText,
            onConfirmed = onConfirm,
            modifier = Modifier.fillMaxWidth().padding(cardPadding),
        )
        // A null onCancel drops both the divider and the label, so the card then ends at the
        // button's bottom padding.
        if (onCancel != null) {
            HorizontalDivider(color = autoflySeparator1)
            // The cancel wording comes from resources rather than a parameter, so it reads the
            // same on every prompt.
            val cancelText = stringResource(R.string.cancel_landing)
            // clickable precedes padding, so the whole padded row takes taps, not just the text.
            AppLabel(
                text = cancelText,
                modifier = Modifier.fillMaxWidth().clickable(onClick = onCancel).padding(cardPadding),
                style = MaterialTheme.typography.bodyLarge,
                color = white,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Public at file level; LandingPromptCard reads it as its maximum width.
 */
val CardMaxWidth = 420.dp
