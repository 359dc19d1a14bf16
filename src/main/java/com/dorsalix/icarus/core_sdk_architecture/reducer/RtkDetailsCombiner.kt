package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.RtkPositioningSolution

internal fun rtkDetailsCombiner(
    details: TopPanelReducer.RtkDetails,
    solution: RtkPositioningSolution?,
    timestamp: Long?,
): TopPanelReducer.RtkDetails {
    // A null solution becomes UNKNOWN and a null timestamp overwrites the earlier value. All other
    // fields are kept.
    return details.copy(solution = solution ?: RtkPositioningSolution.UNKNOWN, secondsSinceFix = timestamp)
}
