// combineInternal is internal to kotlinx.coroutines
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/**
 * Combines the given flows and rebuilds a cloud config, or null, from the latest value of each.
 */
internal class SpecialCombine(
    private val flows: Array<out Flow<Any?>>,
    private val manager: UserConfigManager,
) : Flow<CloudConfig?> {
    override suspend fun collect(collector: FlowCollector<CloudConfig?>) {
        // Combining starts only after every flow has emitted once. The transform then gets the
        // latest values in the same order as flows, so that order must match the indices it reads.
        collector.combineInternal(
            flows,
            SpecialCombineArray(flows),
            SpecialCombineTransform(manager),
        )
    }
}
