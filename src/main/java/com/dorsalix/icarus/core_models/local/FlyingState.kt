/*
 * Holds the current and previous flying flags, and derives land, take-off and initial-flying
 * checks from them.
 */
package com.dorsalix.icarus.core_models.local

data class FlyingState(
    val isFlying: Boolean? = null,
    val prev: Boolean? = null,
    val confirmed: Boolean = true
) {
    /**
     * A null flag never matches; for example, prev=true, isFlying=false, confirmed=true is a land
     * event. isFlyingInit ignores confirmed.
     */
    fun isLandEvent(): Boolean = isFlying == false && prev == true && confirmed
    fun isTakeOffEvent() = isFlying == true && prev == false && confirmed
    fun isFlyingInit() = prev == null && isFlying == true
}
