/*
 * Records when audio last played and, optionally, the id of what played.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

data class AudioState(
    val lastPlayedTime: Long,
    val lastPlayedId: Int? = null
)
