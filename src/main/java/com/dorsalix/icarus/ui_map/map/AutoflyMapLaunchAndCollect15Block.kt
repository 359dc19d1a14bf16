package com.dorsalix.icarus.ui_map.map

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun CoroutineScope.AutoflyMapLaunchAndCollect15Block(flow: Flow<List<String>>, map: AutoflyMap) {
    // catch covers only upstream failures; exceptions thrown by the collector still propagate.
    flow
            .catch { AutoflyMapLaunchAndCollect15Catch(it) }
            .collect(AutoflyMapLaunchAndCollect15Collector(this, map))
}
