/*
 * Feeds each emitted session list into a SessionsCollector bound to the fragment. If the upstream
 * flow throws, collection ends and the exception does not reach the caller.
 */
package com.dorsalix.icarus.ui_media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SessionItemModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun CoroutineScope.collectSessions(
    flow: Flow<List<SessionItemModel>>,
    sessionsCollector: MediaFragment,
) {
    flow
        .catch { throwable -> }
        .collect(SessionsCollector(sessionsCollector, this))
}
