/*
 * Immutable record of one stored megaphone audio clip, with size, duration and favourite/playing
 * flags.
 */
package com.dorsalix.icarus.core_models.local.megaphone

data class MegaphoneAudioFile(
    val fileName: String,
    val createdAt: Long,
    val fileSize: Long,
    val durationMs: Long,
    val isFavorite: Boolean = false,
    val isPlaying: Boolean = false,
)
