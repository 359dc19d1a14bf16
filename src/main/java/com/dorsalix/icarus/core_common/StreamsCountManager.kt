/*
 * Counts finished streams: streamNum rises by one on each stop that follows a start, and extra
 * stops are ignored.
 */
package com.dorsalix.icarus.core_common

class StreamsCountManager() {

    private var isStreaming = false
    var streamNum = 0
        private set

    fun onStreamStarted() {
        isStreaming = true
    }

    fun onStreamStopped() {
        if (!isStreaming) return

        isStreaming = false
        streamNum += 1
    }
}
