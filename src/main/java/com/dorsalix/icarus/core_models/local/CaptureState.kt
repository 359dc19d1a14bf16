/*
 * Models the capture mode as a closed set; only recording tracks elapsed seconds.
 */
package com.dorsalix.icarus.core_models.local

sealed class CaptureState {
    object PhotoIdle : CaptureState()
    object PhotoBusy : CaptureState()
    object VideoIdle : CaptureState()
    data class VideoRecording(val elapsedSeconds: Int) : CaptureState()
}
