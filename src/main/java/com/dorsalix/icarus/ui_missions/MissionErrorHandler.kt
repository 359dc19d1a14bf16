/*
 * Empty catch handler for the mission flow: any upstream exception is dropped and collection
 * completes normally.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.rest.Mission
import kotlinx.coroutines.flow.FlowCollector

class MissionErrorHandler {
    suspend operator fun invoke(flow: FlowCollector<Mission>, throwable: Throwable) {
        // Do nothing...
    }
}
