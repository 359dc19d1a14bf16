/*
 * Collects mission configs into the missions screen. MissionErrorHandler-style swallowing applies
 * here through ConfigErrorHandler, and each value goes to ConfigCollector.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.mission.LocalMissionConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class ConfigCollectLambda(
    private val flow: Flow<LocalMissionConfig>,
    private val view: MissionsView,
) {
    suspend fun run(scope: CoroutineScope) {
        // catch sits before collect, so it only sees upstream exceptions, and its empty handler
        // ends collection quietly without throwing to the caller.
        flow
            .catch(ConfigErrorHandler()::invoke)
            .collect(ConfigCollector(scope, view))
    }
}
