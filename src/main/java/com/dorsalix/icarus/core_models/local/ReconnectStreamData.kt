package com.dorsalix.icarus.core_models.local

/**
 * Data used to reconnect a stream.
 */
data class ReconnectStreamData(
    val streamType: StreamType?,
    val remoteAccess: RemoteAccess,
    val isScreenShare: Boolean
)
