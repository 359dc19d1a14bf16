package com.dorsalix.icarus.app_dji_v5.ui

import kotlinx.coroutines.flow.FlowCollector

// Errors from the collected flow are ignored.
private suspend fun FlowCollector<Boolean>.ignoreBooleanFlowError(it: Throwable) {
}
