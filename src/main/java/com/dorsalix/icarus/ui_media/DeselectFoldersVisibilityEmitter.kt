/*
 * A FlowCollector that passes each emitted Boolean to visibleElseGone on the fragment's
 * deselectFoldersButtonGroup, so the latest value sets the group's visibility.
 */
package com.dorsalix.icarus.ui_media

import com.dorsalix.icarus.core_common.ui.visibleElseGone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class DeselectFoldersVisibilityEmitter(
    private val scope: CoroutineScope,
    private val fragment: MediaFragment
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        val visible = value
        fragment.binding.deselectFoldersButtonGroup.visibleElseGone(visible)
    }
}
