/*
 * Audio state per participant, plus list extensions that also accept a null list.
 */
package com.dorsalix.icarus.core_models.local

data class AudioProfile(
    val isLocalParticipant: Boolean,
    val audioStatus: AudioStatus
)

fun List<AudioProfile>?.localStatus(): AudioStatus? {
    return this?.find { it.isLocalParticipant }?.audioStatus
}

/**
 * Returns ACTIVE if any remote participant is active, else ENABLE_IDLE if any is idle, else
 * DISABLED. Returns null for a null list or one with no remote participants.
 */
fun List<AudioProfile>?.remoteStatus(): AudioStatus? {
    return this
        ?.filter { !it.isLocalParticipant }
        ?.takeIf { it.isNotEmpty() }
        ?.let { participants ->
            AudioStatus.ACTIVE.takeIf { participants.any { it.audioStatus == AudioStatus.ACTIVE } }
                ?: AudioStatus.ENABLE_IDLE.takeIf { participants.any { it.audioStatus == AudioStatus.ENABLE_IDLE } }
                ?: AudioStatus.DISABLED
        }
}
