/*
 * Pipes a Boolean flow into DeselectFoldersVisibilityEmitter and sends flow errors to
 * deselectFoldersCatch.
 */
package com.dorsalix.icarus.ui_media

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun MediaFragment.collectDeselectFolders(
    scope: CoroutineScope,
    flow: Flow<Boolean>
) {
    // catch sits before collect, so exceptions thrown by the emitter still propagate.
    flow
        .catch { deselectFoldersCatch(it) }
        .collect(
            DeselectFoldersVisibilityEmitter(
                scope = scope,
                fragment = this
            )
        )
}
