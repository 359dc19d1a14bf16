package com.dorsalix.icarus.ui_media

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits nothing, so an upstream error just completes the flow.
 */
internal suspend fun FlowCollector<Boolean>.deselectFoldersCatch(e: Throwable) {
    // Errors from the flow are ignored.
}
