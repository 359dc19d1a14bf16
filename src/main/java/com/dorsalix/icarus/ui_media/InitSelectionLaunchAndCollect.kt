/*
 * Each time the owner reaches the given state, collection of the selection set restarts and the
 * set is mirrored into the UI. A non-empty set enables the back callback, shows the deselect and
 * delete groups and sets the plural delete label, and then the sync button is re-evaluated and the
 * set is pushed into each SessionThumbnailsItem.
 */
package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun MediaFragment.initSelectionLaunchAndCollect(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<Set<AutoflyMedia>>
) {
    lifecycleOwner.repeatOnLifecycle(state) {
        flow.catch {
            // Errors are ignored.
        }.collect { files: Set<AutoflyMedia> ->
            selectionBackCallback.isEnabled = files.isNotEmpty()
            binding.deselectMediaGroup.visibleElseGone(files.isNotEmpty())
            binding.deleteSelectedGroup.visibleElseGone(files.isNotEmpty())
            if (files.isNotEmpty()) {
                binding.deleteSelectedLabel.text =
                    resources.getQuantityString(R.plurals.delete_selected_files, files.size, files.size)
            }
            updateSyncButtonVisibility()
            itemAdapter?.adapterItems?.forEach { item ->
                if (item is SessionThumbnailsItem) {
                    item.selectedFiles = files
                }
            }
            // The notify call runs after the loop because the items are changed in place and only
            // redraw once notified.
            adapter?.notifyAdapterDataSetChanged()
        }
    }
}
