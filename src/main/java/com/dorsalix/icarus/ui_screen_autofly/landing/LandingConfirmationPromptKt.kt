/*
 * Builds a landing confirmation card whose message depends on whether cancelling is allowed and
 * whether a height is known. The height is shown with at most one decimal place.
 */
package com.dorsalix.icarus.ui_screen_autofly.landing

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorsalix.icarus.core_common.R

import kotlin.math.roundToInt

@Composable
internal fun LandingConfirmationPrompt(
    heightMeters: Float?,
    isCancelEnabled: Boolean,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Branch order matters: when cancelling is disabled, the forced message wins even if a height
    // is known.
    val message = when {
        !isCancelEnabled -> stringResource(R.string.landing_confirmation_message_forced)
        heightMeters != null -> stringResource(
            R.string.landing_confirmation_message,
            formatHeight(heightMeters)
        )
        else -> stringResource(R.string.landing_confirmation_message_no_height)
    }

    LandingPromptCard(
        title = stringResource(R.string.landing_confirmation_title),
        message = message,
        confirmText = stringResource(R.string.hold_to_land),
        onConfirm = onConfirm,
        onCancel = if (isCancelEnabled) onCancel else null,
        modifier = modifier
    )
}

private fun formatHeight(meters: Float): String {
    // Rounds to one decimal, for example 2.46 becomes 24.6, then 25, then 2.5.
    val rounded = (meters * 10f).roundToInt() / 10f
    // Whole values drop the ".0", so 30.0 prints "30" and 0.3 prints "0.3".
    return if (rounded % 1f == 0f) rounded.toInt().toString() else rounded.toString()
}
