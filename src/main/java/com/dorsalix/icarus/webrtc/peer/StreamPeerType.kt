/*
 * Names the two roles a stream peer takes, publishing or subscribing; visible only within this
 * module.
 */
package com.dorsalix.icarus.webrtc.peer

internal enum class StreamPeerType {
    PUBLISHER,
    SUBSCRIBER,
}
