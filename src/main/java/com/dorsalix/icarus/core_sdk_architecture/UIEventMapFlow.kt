/*
 * Exposes a UIEvent flow as a Flow<Unit>: collecting it collects the source through
 * UIEventMapCollector, so each event arrives as Unit.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_sdk_architecture.mission.UIEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UIEventMapFlow(
    private val flow: Flow<UIEvent>
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(UIEventMapCollector(collector))
    }
}
