/*
 * Landing prompt states: confirmation with optional height in meters, unsafe warning, or none.
 */
package com.dorsalix.icarus.core_models.local

sealed interface LandingPrompt {
    data class LandingConfirmation(val heightMeters: Float?) : LandingPrompt
    data object UnsafeToLand : LandingPrompt
    data object None : LandingPrompt
}
