package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.RtkConnectionState

internal fun rtkLinkCombiner(
    first: Boolean,
    second: Boolean,
    state: RtkConnectionState,
    index: Int,
    third: Boolean,
): TopPanelReducer.RtkDetails {
    // The booleans map in order: first is bearing in use, second is position in use, third is RTK
    // enabled. The index becomes the satellite count.
    return TopPanelReducer.RtkDetails(
        isRtkBearingInUse = first,
        isRtkPositionInUse = second,
        mRtkState = state,
        satellites = index,
        isRtkEnabled = third,
    )
}
