/*
 * Holds one direction's sensing flags and distances, defaulting to false flags and null distances.
 */
package com.dorsalix.icarus.core_models.local.obstacle

data class AutoflyPerceptionDirectionInfo(
    val direction: AutoflyPerceptionDirection,
    val isWorking: Boolean = false,
    val isEnabled: Boolean = false,
    val warnDistance: Float? = null,
    val brakeDistance: Float? = null,
)
