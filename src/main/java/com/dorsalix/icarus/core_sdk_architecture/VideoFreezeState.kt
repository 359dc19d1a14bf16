/*
 * Immutable video freeze snapshot; restartTime defaults to the creation moment in milliseconds.
 */
package com.dorsalix.icarus.core_sdk_architecture

data class VideoFreezeState(
    val isFrozen: Boolean = false,
    val frozenTime: Long = 0,
    val restartTime: Long = System.currentTimeMillis()
)
