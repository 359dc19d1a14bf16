/*
 * Turns touches on the video surface into callbacks for taps, thermal spots, drawn rectangles,
 * pinch zoom and gimbal drags. Modifier.videoInteractions installs one pointerInput loop for the
 * current mode. Each gesture starts at a first down, reads fresh state from stateProvider and
 * sends the event to a handler chosen by the touched region. Each handler reads pointer events on
 * the Main pass until the tracked pointer lifts, disappears or is consumed. The handlers share
 * clampToRect and the VideoRegions conversions to positions relative to a region's rectangle, and
 * they consume changes once they claim a drag, pinch or gimbal move.
 */
package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.pointerInput

import com.dorsalix.icarus.core_models.local.screen.VideoContentRect
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState

import kotlin.math.max
import kotlin.math.min

/**
 * Time in milliseconds that an RGB press must stay down without moving, lifting or adding a finger
 * before it becomes a gimbal drag.
 */
private const val LONG_PRESS_MS = 500L

/**
 * Divisor from a pixel offset to a gimbal velocity; for example, a drag 160 px to the right gives
 * a yaw velocity of 10.0.
 */
private const val VELOCITY_FACTOR = 16.0

internal fun Modifier.videoInteractions(
    enabled: Boolean,
    mode: InteractionMode,
    frameWidth: Int?,
    frameHeight: Int?,
    frameAspectRatio: Double,
    isThermalLens: Boolean,
    isPip: Boolean,
    stateProvider: () -> VideoInteractionState,
    callbacks: VideoGestureCallbacks,
): Modifier {
    // When disabled, the modifier is returned unchanged, so no pointer handling is installed at
    // all.
    if (!enabled) return this

    // The values passed to pointerInput act as keys, so a change in any of them cancels and
    // restarts the running gesture loop; modes other than the two matched here add nothing.
    return when (mode) {
        is InteractionMode.Default -> pointerInput(
            enabled,
            frameWidth,
            frameHeight,
            frameAspectRatio,
            isThermalLens,
            isPip,
        ) {
            val touchSlop = viewConfiguration.touchSlop

            awaitEachGesture {
                // With requireUnconsumed set to false, a down already consumed by another handler
                // still starts a gesture here.
                val down = awaitFirstDown(requireUnconsumed = false)
                // State is read once per gesture, so the handler keeps using this snapshot even if
                // the state changes mid-gesture.
                val state = stateProvider()
                val pos = down.position
                val surfaceW = size.width
                val surfaceH = size.height
                // The region depends only on the horizontal position and the current state; the
                // vertical position plays no part.
                val region = VideoRegions.regionAt(pos.x, state, surfaceW)

                when (region) {
                    VideoRegion.THERMAL -> handleThermalGesture(
                        down.id, pos, state, surfaceW, surfaceH, touchSlop, callbacks,
                    )
                    VideoRegion.RGB -> handleRgbGesture(
                        down.id, pos, state, surfaceW, surfaceH, touchSlop, callbacks,
                    )
                }
            }
        }

        is InteractionMode.DrawRectangle -> pointerInput(
            enabled,
            frameWidth,
            frameHeight,
            frameAspectRatio,
            isThermalLens,
            isPip,
        ) {
            val touchSlop = viewConfiguration.touchSlop

            awaitEachGesture {
                val down = awaitFirstDown(requireUnconsumed = false)
                val state = stateProvider()
                val pos = down.position
                val surfaceW = size.width
                val surfaceH = size.height
                val region = VideoRegions.regionAt(pos.x, state, surfaceW)
                // In rectangle mode, touches outside the RGB region are ignored until all pointers
                // lift and the next gesture begins.
                if (region == VideoRegion.RGB) {
                    handleSpotlightRectGesture(
                        down.id, pos, state, surfaceW, surfaceH, touchSlop, callbacks,
                    )
                }
            }
        }

        else -> this
    }
}

