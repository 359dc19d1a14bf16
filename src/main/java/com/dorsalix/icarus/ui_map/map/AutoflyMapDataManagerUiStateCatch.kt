/*
 * Suspend catch handler for an AutoflyUIState flow; its empty body emits nothing and ignores the
 * exception.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun AutoflyMapDataManagerUiStateCatch(dataCollector: FlowCollector<AutoflyUIState?>,exception: Throwable){
}
