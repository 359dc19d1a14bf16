/*
 * Carries a three-axis velocity in which any axis may be unknown (null).
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyVelocity3D(
    val x: Double?,
    val y: Double?,
    val z: Double?
)
