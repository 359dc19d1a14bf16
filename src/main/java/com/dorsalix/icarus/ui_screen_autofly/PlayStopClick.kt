/*
 * Starts or stops megaphone playback, shows an error toast on failure, and on success sends events
 * through eventsManager. The time a successful start happens is kept in
 * megaphoneBroadcastStartedAt, so that a later successful stop can report how long the broadcast
 * ran.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.AutoflyEvent

internal suspend fun BaseAutoflyFragment<*>.handlePlayStopClick(
    isStartPlay: Boolean
) {
    // The modes are read before the start or stop call, so the start event reports the state from
    // before the call; each is null if the manager has no state.
    val workMode = megaphoneManager.state?.workMode?.name
    val playMode = megaphoneManager.state?.playMode?.name
    val result = if (isStartPlay) {
        megaphoneManager.startPlay()
    } else {
        megaphoneManager.stopPlay()
    }
    result.onFailure {
        showToast(
            if (isStartPlay) {
                R.string.error_starting_megaphone
            } else {
                R.string.error_stopping_megaphone
            }
        )
    }
    result.onSuccess {
        if (isStartPlay) {
            megaphoneBroadcastStartedAt = System.currentTimeMillis()
            eventsManager.provideEvent(
                AutoflyEvent.MegaphoneBroadcastStarted(
                    workMode,
                    playMode
                )
            )
        } else {
            // A stop emits an event only if a start time was recorded; a failed stop leaves the
            // time set.
            megaphoneBroadcastStartedAt?.let { startedAt ->
                val durationInSeconds = (System.currentTimeMillis() - startedAt) / 1_000
                eventsManager.provideEvent(
                    AutoflyEvent.MegaphoneBroadcastStopped(
                        durationInSeconds
                    )
                )

                // The time is cleared so that a second stop without a new start emits no duplicate
                // event.
                megaphoneBroadcastStartedAt = null
            }
        }
    }
}
