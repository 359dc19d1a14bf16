/*
 * Collects missions into the missions screen. Upstream exceptions are swallowed by
 * MissionErrorHandler, and each emitted mission goes to MissionCollector.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.rest.Mission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class MissionCollectLambda(
    private val flow: Flow<Mission>,
    private val view: MissionsView,
) {
    suspend fun run(scope: CoroutineScope) {
        flow
            .catch(MissionErrorHandler()::invoke)
            .collect(MissionCollector(scope, view))
    }
}
