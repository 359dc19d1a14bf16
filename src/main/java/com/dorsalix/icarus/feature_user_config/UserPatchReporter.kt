/*
 * Guards the UserPatch event so that configs with nothing to patch never reach the events manager.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.rest.CloudConfig

import timber.log.Timber

// Reports the config as a user patch unless all of its patchable properties are empty.
internal class UserPatchReporter(
  private val userConfigManager: UserConfigManager
) {

  suspend operator fun invoke(config: CloudConfig) {
    // Lists count as set only when non-null and non-empty, so a config whose only data is an empty
    // buttons list is skipped, while the other fields just need to be non-null.
    val hasWhitelistedProperties = config.measurementSystem != null ||
      config.missionConfig != null ||
      config.mediaConfig != null ||
      config.streamConfig != null ||
      !config.buttonsConfig.isNullOrEmpty() ||
      !config.rtkNTRIPConfigs.isNullOrEmpty() ||
      config.uiSettings != null
    if (!hasWhitelistedProperties) {
      Timber.tag("USER_CONFIG").d("Skipping patch of all-null config.")
      return
    }
    userConfigManager.eventsManager.provideEvent(AutoflyEvent.UserPatch(config))
  }

}
