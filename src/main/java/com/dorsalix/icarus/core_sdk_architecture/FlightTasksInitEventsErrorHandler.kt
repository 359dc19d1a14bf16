package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.flow.FlowCollector

// Errors of the init flow are ignored.
internal suspend inline fun FlowCollector<AutoflyEvent>.handleInitFlowError(e: Throwable) {
}
