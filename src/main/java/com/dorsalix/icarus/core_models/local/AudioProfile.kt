package com.dorsalix.icarus.core_models.local

/**
 * Pairs an audio status with whether it belongs to the local participant.
 */
data class AudioProfile(
    val isLocalParticipant: Boolean,
    val audioStatus: AudioStatus
)
