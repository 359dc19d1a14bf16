/*
 * Maps each cloud config to true only when its measurement system equals "metric", by collecting
 * the source through a SpecialMapCollector.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SpecialMap(private val source: Flow<CloudConfig>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(SpecialMapCollector(collector))
    }
}
