package com.dorsalix.icarus.core_common

/**
 * Delivers frames wrapped in YuvData instead of a raw ByteBuffer.
 */
interface YuvDataFrameCallback {

    /**
     * @param data contains YuvData object with YUV byte array as well as width and height related to the same.
     */
    fun onDataReceive(data: YuvData)
}
