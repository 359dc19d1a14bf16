/*
 * Describes which stream options are offered. With defaults, two stream types and screen sharing
 * are available, and the audio, proxy and video options are not.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyStreamAvailableSettings(
    val availableStreamsTypes: List<StreamType> = listOf(StreamType.RTC_STREAM_WHIP, StreamType.DISABLED),
    val localAudioChangeSupported: Boolean = false,
    val remoteAudioChangeSupported: Boolean = false,
    val videoResolutionsSupported: List<Resolution> = emptyList(),
    val videoFrameRatesSupported: List<FrameRate> = emptyList(),
    val proxyEnablingSupported: Boolean = false,
    val screenShareModeSupported: Boolean = true,
) {
    /**
     * True when either list is non-empty, so one supported frame rate alone enables video
     * settings.
     */
    val videoSettingsSupported: Boolean
        get() = videoResolutionsSupported.isNotEmpty() || videoFrameRatesSupported.isNotEmpty()
}
