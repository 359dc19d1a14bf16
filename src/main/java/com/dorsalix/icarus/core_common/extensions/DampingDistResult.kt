package com.dorsalix.icarus.core_common.extensions

/**
 * Result of a damping distance calculation
 */
sealed class DampingDistResult {
    /**
     * Carries the damping distance
     */
    data class PASS(val dampingDistance: kotlin.Double) : DampingDistResult()

    /**
     * Signals a stop, with no damping distance
     */
    object STOP : DampingDistResult()
}
