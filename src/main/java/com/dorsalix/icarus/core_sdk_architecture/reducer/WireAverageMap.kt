/*
 * Converts a stream of nullable int arrays into a stream of truncated averages by handing each
 * element to WireAverageMapCollector.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WireAverageMap(private val flow: Flow<IntArray?>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(WireAverageMapCollector(collector))
    }
}
