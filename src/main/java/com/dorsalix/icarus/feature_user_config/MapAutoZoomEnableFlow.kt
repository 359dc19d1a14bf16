/*
 * Turns a stream of cloud configs into a non-null stream of map auto-zoom flags. Each upstream
 * collection is independent, and every config received produces one Boolean downstream.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapAutoZoomEnableFlow(
    private val upstream: Flow<CloudConfig>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(MapAutoZoomEnableCollector<CloudConfig>(collector))
    }
}

class MapAutoZoomEnableCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<CloudConfig> {
    override suspend fun emit(value: CloudConfig) {
        // Missing UI settings default to enabled, so downstream code never sees null.
        collector.emit(value.uiSettings?.isMapAutoZoomEnable ?: true)
    }
}
