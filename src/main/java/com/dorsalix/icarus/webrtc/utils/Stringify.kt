/*
 * Maps each StreamPeerType value to its fixed lowercase label string.
 */
package com.dorsalix.icarus.webrtc.utils

import com.dorsalix.icarus.webrtc.peer.StreamPeerType

internal fun StreamPeerType.stringify(): String {
    // The when has no else branch, so adding an enum constant breaks compilation until it is
    // mapped.
    return when (this) {
        StreamPeerType.PUBLISHER -> "publisher"
        StreamPeerType.SUBSCRIBER -> "subscriber"
    }
}
