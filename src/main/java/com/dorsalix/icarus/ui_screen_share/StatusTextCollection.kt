/*
 * Turns status text into a visibility flag: non-null shows the status, null hides it; upstream
 * errors end collection silently.
 */
package com.dorsalix.icarus.ui_screen_share

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collection process for the status text flow.
 */
internal object StatusTextCollection {
    suspend fun collect(scope: CoroutineScope, flow: Flow<String?>, fragment: ScreenShareComposeFragment) {
        // An empty string is non-null, so it still shows the status.
        flow
            .catch { e -> StatusTextErrorHandler.handle(this, e) }
            .collect(StatusTextCollector(scope, fragment))
    }
}
