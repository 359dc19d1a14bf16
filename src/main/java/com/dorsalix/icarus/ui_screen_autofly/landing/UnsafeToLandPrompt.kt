/*
 * Builds the unsafe-to-land prompt by passing a localized title, message and hold-to-force-land
 * button text, together with the caller's confirm and cancel callbacks, to LandingPromptCard.
 */
package com.dorsalix.icarus.ui_screen_autofly.landing

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorsalix.icarus.core_common.R

@Composable
fun UnsafeToLandPrompt(
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The strings are resolved with stringResource during composition, so they follow the current
    // locale.
    LandingPromptCard(
        title = stringResource(R.string.unsafe_to_land_title),
        message = stringResource(R.string.unsafe_to_land_message),
        confirmText = stringResource(R.string.hold_to_force_land),
        onConfirm = onConfirm,
        onCancel = onCancel,
        modifier = modifier,
    )
}
