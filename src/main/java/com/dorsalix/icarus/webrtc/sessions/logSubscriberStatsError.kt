/*
 * Logs a subscriber stats collection failure at error level with its stack trace.
 */
package com.dorsalix.icarus.webrtc.sessions

import timber.log.Timber

fun logSubscriberStatsError(e: Throwable) {
    Timber.tag("WebRtcPrivateClient").e(e, "[startReceiving] Error collecting subscriber stats")
}
