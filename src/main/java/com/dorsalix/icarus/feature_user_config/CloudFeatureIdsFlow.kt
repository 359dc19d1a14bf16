/*
 * Exposes a CloudConfig flow as a flow of enabled feature id lists, collecting the source once per
 * downstream collection.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CloudFeatureIdsFlow(
  private val source: Flow<CloudConfig>
) : Flow<List<String>> {

  override suspend fun collect(collector: FlowCollector<List<String>>) {
    source.collect(CloudFeatureIdsCollector<List<String>>(collector))
  }

}
