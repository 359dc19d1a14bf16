/*
 * Pushes each emitted comment-history list into the fragment's comment input view, and skips
 * emissions while that view is null.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun LifecycleOwner.collectCommentHistory(
    fragment: BaseAutoflyFragment<*>,
    minActiveState: Lifecycle.State,
    flow: Flow<List<String>>
) {
    // Collection restarts each time the lifecycle reaches minActiveState and is cancelled when it
    // falls below that state.
    repeatOnLifecycle(minActiveState) {
        flow
            // Upstream errors are ignored.
            .catch { }
            .collect { model -> fragment.customCommentInputView?.setInitHistory(model) }
    }
}
