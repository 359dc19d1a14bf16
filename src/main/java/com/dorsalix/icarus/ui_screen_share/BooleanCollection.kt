/*
 * Feeds each Boolean from the flow into the fragment's record-indicator state; upstream errors are
 * swallowed, so collection just stops.
 */
package com.dorsalix.icarus.ui_screen_share

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collection process for the record indicator flow.
 */
internal object BooleanCollection {
    suspend fun collect(scope: CoroutineScope, flow: Flow<Boolean>, fragment: ScreenShareComposeFragment) {
        // Catch covers only upstream failures; an exception while updating the fragment still
        // propagates.
        flow
            .catch { e -> BooleanErrorHandler.handle(this, e) }
            .collect(BooleanCollector(scope, fragment))
    }
}
