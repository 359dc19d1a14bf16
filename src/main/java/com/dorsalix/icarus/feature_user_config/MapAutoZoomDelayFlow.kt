/*
 * Derives the map auto-zoom delay, in seconds, from each upstream cloud config. Collecting wraps
 * the downstream collector so that every config becomes exactly one integer emission.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapAutoZoomDelayFlow(
    private val upstream: Flow<CloudConfig>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(MapAutoZoomDelayCollector<CloudConfig>(collector))
    }
}

class MapAutoZoomDelayCollector<T>(
    private val collector: FlowCollector<Int>
) : FlowCollector<CloudConfig> {
    override suspend fun emit(value: CloudConfig) {
        // When the lookup yields null, 8 is used instead. For example, a config without UI
        // settings emits 8, while one with a delay of 3 emits 3.
        collector.emit(value.uiSettings?.mapAutoZoomDelaySec ?: 8)
    }
}
