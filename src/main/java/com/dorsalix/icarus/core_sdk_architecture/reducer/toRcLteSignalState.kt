package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.LTEConnectionState
import com.dorsalix.icarus.core_models.local.RcLteSignalState

/**
 * Builds an RcLteSignalState; a null signal becomes 0, so a missing reading and a zero reading
 * look the same.
 */
internal suspend fun toRcLteSignalState(
    signal: Int?,
    state: LTEConnectionState
): RcLteSignalState = RcLteSignalState(signal ?: 0, state)
