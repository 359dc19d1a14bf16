/*
 * Collector that casts each value to UIEvent and forwards Unit to the wrapped collector, whatever
 * the event.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_sdk_architecture.mission.UIEvent
import kotlinx.coroutines.flow.FlowCollector

internal class UIEventMapCollector<T>(private val collector: FlowCollector<Unit>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit(
            when (value as UIEvent) {
                else -> Unit
            }
        )
    }
}
