/*
 * Holds the state of a media preview screen: the list of media, the index being shown, and whether
 * overlay controls are visible. The last two are exposed as read-only StateFlows. init must run
 * before currentMedia returns anything, and removing the current item shrinks the list and moves
 * the index to the nearest remaining item.
 */
package com.dorsalix.icarus.ui_media

import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class MediaPreviewViewModel : BaseViewModel() {

    private val _currentIndexFlow: MutableStateFlow<Int> = MutableStateFlow(0)
    val currentIndexFlow = _currentIndexFlow.asStateFlow()

    private val isUIElementsVisibleFlow: MutableStateFlow<Boolean> = MutableStateFlow(true)
    val uiElementsVisibleFlow = isUIElementsVisibleFlow.asStateFlow()

    /**
     * The list is replaced with a new one and never mutated in place, so a list read earlier keeps
     * its old contents.
     */
    var files: List<AutoflyMedia> = emptyList()
        private set

    /**
     * Null when the index is out of range, for example before init or while the index is -1 during
     * a removal.
     */
    val currentMedia
        get() = files.getOrNull(_currentIndexFlow.value)

    fun init(files: List<AutoflyMedia>, startIndex: Int) {
        this.files = files
        _currentIndexFlow.update { startIndex }
    }

    fun selectIndex(index: Int) {
        _currentIndexFlow.update { index }
    }

    /**
     * Returns whether any media remains. For [a, b, c] at index 2, c is removed and the index
     * becomes min(2, 1) = 1. An out-of-range index removes nothing and just reports whether the
     * list is non-empty.
     */
    fun removeCurrentFile(): Boolean {
        val currentIndex = _currentIndexFlow.value
        files.getOrNull(currentIndex) ?: return files.isNotEmpty()
        this@MediaPreviewViewModel.files = files.toMutableList()
            .apply { removeAt(currentIndex) }

        if (files.isEmpty()) return false

        this@MediaPreviewViewModel.files.also { files ->
            val newIndex = currentIndex.coerceAtMost(files.lastIndex)
            // trigger force update
            _currentIndexFlow.value = -1
            _currentIndexFlow.value = newIndex
        }
        return true
    }

    fun toggleUIElementsVisibility() {
        isUIElementsVisibleFlow.update { !it }
    }

    fun showUIElements() {
        isUIElementsVisibleFlow.value = true
    }
}
