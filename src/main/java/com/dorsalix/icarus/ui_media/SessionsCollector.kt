/*
 * Applies each new session list to the fragment's list. It prunes the selection, replaces the
 * adapter items, restores a saved scroll position once, then refreshes the sync button.
 */
package com.dorsalix.icarus.ui_media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SessionItemModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class SessionsCollector(
    private val fragment: MediaFragment,
    private val collectorScope: CoroutineScope,
) : FlowCollector<List<SessionItemModel>> {
    /**
     * The pruning set comes from mediaManager.localSessions, not from value, so it reflects what
     * the manager holds when emit runs.
     */
    override suspend fun emit(value: List<SessionItemModel>) {
        // Prune selected items that no longer exist
        fragment.selectionViewModel.pruneMissing(
            fragment.mediaManager.localSessions
                .flatMap { it.files }
                .toSet()
        )
        fragment.itemAdapter?.set(value.map { session -> fragment.toListItem(session) })
        fragment.adapter?.notifyAdapterDataSetChanged()
        // Restore scroll position if set
        if (fragment.savedScrollPosition > 0) {
            fragment.layoutManager?.scrollToPosition(fragment.savedScrollPosition)
            // Clearing the position means it is restored only once, so later lists leave the
            // user's scroll alone.
            fragment.savedScrollPosition = 0
        }
        // Update sync button visibility when sessions data changes
        fragment.updateSyncButtonVisibility()
    }
}
