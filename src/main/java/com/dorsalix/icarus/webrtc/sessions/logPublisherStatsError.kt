/*
 * Logs a publisher stats collection failure at error level with its stack trace.
 */
package com.dorsalix.icarus.webrtc.sessions

import timber.log.Timber

fun logPublisherStatsError(e: Throwable) {
    Timber.tag("WebRtcPrivateClient").e(e, "[startCustomVideoSourceStreaming] Error collecting publisher stats")
}
