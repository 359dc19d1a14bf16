/*
 * Forwards, for each CloudConfig received, the ids of its enabled features to the wrapped
 * collector.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig

import kotlinx.coroutines.flow.FlowCollector

class CloudFeatureIdsCollector<T>(
  private val collector: FlowCollector<List<String>>
) : FlowCollector<CloudConfig> {

  override suspend fun emit(value: CloudConfig) {
    // Null features yield an empty list.
    collector.emit(
      value.features.orEmpty()
        .filter { it.enabled }
        .map { it.id }
    )
  }

}
