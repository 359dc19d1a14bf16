/*
 * Renders each directory listing into the media fragment while the owner is at least in the given
 * state. It rebuilds the directory list with click callbacks, sizes the media grid, and refreshes
 * the path, progress and visibility.
 */
package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun launchCollectDirectories(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<DirectoriesData>,
    fragment: MediaFragment,
    model: DirectoryPickerViewModel
) {
    // Collection restarts whenever the owner reaches state and is cancelled when it drops below
    // it, so this call returns only once the owner is destroyed.
    owner.repeatOnLifecycle(state) {
        flow
            // Errors from the directory flow are ignored
            .catch { }
            .collect { directories ->
                with(fragment) {
                    binding.dirsBackButton.visibleElseGone(directories.isBackAllowed)

                    directoriesItemsAdapter?.setNewList(
                        directories.files.map { file ->
                            DirectoryItem(
                                file,
                                fragment::onDirectoryClick,
                                fragment::onDirectoryLongClick
                            )
                        }
                    )

                    // The saved position is applied once and then cleared, so later emissions
                    // leave the user's current scroll alone.
                    if (savedDirsScrollPosition > 0) {
                        directoriesLayoutManager?.scrollToPosition(savedDirsScrollPosition)
                        savedDirsScrollPosition = 0
                    }

                    // Fall back to 6 columns when the list isn't measured yet
                    val spanCount = binding.sessionRecyclerView.width / resources.getDimensionPixelSize(R.dimen.thumbnail_width)
                    // For example, a width of 1080 px with a 180 px thumbnail gives 6 columns. A
                    // width of 0, or one narrower than a thumbnail, gives 0 and falls back to 6.
                    mediaManager.spanCount = spanCount.takeIf { it != 0 } ?: 6

                    binding.path.text = model.parentFile?.canonicalPath
                    binding.directoriesProgress.visibleElseGone(directories.isLoading)
                    binding.directoriesGroup.visibleElseGone(directories.files.isNotEmpty())
                    updateSyncButtonVisibility()
                }
            }
    }
}
