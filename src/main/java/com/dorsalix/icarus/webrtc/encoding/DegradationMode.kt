/*
 * Degradation preference carried by an encoding profile, which defaults to DISABLED.
 */
package com.dorsalix.icarus.webrtc.encoding

enum class DegradationMode {
    DISABLED,
    MAINTAIN_FRAMERATE,
    MAINTAIN_RESOLUTION,
}
