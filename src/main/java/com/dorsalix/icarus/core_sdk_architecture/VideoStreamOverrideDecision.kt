/*
 * Pairs a nullable stream URI with an explicit flag for override decisions.
 */
package com.dorsalix.icarus.core_sdk_architecture

data class VideoStreamOverrideDecision(
    val uri: String?,
    val explicit: Boolean
)
