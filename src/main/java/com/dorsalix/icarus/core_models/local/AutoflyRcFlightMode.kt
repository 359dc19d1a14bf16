/*
 * Enumerates seven flight-mode constants, each named by a single letter.
 */
package com.dorsalix.icarus.core_models.local

/** Source‑agnostic flight‑mode constant. */
enum class AutoflyRcFlightMode {
    F,
    A,
    S,
    P,
    G,
    M,
    T,
}
