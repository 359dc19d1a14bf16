package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudFeatureIds

// Registers the enabled cloud features as super properties of the events manager.
internal class FeatureSuperPropertiesUpdater(
  private val userConfigManager: UserConfigManager
) {

  suspend operator fun invoke(cloudFeatureIds: List<String>) = with(userConfigManager) {
    eventsManager.registerSuperProperties(
      buildMap {
        // Sorting makes the joined string independent of cloud order, e.g. ["b","a"] gives "a,b".
        put("features_enabled", cloudFeatureIds.sorted().joinToString(","))
        // Every known id gets a key, so disabled features are sent as false.
        CloudFeatureIds.ALL.forEach { id ->
          put("${id}_enabled", id in cloudFeatureIds)
        }
      }
    )
  }

}
