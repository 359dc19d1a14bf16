package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.flow.FlowCollector

// Errors of the init flow are ignored.
internal suspend inline fun FlowCollector<Any?>.handleInitFlowError(e: Throwable) {
}
