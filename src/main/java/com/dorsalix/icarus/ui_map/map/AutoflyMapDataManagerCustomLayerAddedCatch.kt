/*
 * Suspend catch handler for a String flow; it ignores collector and exception.
 */
package com.dorsalix.icarus.ui_map.map

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun AutoflyMapDataManagerCustomLayerAddedCatch(dataCollector: FlowCollector<String?>,exception: Throwable){
}
