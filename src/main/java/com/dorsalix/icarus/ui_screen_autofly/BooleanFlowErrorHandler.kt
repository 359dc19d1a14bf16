package com.dorsalix.icarus.ui_screen_autofly

import kotlinx.coroutines.flow.FlowCollector

// Errors from the Boolean confirmation flow are ignored.
internal suspend fun FlowCollector<Boolean>.handleBooleanFlowError(e: Throwable) {
}
