/*
 * Ignores errors raised while collecting mission UI state: nothing is emitted downstream and the
 * exception is not rethrown.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.mission.MissionUIState

import kotlinx.coroutines.flow.FlowCollector

internal class MissionUIStateErrorHandler {
    suspend operator fun invoke(
        collector: FlowCollector<MissionUIState>,
        e: Throwable
    ) { // do nothing
    }
}
