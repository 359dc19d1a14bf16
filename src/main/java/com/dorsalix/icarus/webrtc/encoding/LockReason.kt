package com.dorsalix.icarus.webrtc.encoding

/**
 * Stored in EncodingState.Locked next to the tier that was chosen.
 */
enum class LockReason {
    /** Locked by the capacity probe. */
    PROBE,

    /** Locked to a user-set ceiling. */
    USER_CEILING,

    /** Locked to the fallback tier. */
    FALLBACK,
}
