package com.dorsalix.icarus.core_common

/**
 * Each frame goes to every registered callback in the order added; a callback added twice receives
 * it twice.
 */
class AutoflyFramesManager : BaseManager() {

    private var dataCallbacks = mutableListOf<YuvDataCallback1>()

    fun addCallback(callback: YuvDataCallback1) {
        dataCallbacks.add(callback)
    }

    fun removeCallback(callback: YuvDataCallback1) {
        runCatching { dataCallbacks.remove(callback) }
    }

    fun onNewFrame(yuvData: YuvData) {
        dataCallbacks.forEach { it.onDataReceive(yuvData) }
    }
}
