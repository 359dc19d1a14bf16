/*
 * Lists the four states an aircraft link's pairing can take.
 */
package com.dorsalix.icarus.core_models.local

/**
 * Aircraft-link pairing state.
 */
enum class AutoflyPairingState {
    PAIRING,
    UNPAIRED,
    PAIRED,
    UNKNOWN,
}
