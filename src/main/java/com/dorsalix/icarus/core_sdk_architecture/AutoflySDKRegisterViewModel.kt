package com.dorsalix.icarus.core_sdk_architecture

/**
 * Decides the stream-URL override for the typed URL: a blank URL gives a null URL and a
 * non-explicit decision; otherwise the trimmed URL is applied explicitly.
 */
internal fun decideVideoStreamOverride(typedVideoStreamUrl: String): VideoStreamOverrideDecision {
    // "  abc " applies "abc" explicitly; "   " gives a null URL and explicit false.
    val trimmed = typedVideoStreamUrl.trim().takeIf { it.isNotBlank() }
    return VideoStreamOverrideDecision(urlToApply = trimmed, explicit = trimmed != null)
}
