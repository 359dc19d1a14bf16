/*
 * Renders the overlay in three design previews at a 360 by 640 dp phone size inside AppTheme, one
 * for each visible state: confirmation with cancel allowed, confirmation with cancel disabled, and
 * unsafe-to-land. Each preview passes a no-op onAction, so pressing a button does nothing.
 */
package com.dorsalix.icarus.ui_screen_autofly.landing

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import com.dorsalix.icarus.core_models.local.LandingPrompt
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

@Preview(showBackground = true, widthDp = 360, heightDp = 640)
@Composable
private fun LandingConfirmationPromptPreview() {
    AppTheme {
        LandingPromptOverlay(
            prompt = LandingPrompt.LandingConfirmation(heightMeters = 2.4f),
            isCancelEnabled = true,
            onAction = {},
        )
    }
}

@Preview(showBackground = true, widthDp = 360, heightDp = 640)
@Composable
private fun LandingConfirmationForcedPromptPreview() {
    AppTheme {
        // The only difference from the first preview is that isCancelEnabled is false, which shows
        // the confirmation card without an active cancel.
        LandingPromptOverlay(
            prompt = LandingPrompt.LandingConfirmation(heightMeters = 2.4f),
            isCancelEnabled = false,
            onAction = {},
        )
    }
}

@Preview(showBackground = true, widthDp = 360, heightDp = 640)
@Composable
private fun UnsafeToLandPromptPreview() {
    AppTheme {
        LandingPromptOverlay(
            prompt = LandingPrompt.UnsafeToLand,
            isCancelEnabled = true,
            onAction = {},
        )
    }
}
