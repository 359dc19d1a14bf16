/*
 * Applies visibleElseGone to the fragment's remoteAccessSelector for each StreamType, skipping a
 * null selector.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.StreamType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class StreamTypeVisibilityCollector(
    private val scope: CoroutineScope,
    private val fragment: BaseAutoflyFragment<*>
) : FlowCollector<StreamType> {
    override suspend fun emit(value: StreamType) {
        // True only when the type isn't DISABLED, isStateMissions() is false and
        // isConductorFocusMode is false; e.g. DISABLED gives false whatever the other two say.
        fragment.remoteAccessSelector?.visibleElseGone(value != StreamType.DISABLED && !fragment.baseUIViewModel.isStateMissions() && !fragment.isConductorFocusMode)
    }
}
