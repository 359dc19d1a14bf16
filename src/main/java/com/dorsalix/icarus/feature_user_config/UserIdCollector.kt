/*
 * Parses each emitted JSON string as a User and passes its id downstream.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.User

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class UserIdCollector<T>(
  private val collector: FlowCollector<String?>,
  private val launchScope: CoroutineScope,
  private val userConfigManager: UserConfigManager
) : FlowCollector<String> {

  override suspend fun emit(value: String) {
    // Any parse failure becomes null, so malformed input emits null instead of ending collection.
    val user = runCatching {
      userConfigManager.gson.fromJson(value, User::class.java)
    }.getOrNull()
    collector.emit(user?.id)
  }

}
