/*
 * Pairs an RC signal level percentage, default 0, with a nullable LTE connection state.
 */
package com.dorsalix.icarus.core_models.local

data class RcLteSignalState(
    val rcSignalLevelPercentage: Int = 0,
    val lteState: LTEConnectionState? = null
)
