package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.RtkConnectionState

/**
 * Bundles an RTK connection state with the armed flag into a Pair, state first.
 */
internal suspend fun pairRtkFixState(
    state: RtkConnectionState,
    armed: Boolean
): Pair<RtkConnectionState, Boolean> = state to armed
