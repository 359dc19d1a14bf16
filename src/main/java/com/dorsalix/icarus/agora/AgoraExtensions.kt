/*
 * Adapts Agora RTC engine types for the app. Helpers classify audio volume reports and format them
 * as log text. An AutoflyVideoConfig is mapped to an Agora VideoEncoderConfiguration through
 * private resolution and frame-rate lookups. Numeric RTMP publish state and reason codes are
 * turned into readable names. Every function here is stateless.
 */
package com.dorsalix.icarus.agora

import com.dorsalix.icarus.core_models.local.AutoflyVideoConfig
import com.dorsalix.icarus.core_models.local.FrameRate
import com.dorsalix.icarus.core_models.local.Resolution
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.video.VideoEncoderConfiguration

fun IRtcEngineEventHandler.AudioVolumeInfo.isLocal(): Boolean = uid == 0

/**
 * True only for the entry with uid 0 whose vad is exactly 1, so entries with any other uid are
 * always false.
 */
fun IRtcEngineEventHandler.AudioVolumeInfo.isLocalActive(): Boolean = isLocal() && (vad == 1)

fun IRtcEngineEventHandler.AudioVolumeInfo.info(): String =
    "uid = $uid; vad = $vad; volume = $volume"

/**
 * A null array yields only the header line, "onAudioVolumeIndication:\n".
 */
fun Array<IRtcEngineEventHandler.AudioVolumeInfo>?.info(): String {
    return buildString {
        append("onAudioVolumeIndication:\n")
        this@info?.forEach {
            append("${it.info()}\n")
        }
    }
}

/**
 * Only resolution and frame rate come from the config. Fixed-landscape orientation and the
 * maintain-framerate degradation preference are always applied.
 */
fun AutoflyVideoConfig.toAgoraVideoConfig(): VideoEncoderConfiguration {
    return VideoEncoderConfiguration(
        agoraRes(),
        agoraFrameRate(),
        0,
        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE
    ).apply {
        degradationPrefer =
            VideoEncoderConfiguration.DEGRADATION_PREFERENCE.MAINTAIN_FRAMERATE
    }
}

/**
 * This exhaustive when over Resolution stops compiling if a new enum value is added without a
 * mapping here.
 */
private fun AutoflyVideoConfig.agoraRes(): VideoEncoderConfiguration.VideoDimensions = when (resolution) {
    Resolution.RES_240 -> VideoEncoderConfiguration.VD_424x240
    Resolution.RES_360 -> VideoEncoderConfiguration.VD_640x360
    Resolution.RES_480 -> VideoEncoderConfiguration.VD_840x480
    Resolution.HD -> VideoEncoderConfiguration.VD_1280x720
    Resolution.FULL_HD -> VideoEncoderConfiguration.VD_1920x1080
}

private fun AutoflyVideoConfig.agoraFrameRate() = when (frameRate) {
    FrameRate.RATE_30 -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30
    FrameRate.RATE_15 -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15
    FrameRate.RATE_10 -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10
}

/**
 * The error code is read only when state is 4. For example, state 4 with error 3 gives
 * CONNECTION_TIMEOUT, while state 2 gives RUNNING whatever the error is.
 */
fun rtmpChangeStateConsoleMessage(state: Int, error: Int): String = when (state) {
    0 -> "RTMP_STREAM_PUBLISH_STATE_IDLE"
    1 -> "RTMP_STREAM_PUBLISH_STATE_CONNECTING"
    2 -> "RTMP_STREAM_PUBLISH_STATE_RUNNING"
    3 -> "RTMP_STREAM_PUBLISH_STATE_RECOVERING"
    5 -> "RTMP_STREAM_PUBLISH_STATE_DISCONNECTING"
    // Unlisted codes keep the raw number, so error 11 gives "UNKNOWN ERROR REASON: 11".
    4 -> when (error) {
        0 -> "RTMP_STREAM_PUBLISH_REASON_OK"
        1 -> "RTMP_STREAM_PUBLISH_REASON_INVALID_ARGUMENT"
        2 -> "RTMP_STREAM_PUBLISH_REASON_ENCRYPTED_STREAM_NOT_ALLOWED"
        3 -> "RTMP_STREAM_PUBLISH_REASON_CONNECTION_TIMEOUT"
        4 -> "RTMP_STREAM_PUBLISH_REASON_INTERNAL_SERVER_ERROR"
        5 -> "RTMP_STREAM_PUBLISH_REASON_RTMP_SERVER_ERROR"
        10 -> "RTMP_STREAM_PUBLISH_REASON_FORMAT_NOT_SUPPORTED"
        6 -> "RTMP_STREAM_PUBLISH_ERROR_TOO_OFTEN"
        7 -> "RTMP_STREAM_PUBLISH_REASON_REACH_LIMIT"
        8 -> "RTMP_STREAM_PUBLISH_REASON_NOT_AUTHORIZED"
        9 -> "RTMP_STREAM_PUBLISH_REASON_STREAM_NOT_FOUND"
        else -> "UNKNOWN ERROR REASON: $error"
    }
    else -> "UNKNOWN STATE: $state"
}
