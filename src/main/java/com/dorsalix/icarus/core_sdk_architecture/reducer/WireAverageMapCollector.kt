/*
 * Emits one averaged value downstream for each incoming array.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector

internal class WireAverageMapCollector(private val collector: FlowCollector<Int>) : FlowCollector<IntArray?> {
    override suspend fun emit(value: IntArray?) {
        // Null gives 0, and an empty array gives 0 too because its NaN average converts to 0; [1,
        // 2] averages 1.5, which toInt truncates to 1.
        collector.emit(value?.average()?.toInt() ?: 0)
    }
}
