/*
 * Stops the session manager's streaming after logging, at debug level, that screen-share
 * permission was revoked; the log always comes before the stop call.
 */
package com.dorsalix.icarus.webrtc.sessions

import timber.log.Timber

suspend fun stopStreamingOnScreenRevoke(self: WebRtcSessionManagerImpl) {
    Timber.tag("WebRtcPrivateClient")
        .d("[ScreenCapturer] Stopping streaming due to screen share permission revoked")
    self.stopStreaming()
}
