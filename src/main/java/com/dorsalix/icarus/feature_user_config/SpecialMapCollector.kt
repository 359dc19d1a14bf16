/*
 * Forwards one Boolean per config. The check is exact string equality, so null, "imperial" or
 * "Metric" all yield false.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig

import kotlinx.coroutines.flow.FlowCollector

internal class SpecialMapCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<CloudConfig> {
    override suspend fun emit(value: CloudConfig) {
        downstream.emit(value.measurementSystem == "metric")
    }
}
