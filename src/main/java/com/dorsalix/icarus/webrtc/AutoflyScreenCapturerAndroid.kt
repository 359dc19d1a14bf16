package com.dorsalix.icarus.webrtc

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.os.SystemClock
import java.util.concurrent.TimeUnit
import org.webrtc.CapturerObserver
import org.webrtc.JavaI420Buffer
import org.webrtc.ScreenCapturerAndroid
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoFrame
import timber.log.Timber

/**
 * Extension of ScreenCapturerAndroid that:
 * 1) Re-publishes the cached frame every [IDLE_FRAME_INTERVAL_MS] (500 ms) while no real
 *    frames arrive.
 * 2) Caches 1 real live frame every [SAVE_FRAME_INTERVAL_MS] (2 s) and uses it as the repeat
 *    frame.
 * 3) If no real frame arrives for >=1 s at startup, synthesizes a black frame sized to the
 *    current capture dimensions.
 */
class AutoflyScreenCapturerAndroid(
    mediaProjectionPermissionResultData: Intent,
    mediaProjectionCallback: MediaProjection.Callback
) : ScreenCapturerAndroid(mediaProjectionPermissionResultData, mediaProjectionCallback) {

    // Tracking state
    private var lastRealFrameTimeMs: Long = 0L
    private var captureStartTimeMs: Long = 0L

    // Frame repeat task (runs on SurfaceTextureHelper's handler)
    private var frameRepeatRunnable: Runnable? = null

    // Saved frame for repeating when idle: either a copy of a real frame or a synthesized black frame.
    private var cachedRepeatFrame: VideoFrame? = null

    // --- Cached-frame freshness tracking ---
    private var lastCachedRepeatTimeMs: Long = 0L

    // Whether we've ever received a real frame
    private var gotFirstRealFrame: Boolean = false

    // Capture dimensions stored by startCapture() and changeCaptureFormat(), used for black frame synthesis.
    private var captureWidth: Int = 0
    private var captureHeight: Int = 0

    // The helper and observer handed to initialize(); the base class keeps its own copies private.
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var capturerObserver: CapturerObserver? = null

    // Track whether capture is active — prevents resurrection after stopCapture()
    private var isCapturing: Boolean = false

    override fun initialize(
        surfaceTextureHelper: SurfaceTextureHelper?,
        applicationContext: Context?,
        capturerObserver: CapturerObserver?,
    ) {
        super.initialize(surfaceTextureHelper, applicationContext, capturerObserver)
        this.surfaceTextureHelper = surfaceTextureHelper
        this.capturerObserver = capturerObserver
    }

    override fun startCapture(width: Int, height: Int, ignoredFramerate: Int) {
        super.startCapture(width, height, ignoredFramerate)
        captureWidth = width
        captureHeight = height
        isCapturing = true
        // Baseline for the 1 s wait before a black frame is synthesized.
        captureStartTimeMs = SystemClock.elapsedRealtime()
        // Lets a restarted capture synthesize black again if no real frame arrives within 1 s of
        // this start.
        gotFirstRealFrame = false
        startFrameRepeatTask()
    }

    override fun changeCaptureFormat(width: Int, height: Int, ignoredFramerate: Int) {
        super.changeCaptureFormat(width, height, ignoredFramerate)
        // Update captureWidth/Height so black frame synthesis uses the new dimensions.
        captureWidth = width
        captureHeight = height
        // Drop the stale cached frame from the previous resolution.
        // Also reset lastCachedRepeatTimeMs so the next onFrame() callback caches
        // a new frame immediately.
        val handler = surfaceTextureHelper?.handler
        // Without a handler the old cached frame is kept.
        if (handler != null) {
            // Posted so the cache is cleared on the same thread as the repeat task. Zeroing the
            // timestamp makes the next onFrame() pass the 2000 ms check, provided
            // elapsedRealtime() is at least 2000.
            handler.post {
                try {
                    cachedRepeatFrame?.release()
                } catch (_: Throwable) {
                    // Ignore release errors
                }
                cachedRepeatFrame = null
                lastCachedRepeatTimeMs = 0L
            }
        }
    }

    override fun stopCapture() {
        super.stopCapture()
        // The runnable checks this flag, so a tick already running will not post itself again.
        isCapturing = false
        stopFrameRepeatTask()
        // Release the cached frame when screen capture stops, on the helper's thread, where the
        // repeat ticks and frame callbacks use it.
        val release = Runnable {
            try {
                cachedRepeatFrame?.release()
            } catch (_: Throwable) { }
            cachedRepeatFrame = null
        }
        surfaceTextureHelper?.handler?.post(release) ?: release.run()
    }

    override fun dispose() {
        super.dispose()
        // Release the cached frame.
        try {
            cachedRepeatFrame?.release()
        } catch (_: Throwable) {
            // Ignore release errors
        }
        cachedRepeatFrame = null
        stopFrameRepeatTask()
    }

    override fun onFrame(frame: VideoFrame?) {
        super.onFrame(frame)

        // Track real frame arrival
        val now = SystemClock.elapsedRealtime()
        // Every callback counts as a real frame, including a null one, and holds off the repeat
        // for 500 ms.
        lastRealFrameTimeMs = now
        gotFirstRealFrame = true

        // Cache this frame if enough time has passed since the last caching.
        //
        // Throttle caching to live frames occurring no more than once per [SAVE_FRAME_INTERVAL_MS]
        // instead of copying on every onFrame invocation. This avoids unnecessary I420 byte copies.
        if (frame != null && now - lastCachedRepeatTimeMs >= SAVE_FRAME_INTERVAL_MS) {
            // The cached copy has its own I420 buffer, separate from the incoming frame's buffer.
            val buffer = frame.buffer.toI420()
            val frameCopy = VideoFrame(buffer, frame.rotation, frame.timestampNs)
            // The cache holds exactly one reference, so the previous copy is released before it is
            // replaced.
            cachedRepeatFrame?.release()
            cachedRepeatFrame = frameCopy
            lastCachedRepeatTimeMs = now
            Timber.tag("ScreenCapturer").d("Cached a new frame for keep-alive use")
        }
    }

    /**
     * Start the 500 ms frame-repeat task.
     *
     * Every [IDLE_FRAME_INTERVAL_MS]:
     * - If we have a cached frame and it's been >= 500 ms since the last real frame,
     *   publish the cached frame's buffer with an updated timestamp.
     * - If we've never received a real frame and >=1s have elapsed since capture started,
     *   synthesize a black I420 frame and publish it.
     */
    private fun startFrameRepeatTask() {
        // Cancels any earlier runnable so repeated startCapture() calls never leave two loops
        // ticking.
        stopFrameRepeatTask()

        // Without a helper there is no handler, so no repeat task runs for this capture.
        if (surfaceTextureHelper == null) return
        val handler = surfaceTextureHelper?.handler

        frameRepeatRunnable = object : Runnable {
            override fun run() {
                // Stop repeating once capture has been stopped. Prevents
                // resurrection after stopCapture() where the handler removeCallbacks
                // may not have fired yet.
                if (!isCapturing) return

                val now = SystemClock.elapsedRealtime()

                if (capturerObserver != null) {
                    // With 500 ms ticks, a real frame at 1000 ms means the 1400 ms tick is skipped
                    // and the 1900 ms tick repeats.
                    if (cachedRepeatFrame != null && (now - lastRealFrameTimeMs) >= IDLE_FRAME_INTERVAL_MS) {
                        val buffer = cachedRepeatFrame?.buffer
                        if (buffer != null) {
                            // Same frame pixels, refreshed timestamp and forwarded to the capturer observer.
                            buffer.retain()
                            val outFrame = VideoFrame(
                                buffer,
                                cachedRepeatFrame?.rotation ?: 0,
                                System.nanoTime()
                            )
                            try {
                                Timber.tag("ScreenCapturer").d("Pushing keep-alive frame")
                                capturerObserver?.onFrameCaptured(outFrame)
                            } finally {
                                // Runs even if the observer throws, so references stay balanced.
                                outFrame.release()
                            }
                        }
                    }
                    // If no cached frame but >=1 s since start — synthesize black
                    // Synthesize a black frame sized to the actual capture resolution.
                    // This runs on the SurfaceTextureHelper handler thread.
                    else if (!gotFirstRealFrame && (now - captureStartTimeMs) >= 1000L && cachedRepeatFrame == null) {
                        // We track captureWidth/Height from startCapture() and changeCaptureFormat().
                        val capW = captureWidth
                        val capH = captureHeight
                        if (capW <= 0 || capH <= 0) {
                            // Captured dimensions not yet available — skip this tick.
                            handler?.postDelayed(this, IDLE_FRAME_INTERVAL_MS)
                            // Returns early because this branch already rescheduled, which avoids
                            // posting twice.
                            return
                        }

                        // Allocate directly as JavaI420Buffer
                        val allocBuf = JavaI420Buffer.allocate(capW, capH)
                        // Fill with black (Y=0, U=128, V=128)
                        run {
                            val yBuf = allocBuf.dataY
                            val uBuf = allocBuf.dataU
                            val vBuf = allocBuf.dataV
                            val ys = allocBuf.strideY
                            val us = allocBuf.strideU
                            val vs = allocBuf.strideV
                            // Chroma planes are half size, rounded up: 1281x721 gives 641x361.
                            val chromaWidth = (capW + 1) / 2
                            val chromaHeight = (capH + 1) / 2
                            for (y in 0 until capH) {
                                // Rows start at multiples of the stride, which may exceed the
                                // width; padding bytes are left as allocated.
                                val offset = y * ys
                                for (col in 0 until capW) {
                                    yBuf.put(offset + col, 0)
                                }
                            }
                            for (row in 0 until chromaHeight) {
                                val uOff = row * us
                                val vOff = row * vs
                                // (128 - 256 = -128) as a signed byte is 128 unsigned.
                                for (col in 0 until chromaWidth) {
                                    uBuf.put(uOff + col, (128 - 256).toByte())
                                    vBuf.put(vOff + col, (128 - 256).toByte())
                                }
                            }
                        }
                        // This frame's creation reference is owned by cachedRepeatFrame.
                        val blackFrame = VideoFrame(allocBuf, 0, TimeUnit.MILLISECONDS.toNanos(now))

                        // The blackFrame itself becomes the cached repeat frame for subsequent ticks.
                        cachedRepeatFrame = blackFrame

                        // Dispatch a separate VideoFrame holding its own buffer reference, so
                        // releasing it leaves the cached frame intact.
                        val dispatchBuf = blackFrame.buffer.also { it.retain() }
                        val dispatchFrame = VideoFrame(
                            dispatchBuf,
                            blackFrame.rotation,
                            System.nanoTime()
                        )
                        try {
                            Timber.tag("ScreenCapturer").d("Pushing synthesized black frame (no real frames yet)")
                            capturerObserver?.onFrameCaptured(dispatchFrame)
                        } finally {
                            dispatchFrame.release()
                        }
                    }
                }

                // Reschedule for next tick
                handler?.postDelayed(this, IDLE_FRAME_INTERVAL_MS)
            }
        }

        // Post the first run
        handler?.postDelayed(frameRepeatRunnable!!, IDLE_FRAME_INTERVAL_MS)
    }

    /**
     * Stop the frame-repeat task.
     * Does NOT release cachedRepeatFrame.
     */
    private fun stopFrameRepeatTask() {
        frameRepeatRunnable?.let { runnable ->
            val handler = surfaceTextureHelper?.handler
            handler?.removeCallbacks(runnable)
        }
        frameRepeatRunnable = null
    }

    /**
     * Repeats start at 500 ms of silence, but a new cache copy is taken at most every 2000 ms.
     */
    companion object {
        /** Only caches a new frame every 2s — not every time MediaProjection sends one. */
        private const val SAVE_FRAME_INTERVAL_MS = 2000L

        /** Repeat interval. */
        private const val IDLE_FRAME_INTERVAL_MS = 500L
    }
}
