/*
 * Tracking snapshot whose defaults are null fits, status "IDLE", and zero for every number.
 */
package com.dorsalix.icarus.core_models.local.screen

data class ConductorTrackState(
    val fits: List<ConductorLineFit>? = null,
    val status: String = "IDLE",
    val width: Int = 0,
    val height: Int = 0,
    val detectMs: Long = 0,
    val staleCount: Int = 0,
)
