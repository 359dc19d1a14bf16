/*
 * Suspend catch handler for an AircraftLimitData flow; its empty body emits nothing and ignores
 * the exception.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_models.local.AircraftLimitData
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun AutoflyMapDataManagerAircraftLimitDataCatch(dataCollector: FlowCollector<AircraftLimitData?>,exception: Throwable){
}
