/*
 * Builds a RemainingFlightTimeState from an int and four nullable ints, passing each nullable pair
 * swapped: second before first, and fourth before third.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.RemainingFlightTimeState

internal fun batteryConfigFlowMapper(
    value: Int,
    first: Int?,
    second: Int?,
    third: Int?,
    fourth: Int?,
): RemainingFlightTimeState {
    return RemainingFlightTimeState(
        value,
        second,
        first,
        fourth,
        third,
    )
}
