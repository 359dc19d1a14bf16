/*
 * Wraps a flow of JSON strings as a flow of user ids, parsing each string with the manager's Gson.
 */
package com.dorsalix.icarus.feature_user_config

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserIdFlow(
  private val source: Flow<String>,
  private val launchScope: CoroutineScope,
  private val userConfigManager: UserConfigManager
) : Flow<String?> {

  override suspend fun collect(collector: FlowCollector<String?>) {
    // Each downstream collect collects the source anew.
    source.collect(
      UserIdCollector<String?>(
        collector,
        launchScope,
        userConfigManager
      )
    )
  }

}
