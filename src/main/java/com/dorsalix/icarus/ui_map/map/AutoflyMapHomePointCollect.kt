/*
 * Collects a home point flow into the map through its collector and error handler.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.HomePointModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Stream trigger for AutoflyMapHomePoint flow.
 *
 */
internal class AutoflyMapHomePointCollect(
    private val flow: Flow<HomePointModel>,
    private val map: AutoflyMap
) {
    /**
     * Returns when the flow completes; an upstream error also ends it normally, because the
     * handler neither rethrows nor emits.
     */
    suspend operator fun invoke(scope: CoroutineScope) =
        flow.catch { AutoflyMapHomePointErrorHandler().invoke(this, it) }
            .collect(AutoflyMapHomePointCollector(scope, map))
}
