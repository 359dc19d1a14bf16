package com.dorsalix.icarus.ui_common_compose

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

// Sweeps the position up and back down forever, toggling speed lock at the top and pitch lock at the bottom.
private suspend fun PoiComponentLoop(
    position: MutableIntState,
    speedLocked: MutableState<Boolean>,
    pitchLocked: MutableState<Boolean>
) {
    // Never returns; only cancelling the calling coroutine stops it, at a delay.
    while (true) {
        var x = -100
        // Steps of 5 from -100 give 41 frames at 40 ms, about 1.6 s.
        while (x <= 100) {
            position.intValue = x
            delay(40)
            x += 5
        }
        speedLocked.value = !speedLocked.value
        x = 100
        while (x >= -100) {
            position.intValue = x
            delay(40)
            x -= 5
        }
        // Each flag flips once per full cycle.
        pitchLocked.value = !pitchLocked.value
    }
}
