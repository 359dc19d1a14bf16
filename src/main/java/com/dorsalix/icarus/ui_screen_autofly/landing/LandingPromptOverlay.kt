/*
 * Draws a dimmed, touch-absorbing layer whenever a landing prompt other than None is active, and
 * centres the matching card inside it. The prompt type picks either a height-showing confirmation
 * card or an unsafe-to-land card, and both cards report their buttons through onAction as flight
 * actions.
 */
package com.dorsalix.icarus.ui_screen_autofly.landing

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.core_models.local.LandingPrompt
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.ui_common_compose.theme.Black60

/**
 * Dims the screen and consumes touches beneath the overlay while a landing prompt is visible.
 */
@Composable
fun LandingPromptOverlay(
    prompt: LandingPrompt,
    isCancelEnabled: Boolean,
    onAction: (AutoflyScreenAction.Flight) -> Unit,
    modifier: Modifier = Modifier,
) {
    // For None the function returns before composing anything, so nothing is dimmed and no touches
    // are taken.
    when (prompt) {
        LandingPrompt.None -> return
        is LandingPrompt.LandingConfirmation,
        LandingPrompt.UnsafeToLand,
            -> Unit
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Black60)
            .pointerInput(Unit) {
                awaitEachGesture {
                    // The first down of each gesture is caught even if the card has already
                    // consumed it, and only that down is consumed; later moves and the up are left
                    // as they are.
                    awaitFirstDown(requireUnconsumed = false).consume()
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // Both cards get these same two lambdas, so Confirm always sends ConfirmLanding and Cancel
        // always sends CancelLand, whichever card is shown.
        val onConfirm = { onAction(AutoflyScreenAction.Flight.ConfirmLanding) }
        val onCancel = { onAction(AutoflyScreenAction.Flight.CancelLand) }

        when (prompt) {
            is LandingPrompt.LandingConfirmation -> LandingConfirmationPrompt(
                heightMeters = prompt.heightMeters,
                isCancelEnabled = isCancelEnabled,
                onConfirm = onConfirm,
                onCancel = onCancel,
                modifier = Modifier.padding(16.dp),
            )

            LandingPrompt.UnsafeToLand -> UnsafeToLandPrompt(
                onConfirm = onConfirm,
                onCancel = onCancel,
                modifier = Modifier.padding(16.dp),
            )

            LandingPrompt.None -> Unit
        }
    }
}
