package com.dorsalix.icarus.core_common

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow

/**
 * Performs the actual forwarding loop from [flow] into [upstream].
 */
internal class IdleTimeoutForwarder<T>(
    private val flow: Flow<T>,
    private val upstream: Channel<T>,
) {
    /**
     * Collects all items from flow and forwards them into upstream.
     * Closes the channel on completion; on a non-cancellation
     * exception the channel is closed with that exception instead.
     */
    suspend fun forward() {
        try {
            // send suspends while the channel buffer is full, so a slow receiver holds back
            // collection of the flow instead of dropping items.
            flow.collect { upstream.send(it) }
            // A close without a cause lets receivers drain buffered items before they see the
            // channel as closed.
            upstream.close()
        } catch (e: CancellationException) {
            // Propagate cancellations without closing upstream
            throw e
        } catch (e: Throwable) {
            // Close upstream with the unexpected error
            upstream.close(e)
        }
    }
}
