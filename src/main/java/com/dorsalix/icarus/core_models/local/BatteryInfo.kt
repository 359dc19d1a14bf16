/*
 * Holds one battery reading; voltage and temperature are optional and default to null.
 */
package com.dorsalix.icarus.core_models.local

data class BatteryInfo(
    val percentage: Int,
    val voltage: Int? = null,
    val temperature: Double? = null,
    val status: BatteryStatusType
)
