package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig

import kotlinx.coroutines.flow.FlowCollector

class MaxZoomFlowCollector(private val downstream: FlowCollector<Int>) :
    FlowCollector<CloudConfig> {
    /**
     * Emits one Int per config without deduplication, so repeated configs re-emit.
     */
    override suspend fun emit(value: CloudConfig) {
        // Falls back to zoom level 17 when the config sets no map max zoom
        downstream.emit(value.uiSettings?.mapMaxZoom ?: 17)
    }
}
