/*
 * Immutable snapshot of megaphone settings and activity. The boolean properties are computed from
 * workMode, status and uploadProgress, so callers change those fields through copy instead of
 * setting the flags.
 */
package com.dorsalix.icarus.core_models.local.megaphone

data class MegaphoneState(
    val isMegaphoneAvailable: Boolean = false,
    val volume: Int = 0,
    val playMode: MegaphonePlayMode = MegaphonePlayMode.SINGLE,
    val workMode: MegaphoneWorkMode = MegaphoneWorkMode.VOICE,
    val status: MegaphoneStatus = MegaphoneStatus.IDLE,
    val uploadProgress: Int? = null,
    val payloadIndex: MegaphonePayloadIndex = MegaphonePayloadIndex.UNKNOWN,
    val autoPlay: Boolean = true,
    val pushedFilePath: String? = null,
) {
    val isPlaying: Boolean
        get() = status == MegaphoneStatus.PLAYING

    /**
     * True in REAL_TIME mode while transmitting or playing; for example, REAL_TIME with PLAYING
     * gives true, but VOICE with PLAYING gives false.
     */
    val isRealTimeBroadcasting: Boolean
        get() = workMode == MegaphoneWorkMode.REAL_TIME &&
                (status == MegaphoneStatus.IN_TRANSMISSION || status == MegaphoneStatus.PLAYING)

    val isRecordingAudio: Boolean
        get() = workMode == MegaphoneWorkMode.VOICE &&
                status == MegaphoneStatus.IN_TRANSMISSION

    /**
     * Whenever this is true, isRecordingAudio is also true; the only extra condition is a non-null
     * uploadProgress.
     */
    val isUploadingFile: Boolean
        get() = workMode == MegaphoneWorkMode.VOICE &&
                status == MegaphoneStatus.IN_TRANSMISSION &&
                uploadProgress != null
}
