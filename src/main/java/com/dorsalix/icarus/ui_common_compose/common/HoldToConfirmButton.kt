/*
 * Provides a press-and-hold confirm button in Compose. A pointer handler sets a held flag while a
 * finger is down. A LaunchedEffect keyed on that flag, enabled and the hold duration drives a
 * shared progress Animatable: holding fills it linearly to 1 and then calls the latest confirm
 * callback, while releasing drains it quickly. The draw layer reads progress to paint the filled
 * width over the track. The semantics block lets accessibility services confirm with one click
 * instead of a hold.
 */
package com.dorsalix.icarus.ui_common_compose.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_common_compose.theme.PreviewComponent
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.confirmHoldButtonProgressColor

/**
 * Time in milliseconds to fill from empty to full, so the fill rate is one full bar per this many
 * milliseconds.
 */
private const val DEFAULT_HOLD_DURATION_MS = 700L
/**
 * The reset always takes this long, however far the bar had filled.
 */
private const val RESET_DURATION_MS = 150
/**
 * Applied to track and text colors when disabled; the progress color is not dimmed.
 */
private const val DISABLED_ALPHA = 0.38f
private val ButtonHeight = 56.dp
private val ButtonCorner = 8.dp

/**
 * A "press and hold to confirm" button. Pressing and holding the button animates a filled-vs-track
 * progress fraction from left to right over [holdDurationMs]; releasing resets the bar, reaching the
 * end invokes [onConfirmed].
 *
 * @param trackColor the empty (track) portion of the bar — this is also the button's resting fill.
 *   Defaults to the shared [confirmHoldButtonProgressColor].
 * @param progressColor the filled portion that grows as the hold progresses. Defaults to
 *   [autoflyGreen].
 */
@Composable
fun HoldToConfirmButton(
    text: String,
    onConfirmed: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    holdDurationMs: Long = DEFAULT_HOLD_DURATION_MS,
    trackColor: Color = confirmHoldButtonProgressColor,
    progressColor: Color = autoflyGreen,
    textColor: Color = Color.Black,
) {
    val progress = remember { Animatable(0f) }
    // Used as an effect key, so every press and release restarts the effect.
    val isHeld = remember { mutableStateOf(false) }
    // Lets a running hold call the newest callback without restarting when the lambda changes.
    val currentOnConfirmed by rememberUpdatedState(onConfirmed)

    // A key change cancels the running animation, so a release mid-hold stops the fill before the
    // reset begins.
    LaunchedEffect(isHeld.value, enabled, holdDurationMs) {
        if (isHeld.value && enabled) {
            // Resumes at the same rate from the current fraction: with 700 ms and progress 0.4,
            // remaining is (700 * 0.6).toInt() = 420 ms.
            val remaining = (holdDurationMs * (1f - progress.value)).toInt()
            progress.animateTo(
                targetValue = 1f,
                animationSpec = tween(remaining, easing = LinearEasing),
            )
            // Reached only if animateTo completed without cancellation; progress then stays at 1
            // until a release resets it.
            currentOnConfirmed()
        } else if (progress.value > 0f) {
            // Also runs when enabled turns false mid-hold; when progress is already 0 nothing
            // animates.
            progress.animateTo(
                targetValue = 0f,
                animationSpec = tween(RESET_DURATION_MS, easing = LinearEasing),
            )
        }
    }

    val resolvedTrackColor = if (enabled) trackColor else trackColor.copy(alpha = DISABLED_ALPHA)
    val resolvedTextColor = if (enabled) textColor else textColor.copy(alpha = DISABLED_ALPHA)

    Box(
        modifier = modifier
            .height(ButtonHeight)
            .clip(RoundedCornerShape(ButtonCorner))
            .background(resolvedTrackColor)
            .drawBehind {
                // Reading progress here redraws each frame without recomposition; at fraction 0.5
                // on a 300 px wide button the fill is 150 px.
                drawRect(
                    color = progressColor,
                    size = Size(width = size.width * progress.value, height = size.height),
                )
            }
            .pointerInput(enabled) {
                // Keyed on enabled, so the gesture loop restarts whenever it changes.
                awaitEachGesture {
                    awaitFirstDown()
                    // A disabled press ends the gesture without ever setting the flag.
                    if (!enabled) return@awaitEachGesture
                    // The finally block clears the flag even when the coroutine is cancelled, so
                    // the bar never stays held.
                    try {
                        isHeld.value = true
                        waitForUpOrCancellation()
                    } finally {
                        isHeld.value = false
                    }
                }
            }
            .semantics(mergeDescendants = true) {
                role = Role.Button
                if (!enabled) {
                    disabled()
                }
                // Confirms at once, skipping the hold; returning enabled reports whether the
                // action was handled.
                onClick {
                    if (enabled) {
                        currentOnConfirmed()
                    }
                    enabled
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        AppLabel(
            text = text,
            style = MaterialTheme.typography.titleMedium,
            color = resolvedTextColor,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        )
    }
}

/**
 * Renders the default state inside AppTheme.
 */
@PreviewComponent
@Composable
private fun HoldToConfirmButtonPreview() {
    AppTheme {
        HoldToConfirmButton(
            text = "Hold to Start Mission",
            onConfirmed = {},
        )
    }
}

/**
 * Renders the disabled state with dimmed track and text.
 */
@PreviewComponent
@Composable
private fun HoldToConfirmButtonDisabledPreview() {
    AppTheme {
        HoldToConfirmButton(
            text = "Hold to Start Mission",
            onConfirmed = {},
            enabled = false,
        )
    }
}
