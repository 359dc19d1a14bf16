/*
 * Tracks a multi-select set of media for a list screen. Selection mode is on exactly when the set
 * is non-empty. A long click always toggles an item, and so can start the mode. A plain click
 * toggles only while the mode is on and otherwise returns false, leaving the click to the caller.
 */
package com.dorsalix.icarus.ui_media

import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class MediaSelectionViewModel : BaseViewModel() {

    private val _selectedFilesFlow: MutableStateFlow<Set<AutoflyMedia>> = MutableStateFlow(emptySet())
    val selectedFilesFlow: StateFlow<Set<AutoflyMedia>> = _selectedFilesFlow.asStateFlow()
    val selectedFiles: Set<AutoflyMedia> get() = _selectedFilesFlow.value

    val isInSelectionMode get() = selectedFiles.isNotEmpty()

    fun longClicked(media: AutoflyMedia) {
        toggle(media)
    }

    /**
     * Returns true when the click was used for selection, and false when nothing is selected and
     * the caller should handle it.
     */
    fun clicked(media: AutoflyMedia): Boolean = when (isInSelectionMode) {
        true -> {
            toggle(media)
            true
        }
        false -> false
    }

    fun clearSelection() {
        _selectedFilesFlow.update { emptySet() }
    }

    /**
     * Drops selected media that are no longer in available. For a selection of {a, b} and
     * available {b, c}, the selection becomes {b}. It returns early when nothing is selected.
     */
    fun pruneMissing(available: Set<AutoflyMedia>) {
        if (selectedFiles.isEmpty()) return
        _selectedFilesFlow.update { it.intersect(available) }
    }

    /**
     * Membership depends on AutoflyMedia equality, so two equal media objects count as one
     * selection.
     */
    private fun toggle(media: AutoflyMedia) {
        _selectedFilesFlow.update { current ->
            if (current.contains(media)) {
                current - media
            } else {
                current + media
            }
        }
    }
}
