package com.dorsalix.icarus.ui_map.map

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * An upstream failure ends collection until the lifecycle restarts it.
 */
internal suspend fun CoroutineScope.AutoflyMapPositionChangeBlock(flow: Flow<Unit>,map: AutoflyMap) {
    // Errors from the flow are ignored
    flow.catch { }.collect(AutoflyMapPositionChangeCollector(this, map))
}
