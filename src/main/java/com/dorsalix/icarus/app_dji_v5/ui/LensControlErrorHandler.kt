/*
 * Serves as the catch action for the lens control flow, so an upstream failure just ends that
 * collection.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import com.dorsalix.icarus.core_models.local.LensControlState

import kotlinx.coroutines.flow.FlowCollector

class LensControlErrorHandler {
    suspend operator fun invoke(collector: FlowCollector<LensControlState>, e: Throwable) {
        // Errors are swallowed; nothing is emitted.
    }
}
