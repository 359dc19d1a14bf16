/*
 * Passes the battery percentage, voltage and current arrays and the active flag, unchanged and in
 * order, to the reducer's mapBattery and returns its widget state.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.BatteryWidgetState

internal suspend fun TopPanelReducer.mapBatteryWidget(
    batteryPercentages: IntArray,
    batteryVoltages: DoubleArray,
    batteryCurrents: IntArray,
    active: Boolean
): BatteryWidgetState {
    return mapBattery(
        batteryPercentages,
        batteryVoltages,
        batteryCurrents,
        active
    )
}
