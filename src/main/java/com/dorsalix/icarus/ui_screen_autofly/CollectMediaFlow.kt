/*
 * Feeds each SyncResult from the flow into a MediaCollector built from the calling coroutine scope
 * and the fragment, suspending until the flow ends or fails.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun CoroutineScope.collectMediaFlow(
    flow: Flow<SyncResult?>,
    fragment: BaseAutoflyFragment<*>
) {
    // Upstream errors are swallowed so collection ends quietly
    flow.catch { }
        .collect(MediaCollector(this, fragment))
}
