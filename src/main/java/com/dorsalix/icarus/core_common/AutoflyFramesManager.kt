/*
 * Passes each incoming YUV frame to every registered callback in the order they were added;
 * callbacks are added and removed by instance.
 */
package com.dorsalix.icarus.core_common

class AutoflyFramesManager : BaseManager() {

    private var dataCallbacks = mutableListOf<YuvDataFrameCallback>()

    fun addCallback(callback: YuvDataFrameCallback) {
        dataCallbacks.add(callback)
    }

    fun removeCallback(callback: YuvDataFrameCallback) {
        runCatching { dataCallbacks.remove(callback) }
    }

    fun onNewFrame(yuvData: YuvData) {
        dataCallbacks.forEach { it.onDataReceive(yuvData) }
    }
}
