package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_models.local.RemainingFlightTimeState

internal suspend fun withFormattedRemainingTime(
    state: RemainingFlightTimeState,
    seconds: Int?
): RemainingFlightTimeState {
    // Null or 0 seconds leave flightTimeText null; for example, 0 gives null rather than formatted
    // text.
    val formatted = seconds
        ?.takeIf { it != 0 }
        ?.let { DateUtil.secondsFormatted(it) }
    return state.copy(flightTimeText = formatted)
}
