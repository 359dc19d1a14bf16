/*
 * Callback that receives a frame buffer with its MediaFormat, byte size, width and height.
 */
package com.dorsalix.icarus.core_common

import android.media.MediaFormat
import java.nio.ByteBuffer

interface YuvDataCallback {
    fun onYuvDataReceived(
        mediaFormat: MediaFormat,
        buffer: ByteBuffer,
        size: Int,
        width: Int,
        height: Int
    )
}
