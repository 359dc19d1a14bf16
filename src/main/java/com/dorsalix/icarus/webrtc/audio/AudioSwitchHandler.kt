package com.dorsalix.icarus.webrtc.audio

import android.content.Context
import android.media.AudioManager
import timber.log.Timber

/**
 * Puts the audio in communication mode with audio focus for the stream's microphone and
 * push-to-talk playback, on the speaker unless a headset is plugged in; [stop] restores the mode
 * and speaker state found at [start].
 */
class AudioSwitchHandler(context: Context) : AudioHandler {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
        Timber.tag(TAG).d("[focus] change: $change")
    }

    private var started = false
    private var previousMode = AudioManager.MODE_NORMAL
    private var previousSpeakerphoneOn = false

    @Suppress("DEPRECATION")
    override fun start() {
        if (started) return
        started = true
        previousMode = audioManager.mode
        previousSpeakerphoneOn = audioManager.isSpeakerphoneOn
        audioManager.requestAudioFocus(
            focusListener,
            AudioManager.STREAM_VOICE_CALL,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
        )
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isSpeakerphoneOn = !audioManager.isWiredHeadsetOn
        Timber.tag(TAG).d("[start] speakerphone: ${audioManager.isSpeakerphoneOn}")
    }

    @Suppress("DEPRECATION")
    override fun stop() {
        if (!started) return
        started = false
        audioManager.isSpeakerphoneOn = previousSpeakerphoneOn
        audioManager.mode = previousMode
        audioManager.abandonAudioFocus(focusListener)
        Timber.tag(TAG).d("[stop] audio restored")
    }

    private companion object {
        const val TAG = "AudioSwitchHandler"
    }
}
