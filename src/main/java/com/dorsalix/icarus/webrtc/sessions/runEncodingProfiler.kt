package com.dorsalix.icarus.webrtc.sessions

import com.dorsalix.icarus.webrtc.encoding.EncodingState
import com.dorsalix.icarus.webrtc.encoding.WhipEncodingProfiler

import kotlinx.coroutines.delay

import timber.log.Timber

// Waits up to 15 s for the profiler to start, lets the probe run for 10 s, then locks the encoding.
internal suspend fun runEncodingProfiler(profiler: WhipEncodingProfiler, self: WebRtcSessionManagerImpl) {
    var waited = 0L
    // Polls every 250 ms, so at most 60 checks before giving up.
    while (!profiler.hasStarted && waited < 15000L) {
        delay(250L)
        waited += 250L
    }

    if (profiler.hasStarted) {
        delay(10000L)
    } else {
        Timber.tag("WebRtcPrivateClient").w("[probe] No stats after 15000ms, locking now")
    }

    // Reached on both paths, so the deadline always fires; only a Locked result is passed on.
    val encodingState = profiler.onProbeDeadline()
    if (encodingState is EncodingState.Locked) {
        self.onEncodingLocked(encodingState)
    }
}
