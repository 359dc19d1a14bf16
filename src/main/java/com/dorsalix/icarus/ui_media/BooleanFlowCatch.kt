package com.dorsalix.icarus.ui_media

import kotlinx.coroutines.flow.FlowCollector

/**
 * Swallows e and emits nothing, ending the flow without error.
 */
internal suspend fun FlowCollector<Boolean>.booleanFlowCatch(e: Throwable) {
    // Errors from the flow are ignored.
}
