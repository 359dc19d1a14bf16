/*
 * Holds the vision assist settings as one immutable value and picks the next selectable direction
 * in a round-robin cycle.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import dji.sdk.keyvalue.value.flightassistant.VisionAssistDirection

data class VisionAssistState(
    val isAvailable: Boolean = false,
    val isEnabled: Boolean = false,
    val direction: VisionAssistDirection = VisionAssistDirection.UNKNOWN,
    val directionRange: List<VisionAssistDirection> = emptyList(),
) {

    private val selectableDirections: List<VisionAssistDirection>
        get() = directionRange
            .filterNot {
                it == VisionAssistDirection.OFF || it == VisionAssistDirection.UNKNOWN
            }

    fun nextDirection(): VisionAssistDirection? =
        selectableDirections.takeIf {
            // If every direction is OFF or UNKNOWN, or the range is empty, no next direction
            // exists and the result is null.
            it.isNotEmpty()
        }?.run {
            val index = indexOf(direction)
            // Modulo wraps the last direction back to the first: with three directions and the
            // current one at index 2, (2+1)%3 gives 0. If the current direction is not in the
            // list, indexOf gives -1 and the result is index 0.
            this[(index + 1) % size]
        }
}
