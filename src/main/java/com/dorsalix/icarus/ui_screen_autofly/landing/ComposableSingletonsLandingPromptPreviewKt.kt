/*
 * Holds three fixed composable lambdas that render LandingPromptOverlay for sample landing states,
 * each with a no-op action callback.
 */
package com.dorsalix.icarus.ui_screen_autofly.landing

import androidx.compose.runtime.Composable

import com.dorsalix.icarus.core_models.local.LandingPrompt

@Suppress("ClassName")
internal object ComposableSingletonsLandingPromptPreviewKt {

    /**
     * The height works out to 0.3 m, which formatHeight would show as "0.3".
     */
    val landingConfirmationPreview: @Composable () -> Unit = {
        LandingPromptOverlay(
            prompt = LandingPrompt.LandingConfirmation(heightMeters = 30f / 100f),
            isCancelEnabled = true,
            onAction = {}
        )
    }

    /**
     * Covers a missing height together with cancelling being disabled.
     */
    val unknownHeightPreview: @Composable () -> Unit = {
        LandingPromptOverlay(
            prompt = LandingPrompt.LandingConfirmation(heightMeters = null),
            isCancelEnabled = false,
            onAction = {}
        )
    }

    /**
     * Shows the unsafe-to-land prompt with cancelling allowed.
     */
    val unsafeToLandPreview: @Composable () -> Unit = {
        LandingPromptOverlay(
            prompt = LandingPrompt.UnsafeToLand,
            isCancelEnabled = true,
            onAction = {}
        )
    }
}
