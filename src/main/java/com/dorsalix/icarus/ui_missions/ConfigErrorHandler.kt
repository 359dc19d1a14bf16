/*
 * Empty catch handler for the config flow: any upstream exception is discarded, so collection
 * completes normally.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.mission.LocalMissionConfig
import kotlinx.coroutines.flow.FlowCollector

class ConfigErrorHandler {
    suspend operator fun invoke(flow: FlowCollector<LocalMissionConfig>, throwable: Throwable) {
        // Do nothing...
    }
}
