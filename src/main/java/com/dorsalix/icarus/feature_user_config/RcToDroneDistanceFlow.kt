/*
 * Projects each cloud config onto the setting that shows the controller-to-drone distance.
 * Collection delegates to the upstream flow through a collector that emits exactly one Boolean per
 * config.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RcToDroneDistanceFlow(
    private val upstream: Flow<CloudConfig>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(RcToDroneDistanceCollector<CloudConfig>(collector))
    }
}

class RcToDroneDistanceCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<CloudConfig> {
    /**
     * Missing UI settings count as on, so the output type can stay non-nullable.
     */
    override suspend fun emit(value: CloudConfig) = collector.emit(value.uiSettings?.isRcToDroneDistanceOn ?: true)
}