// Drawing a spotlight rectangle inside the RGB area; a drag beyond touch slop starts the rectangle.
private suspend fun AwaitPointerEventScope.handleSpotlightRectGesture(
    pointerId: PointerId,
    start: Offset,
    state: VideoInteractionState,
    surfaceW: Int,
    surfaceH: Int,
    touchSlop: Float,
    callbacks: VideoGestureCallbacks,
) {
    // Without an RGB rectangle, the gesture is dropped and no callbacks fire.
    val rgbRect = VideoRegions.rgbRect(state, surfaceW, surfaceH) ?: return
    var isDragging = false

    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        val change = event.changes.firstOrNull { it.id == pointerId } ?: break

        if (change.isConsumed) break

        // On release after a drag, both corners are clamped and converted, and min/max put them in
        // order; a drag from (0.8, 0.7) to (0.2, 0.3) gives min (0.2, 0.3) and max (0.8, 0.7). A
        // release with no drag sends nothing.
        if (!change.pressed) {
            if (isDragging) {
                val clampedDown = clampToRect(start, rgbRect)
                val clampedUp = clampToRect(change.position, rgbRect)
                val p1 = VideoRegions.toPercentInRect(clampedDown.x, clampedDown.y, rgbRect)
                val p2 = VideoRegions.toPercentInRect(clampedUp.x, clampedUp.y, rgbRect)
                if (p1 != null && p2 != null) {
                    callbacks.onSpotlightRectEnd(
                        NormalizedRect(
                            minX = min(p1.first, p2.first),
                            minY = min(p1.second, p2.second),
                            maxX = max(p1.first, p2.first),
                            maxY = max(p1.second, p2.second),
                        ),
                        clampedDown, clampedUp,
                    )
                }
            }
            break
        }

        if (!isDragging) {
            val dist = (change.position - start).getDistance()
            // Once set, dragging stays on even if the finger moves back within the slop.
            if (dist > touchSlop) isDragging = true
        }

        if (isDragging) {
            val clampedDown = clampToRect(start, rgbRect)
            val clampedMove = clampToRect(change.position, rgbRect)
            callbacks.onSpotlightRectDrag(clampedDown, clampedMove)
            // Consuming the move keeps other pointer handlers from acting on the same drag.
            change.consume()
        }

        if (event.changes.none { it.pressed }) break
    }
}

// RGB area: tap, pinch zoom, or (when held past the long-press timeout) gimbal drag.
private suspend fun AwaitPointerEventScope.handleRgbGesture(
    pointerId: PointerId,
    start: Offset,
    state: VideoInteractionState,
    surfaceW: Int,
    surfaceH: Int,
    touchSlop: Float,
    callbacks: VideoGestureCallbacks,
) {
    // The result is null only if the timeout expires while the press is still held and unmoved.
    val firstPhase = withTimeoutOrNull(LONG_PRESS_MS) {
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Main)
            val pressed = event.changes.count { it.pressed }
            // The two-finger check runs before the tracked pointer is examined, so a second finger
            // wins even if the first one has also moved.
            if (pressed >= 2) return@withTimeoutOrNull FirstPhase.ZOOM

            val change = event.changes.firstOrNull { it.id == pointerId }
            if (change != null && change.isConsumed) return@withTimeoutOrNull FirstPhase.CONSUMED
            if (change != null && !change.pressed) return@withTimeoutOrNull FirstPhase.TAP
            // A move past the slop before the timeout ends the gesture with no callback at all.
            if (change != null && (change.position - start).getDistance() > touchSlop) {
                return@withTimeoutOrNull FirstPhase.MOVE
            }
        }
        // This line is never reached; it exists only so the lambda has a FirstPhase result type.
        @Suppress("UNREACHABLE_CODE") FirstPhase.CONSUMED
    }

    when (firstPhase) {
        // Timed out while still held: long press turns into a gimbal drag.
        null -> {
            // The start and end callbacks bracket the drag, and onGimbalEnd runs whenever the drag
            // loop returns normally.
            callbacks.onGimbalStart(start)
            handleGimbalDrag(state, surfaceW, surfaceH, pointerId, start, callbacks)
            callbacks.onGimbalEnd()
        }
        FirstPhase.TAP -> {
            // A tap is reported only when the rectangle exists and the down position converts to a
            // relative position.
            val rgbRect = VideoRegions.rgbRect(state, surfaceW, surfaceH) ?: return
            val pct = VideoRegions.toPercentInRect(start.x, start.y, rgbRect) ?: return
            callbacks.onTap(pct.first, pct.second, start)
        }
        // Zoom is scaled from the zoom level captured when the gesture began.
        FirstPhase.ZOOM -> handlePinchZoom(state.currentZoom, callbacks)
        FirstPhase.MOVE, FirstPhase.CONSUMED -> Unit
    }
}

