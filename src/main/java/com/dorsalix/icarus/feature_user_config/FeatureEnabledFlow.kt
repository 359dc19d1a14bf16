package com.dorsalix.icarus.feature_user_config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect call wraps the downstream collector anew, so collectors share no state.
 */
internal class FeatureEnabledFlow(
    private val source: Flow<@JvmSuppressWildcards Any?>,
    private val id: String,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(FeatureEnabledFlowCollector(collector, id))
    }
}
