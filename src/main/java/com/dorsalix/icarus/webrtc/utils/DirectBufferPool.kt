/*
 * Keeps a thread-safe queue of direct ByteBuffers of one fixed size, filled with poolSize buffers
 * at construction; callers take a buffer and later release it back for reuse.
 */
package com.dorsalix.icarus.webrtc.utils

import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue

class DirectBufferPool(
    private val bufferSize: Int,
    poolSize: Int,
) {

    private val pool = ConcurrentLinkedQueue<ByteBuffer>()

    init {
        repeat(poolSize) {
            pool.add(ByteBuffer.allocateDirect(bufferSize))
        }
    }

    fun take(): ByteBuffer {
        // An empty queue causes a fresh allocation rather than blocking, so released buffers can
        // grow the pool past poolSize.
        return pool.poll() ?: ByteBuffer.allocateDirect(bufferSize)
    }

    fun release(buffer: ByteBuffer) {
        (buffer as Buffer).clear()
        pool.add(buffer)
    }
}