// Thermal area: spot on tap, rectangle on drag, pinch zoom with two pointers.
private suspend fun AwaitPointerEventScope.handleThermalGesture(
    pointerId: PointerId,
    start: Offset,
    state: VideoInteractionState,
    surfaceW: Int,
    surfaceH: Int,
    touchSlop: Float,
    callbacks: VideoGestureCallbacks,
) {
    // Without a thermal rectangle, the gesture is dropped.
    val thermalRect = VideoRegions.thermalRect(state, surfaceW, surfaceH) ?: return
    var isDragging = false

    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        val pressedCount = event.changes.count { it.pressed }

        // A second finger hands control to pinch zoom for the rest of the gesture, and the spot
        // and rectangle outcomes are then skipped.
        if (pressedCount >= 2) {
            handlePinchZoom(state.currentZoom, callbacks)
            return
        }

        val change = event.changes.firstOrNull { it.id == pointerId } ?: break

        if (change.isConsumed) break

        if (!change.pressed) {
            if (isDragging) {
                val clampedDown = clampToRect(start, thermalRect)
                val clampedUp = clampToRect(change.position, thermalRect)
                val p1 = VideoRegions.toPercentInRect(clampedDown.x, clampedDown.y, thermalRect)
                val p2 = VideoRegions.toPercentInRect(clampedUp.x, clampedUp.y, thermalRect)
                if (p1 != null && p2 != null) {
                    callbacks.onThermalRectEnd(
                        NormalizedRect(
                            minX = min(p1.first, p2.first),
                            minY = min(p1.second, p2.second),
                            maxX = max(p1.first, p2.first),
                            maxY = max(p1.second, p2.second),
                        ),
                        clampedDown, clampedUp,
                    )
                }
            } else {
                // A release without a drag reports a spot at the original down position, not the
                // release position.
                val pct = VideoRegions.toPercentInRect(start.x, start.y, thermalRect)
                if (pct != null) {
                    callbacks.onThermalSpot(pct.first, pct.second, start)
                }
            }
            break
        }

        if (!isDragging) {
            val dist = (change.position - start).getDistance()
            if (dist > touchSlop) isDragging = true
        }

        if (isDragging) {
            val clampedDown = clampToRect(start, thermalRect)
            val clampedMove = clampToRect(change.position, thermalRect)
            callbacks.onThermalRectDrag(clampedDown, clampedMove)
            change.consume()
        }

        if (event.changes.none { it.pressed }) break
    }
}

/**
 * coerceIn throws IllegalArgumentException if the rectangle has left greater than right or top
 * greater than bottom.
 */
private fun clampToRect(point: Offset, rect: VideoContentRect): Offset = Offset(
    x = point.x.coerceIn(rect.left, rect.right),
    y = point.y.coerceIn(rect.top, rect.bottom),
)

// Zoom is scaled relative to the finger distance at the start of the pinch.
private suspend fun AwaitPointerEventScope.handlePinchZoom(
    entryZoom: Float,
    callbacks: VideoGestureCallbacks,
) {
    var pinchStartDist = 0f
    var pinchActive = false

    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        val pressed = event.changes.filter { it.pressed }
        if (pressed.size < 2) break

        // Only the first two pressed pointers in event order are measured; any further fingers are
        // ignored.
        val d = (pressed[0].position - pressed[1].position).getDistance()

        // The first two-finger event only records the baseline distance and calls onZoomStart;
        // onZoom first fires on the next event.
        if (!pinchActive) {
            pinchActive = true
            pinchStartDist = d
            callbacks.onZoomStart()
        } else if (pinchStartDist > 0f) {
            // The zoom is not clamped; a start distance of 200 px, a current distance of 300 px
            // and an entry zoom of 2.0 give 3.0.
            val newZoom = (d / pinchStartDist * entryZoom)
            callbacks.onZoom(newZoom)
        }

        pressed.forEach { it.consume() }
        if (event.changes.none { it.pressed }) break
    }

    // onZoomEnd is called only if onZoomStart was, so a pinch that never saw two fingers produces
    // no end event.
    if (pinchActive) callbacks.onZoomEnd()
}

// Gimbal velocities follow the offset of the pointer from where the drag started.
private suspend fun AwaitPointerEventScope.handleGimbalDrag(
    state: VideoInteractionState,
    surfaceW: Int,
    surfaceH: Int,
    pointerId: PointerId,
    start: Offset,
    callbacks: VideoGestureCallbacks,
) {
    // If there is no RGB rectangle, raw pointer positions are used without clamping.
    val rgbRect = VideoRegions.rgbRect(state, surfaceW, surfaceH)
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        val change = event.changes.firstOrNull { it.id == pointerId } ?: break
        if (!change.pressed) break

        val rawPos = change.position
        val clamped = if (rgbRect != null) clampToRect(rawPos, rgbRect) else rawPos

        val offsetX = clamped.x - start.x
        val offsetY = clamped.y - start.y
        // Yaw is zero whenever the state forbids yaw rotation.
        val yawVel = if (state.canRotateGimbalYaw) (offsetX / VELOCITY_FACTOR) else 0.0
        // Pitch is negated because screen y grows downward; dragging 80 px up gives a pitch
        // velocity of 5.0.
        val pitchVel = -(offsetY / VELOCITY_FACTOR)
        callbacks.onGimbalDrag(start, clamped, yawVel, pitchVel)
        // Each gimbal move is consumed, so no other handler acts on it.
        change.consume()

        if (event.changes.none { it.pressed }) break
    }
}

// Outcome of an RGB gesture before the long-press timeout.
private enum class FirstPhase { TAP, ZOOM, MOVE, CONSUMED }
