package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.RtkConnectionState

internal fun rtkLinkCombiner(
    first: Boolean,
    second: Boolean,
    state: RtkConnectionState,
    index: Int,
    third: Boolean,
): TopPanelReducer.RtkDetails {
    // The booleans map in order: first is hardware connected, second is RTK enabled, third is
    // keeping status. The index becomes the satellite count.
    return TopPanelReducer.RtkDetails(
        hardwareConnected = first,
        enabled = second,
        connectionState = state,
        satelliteCount = index,
        keepingStatus = third,
    )
}
