package com.dorsalix.icarus.webrtc.audio

/**
 * Routes the phone's audio for a call-like session while it runs.
 */
interface AudioHandler {
    /** Takes the audio for the session. */
    fun start()

    /** Gives the audio back as it was before [start]. */
    fun stop()
}
