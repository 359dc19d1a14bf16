/*
 * Maps each cloud config to a Boolean by collecting the source through a FeatureEnabledCollector
 * built from the downstream collector and id.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FeatureEnabledFlow(
    private val source: Flow<CloudConfig>,
    private val id: String,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(FeatureEnabledCollector<CloudConfig>(collector, id))
    }
}
