/*
 * Flow collector that casts each emitted value to MissionStatus and hands it, in emission order,
 * to the view's handleMissionStatus.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.MissionStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class MissionStatusCollector<T>(private val scope:CoroutineScope, private val view:MissionsView): FlowCollector<T> {
    override suspend fun emit(value: T) {
        view.handleMissionStatus(value as MissionStatus)
    }
}
