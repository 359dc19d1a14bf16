/*
 * Turns a cloud config stream into max-zoom integers, collecting upstream once per collect call
 * through a MaxZoomFlowCollector that wraps the caller's collector.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MaxZoomFlow(private val upstream: Flow<CloudConfig>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(MaxZoomFlowCollector(collector))
    }
}
