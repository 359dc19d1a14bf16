/*
 * Immutable flight-panel UI state whose defaults show a take-off button, a hidden RTH button and
 * no landing prompt.
 */
package com.dorsalix.icarus.core_models.local

data class FlightPanelState(
    val takeOffButton: TakeOffButtonMode = TakeOffButtonMode.TAKE_OFF,
    val rthButton: RthButtonMode = RthButtonMode.HIDDEN,
    val isReturningHome: Boolean = false,
    val isCancelEnabled: Boolean = true,
    val landingPrompt: LandingPrompt = LandingPrompt.None
)
