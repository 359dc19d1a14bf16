/*
 * Stand-in for the native video track source of the served WebRTC library (see Natives.kt): it keeps
 * the capturer's state and the output format the app asks for, lets frames through at that format's
 * frame rate (frames keep their size: there is no scaler here), and in place of an encoder deflates
 * each frame it takes, counting the frames and the deflated bytes as sent.
 */
package com.dorsalix.stubs.webrtc

import java.util.zip.Deflater
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.webrtc.VideoFrame
import org.webrtc.VideoProcessor

@Implements(className = "org.webrtc.NativeAndroidVideoTrackSource", isInAndroidSdk = false)
class ShadowNativeAndroidVideoTrackSource {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeSetState(source: Long, isLive: Boolean) {
            Natives.get<NativeSource>(source).live = isLive
        }

        @JvmStatic
        @Implementation
        fun nativeSetIsScreencast(source: Long, isScreencast: Boolean) {
            Natives.get<NativeSource>(source).screencast = isScreencast
        }

        @JvmStatic
        @Implementation
        fun nativeAdaptOutputFormat(source: Long, landscapeWidth: Int, landscapeHeight: Int, maxLandscapePixels: Int?,
                                    portraitWidth: Int, portraitHeight: Int, maxPortraitPixels: Int?, maxFps: Int?) {
            Natives.get<NativeSource>(source).maxFps = maxFps ?: 0
        }

        /** Drops a frame that comes sooner than the frame rate allows (with a tenth to spare), else keeps it whole; as in the
         *  library, whatever the capturer's state (the app feeds the drone's frames to a source no capturer started). */
        @JvmStatic
        @Implementation
        fun nativeAdaptFrame(source: Long, width: Int, height: Int, rotation: Int, timestampNs: Long): VideoProcessor.FrameAdaptationParameters {
            val s = Natives.get<NativeSource>(source)
            val drop = synchronized(s) {
                val interval = if (s.maxFps > 0) 900_000_000L / s.maxFps else 0L
                (s.lastFrameNs != Long.MIN_VALUE && timestampNs - s.lastFrameNs < interval).also { if (!it) s.lastFrameNs = timestampNs }
            }
            return VideoProcessor.FrameAdaptationParameters(0, 0, width, height, width, height, timestampNs, drop)
        }

        @JvmStatic
        @Implementation
        fun nativeOnFrameCaptured(source: Long, rotation: Int, timestampNs: Long, buffer: VideoFrame.Buffer) {
            val s = Natives.get<NativeSource>(source)
            val i420 = buffer.toI420()!!
            val deflated = try {
                val deflater = Deflater(Deflater.BEST_SPEED)
                val out = ByteArray(64 * 1024)
                listOf(i420.dataY, i420.dataU, i420.dataV).forEach { deflater.setInput(it.duplicate()); while (!deflater.needsInput()) deflater.deflate(out) }
                deflater.finish()
                while (!deflater.finished()) deflater.deflate(out)
                deflater.bytesWritten.also { deflater.end() }
            } finally {
                i420.release()
            }
            synchronized(s) {
                s.frames++
                s.bytes += deflated
                s.width = buffer.width
                s.height = buffer.height
                s.recent.addLast(System.nanoTime())
            }
        }
    }
}
