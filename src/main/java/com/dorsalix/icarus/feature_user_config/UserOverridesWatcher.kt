/*
 * Reports local user overrides as user patches once they stop changing for five seconds.
 */
package com.dorsalix.icarus.feature_user_config

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull

// Monitors local user overrides to generate user patches with a debounce.
internal class UserOverridesWatcher(
  private val userConfigManager: UserConfigManager
) {

  suspend operator fun invoke(id: String) = with(userConfigManager) {
    // Null overrides are dropped before debouncing, and collectLatest cancels an in-flight report
    // when a newer value arrives.
    localUserOverridesFlow
      .filterNotNull()
      .debounce(5.toDuration(DurationUnit.SECONDS))
      .collectLatest(UserPatchReporter(this)::invoke)
  }

}
