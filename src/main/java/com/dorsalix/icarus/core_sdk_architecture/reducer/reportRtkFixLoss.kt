/*
 * Warns about an RTK fix loss by logging the state and playing the matching warning sound.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.RtkConnectionState
import com.dorsalix.icarus.core_sdk_architecture.R
import timber.log.Timber

internal suspend fun TopPanelReducer.reportRtkFixLoss(
    detector: RtkFixLossDetector,
    pair: Pair<RtkConnectionState, Boolean>
) {
    val (state, armed) = pair
    // The detector decides from the state, the armed flag and the current wall-clock time in
    // milliseconds whether to alert.
    if (detector.onState(state, armed, System.currentTimeMillis())) {
        Timber.tag(TopPanelReducer.TAG).w("RTK fix lost in flight: $state")
        audioUtil.playAudio(R.raw.warning_rtk_fix_lost)
    }
}
