/*
 * Passes each File from the flow to the fragment's media manager. An upstream error ends
 * collection quietly instead of throwing.
 */
package com.dorsalix.icarus.ui_media

import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun collectFiles(flow: Flow<File>, fragment: MediaFragment) {
    flow
        // Errors from the folder flow are ignored
        .catch { }
        .collect { file ->
            fragment.mediaManager.updateSDSessionsBaseOnCurrentFolder(file)
        }
}
