package com.dorsalix.icarus.core_common

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult

/**
 * Safely receives the next element, returning ChannelResult even if the channel is closed.
 */
internal class CatchingReceiver<T>(private val upstream: Channel<T>) {
    /**
     * A closed channel yields a closed result carrying any close cause instead of throwing.
     */
    suspend fun receive(): ChannelResult<T> = upstream.receiveCatching()
}
