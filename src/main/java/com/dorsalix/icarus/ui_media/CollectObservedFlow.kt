/*
 * Collects a flow into the collector that the MediaFragment supplies, and ends quietly if the
 * upstream flow throws.
 */
package com.dorsalix.icarus.ui_media

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun CoroutineScope.collectObservedFlow(
    flow: Flow<Any?>,
    observedFlowCollector: MediaFragment,
) {
    flow
        .catch { throwable -> }
        .collect(observedFlowCollector.observedFlowCollector())
}
