package com.dorsalix.icarus.core_sdk_architecture

/**
 * State of a metadata update: the current step, file progress and seconds left.
 */
data class MetadataUpdateState(
    val step: com.dorsalix.icarus.core_sdk_architecture.MetadataUpdateStep = com.dorsalix.icarus.core_sdk_architecture.MetadataUpdateStep.PULLING_MEDIA,
    val fileIndex: Int = 0,
    val total: Int = 0,
    /** Seconds remaining, 120 by default. */
    val secondsLeft: Int = 120,
)
