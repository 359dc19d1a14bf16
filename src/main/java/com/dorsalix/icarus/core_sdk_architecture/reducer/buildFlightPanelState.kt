/*
 * Combines flight flags, the autofly mode and precomputed landing signals into one
 * FlightPanelState, picking each button mode from an ordered chain of checks.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyFlightMode
import com.dorsalix.icarus.core_models.local.FlightPanelState
import com.dorsalix.icarus.core_models.local.RthButtonMode
import com.dorsalix.icarus.core_models.local.TakeOffButtonMode

internal fun RightPanelReducer.buildFlightPanelState(
    signals: RightPanelReducer.LandingSignals,
    isFlying: Boolean,
    isPaused: Boolean,
    isInCharge: Boolean,
    autoflyMode: AutoflyFlightMode?
): FlightPanelState {
    val isGoingHome = autoflyMode == AutoflyFlightMode.GO_HOME
    // The overlay needs the drone in the air: flying and only GO_HOME gives true, while the same
    // flags on the ground give false.
    val showRthCancelOverlay = isFlying && ((isPaused || isInCharge) || isGoingHome)
    return FlightPanelState(
        takeOffButton = when {
            !isFlying -> TakeOffButtonMode.TAKE_OFF
            // Auto-landing is checked before the overlay, so a paused auto-landing shows
            // CANCEL_LAND rather than HIDDEN.
            signals.isAutoLanding -> TakeOffButtonMode.CANCEL_LAND
            showRthCancelOverlay -> TakeOffButtonMode.HIDDEN
            else -> TakeOffButtonMode.LAND
        },
        rthButton = when {
            !isFlying || signals.isAutoLanding -> RthButtonMode.HIDDEN
            showRthCancelOverlay -> RthButtonMode.CANCEL
            else -> RthButtonMode.GO_HOME
        },
        isReturningHome = showRthCancelOverlay,
        isCancelEnabled = !signals.isForcedLanding,
        landingPrompt = signals.landingPrompt
    )
}
