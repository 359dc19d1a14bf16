/*
 * Suspend catch handler for a coordinate flow; its empty body emits no value to the collector and
 * drops the exception.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun AutoflyMapDataManagerHomePointLocationCatch(dataCollector: FlowCollector<AutoflyLocationCoordinate2D?>,exception: Throwable){
}
