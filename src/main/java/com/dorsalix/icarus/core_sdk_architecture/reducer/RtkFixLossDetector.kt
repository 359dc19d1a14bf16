package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.RtkConnectionState

/**
 * Turns a stream of [RtkConnectionState] updates into a throttled
 * "should warn the pilot" signal: fire only on a drop from [RtkConnectionState.CONNECTED]
 * into any state other than [RtkConnectionState.NOT_OPEN] while [isFlying], and at most
 * once per [cooldownMs].
 *
 * Edge-triggered (transition-based) against the last-observed state, which starts out
 * unset, so the very first update never produces a warning.
 */
class RtkFixLossDetector(
    private val cooldownMs: Long = DEFAULT_COOLDOWN_MS
) {
    private var previous: RtkConnectionState? = null
    private var lastAlertAtMs: Long? = null

    /**
     * @return `true` only on a transition *out of* [RtkConnectionState.CONNECTED] into
     * a state other than [RtkConnectionState.NOT_OPEN] while airborne, and never sooner
     * than [cooldownMs] after the last such warning.
     */
    fun onState(state: RtkConnectionState, isFlying: Boolean, nowMs: Long): Boolean {
        val wasConnected = previous == RtkConnectionState.CONNECTED
        // This is stored before any early return, so a drop seen on the ground uses up the
        // transition and will not warn after takeoff.
        previous = state
        if (!wasConnected) return false
        if (state == RtkConnectionState.CONNECTED || state == RtkConnectionState.NOT_OPEN) return false
        if (!isFlying) return false

        val last = lastAlertAtMs
        // With a 10_000 ms cooldown, an alert at 5_000 blocks alerts until nowMs reaches 15_000.
        if (last != null && (nowMs - last) < cooldownMs) return false

        // Only a warning that fires restarts the cooldown.
        lastAlertAtMs = nowMs
        return true
    }

    companion object {
        const val DEFAULT_COOLDOWN_MS: Long = 10_000L
    }
}
