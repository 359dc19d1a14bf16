/*
 * Mirrors each megaphone state onto the fragment's megaphone view and button; a null state resets
 * the view to a default MegaphoneState, and any absent view is skipped.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class MegaphoneCollector(
    private val scope: CoroutineScope,
    private val fragment: BaseAutoflyFragment<*>
) : FlowCollector<MegaphoneState?> {
    override suspend fun emit(value: MegaphoneState?) {
        fragment.megaphoneView?.state = value ?: MegaphoneState()
        // The button gets the active background if broadcasting, recording or playing is true; a
        // null value counts as all false.
        fragment.megaphoneButton?.setBackgroundResource(
            if (
                value?.isRealTimeBroadcasting == true
                || value?.isRecordingAudio == true
                || value?.isPlaying == true
            )
                R.drawable.drawable_top_right_widget_active_background
            else
                R.drawable.drawable_dji_afc_widget_background
        )
    }
}
