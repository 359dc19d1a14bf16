/*
 * Sealed battery display states: disconnected, or holding a single, aggregate or paired
 * BatteryInfo, so an exhaustive when over it needs no else branch.
 */
package com.dorsalix.icarus.core_models.local

sealed class BatteryWidgetState {
    object Disconnected : BatteryWidgetState()
    data class Single(val info: BatteryInfo) : BatteryWidgetState()
    data class Aggregate(val info: BatteryInfo) : BatteryWidgetState()
    data class Dual(val info1: BatteryInfo, val info2: BatteryInfo) : BatteryWidgetState()
}
