/*
 * Emits, for each CloudConfig, whether a feature with the given id exists and is enabled.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig

import kotlinx.coroutines.flow.FlowCollector

class FeatureEnabledCollector<T>(
  private val collector: FlowCollector<Boolean>,
  private val id: String
) : FlowCollector<CloudConfig> {

  override suspend fun emit(value: CloudConfig) {
    // A null feature list emits false.
    collector.emit(value.features.orEmpty().any { it.id == id && it.enabled })
  }

}
