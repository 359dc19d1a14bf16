package com.dorsalix.icarus.app_dji_v5.ui

import kotlinx.coroutines.flow.FlowCollector

// Errors from the flow are swallowed; nothing is emitted.
@Suppress("UNUSED_PARAMETER", "RedundantSuspendModifier")
suspend fun FlowCollector<Boolean>.catchFlowError(e: Throwable) {
}
