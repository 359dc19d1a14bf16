package com.dorsalix.icarus.webrtc.utils

import com.dorsalix.icarus.core_common.YuvData
import com.dorsalix.icarus.core_common.cancelChannel
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.cancelScope
import com.dorsalix.icarus.core_common.shutdownGracefully
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.webrtc.JavaI420Buffer
import org.webrtc.VideoFrame
import org.webrtc.VideoSource
import org.webrtc.YuvHelper

/**
 * Feeds YUV frames into WebRTC's VideoSource from a single-threaded queue.
 *
 * Buffers up to [BUFFER_CAPACITY] frames and resets the queue on overflow,
 * keeping latency low. YUV420_888 frames reuse direct buffers from a pool.
 *
 * @param videoSource The WebRTC VideoSource to feed frames into
 */
class FramesSourceFeeder(private val videoSource: VideoSource) {

    /**
     * Target output frame rate. When > 0, frames arriving faster than this rate are dropped
     * at the ingress point. Set to 0 to accept all frames (no throttling).
     */
    @Volatile
    var targetFps: Int = 0

    /**
     * Tracks when the last frame was accepted for cadence throttling.
     */
    private var lastAcceptedNs: Long = 0L

    private var channel: Channel<YuvData> = Channel(BUFFER_CAPACITY)

    private var executor: ExecutorService? = null
    private var job: Job? = null

    private val coroutineScope = CoroutineScope(Job() + Dispatchers.Default)

    // Pooled direct buffers for YUV420_888 frame conversion.
    // Lazily initialized on first YUV420_888 frame.
    private var yPool: DirectBufferPool? = null
    private var uPool: DirectBufferPool? = null
    private var vPool: DirectBufferPool? = null
    private var pooledYSize: Int = 0

    init {
        startProcessing()
    }

    /**
     * Pushes a YUV frame into the processing queue.
     *
     * If the buffer is full, [resetChannel] is called to replace it.
     *
     * @param yuvData The YUV frame data with dimensions and format
     */
    fun pushFrame(yuvData: YuvData) {
        // Both a full channel (two frames already queued) and a closed one make trySend fail; the
        // whole queue is then replaced, and this frame and any queued ones are dropped.
        if (acceptForCadence() && channel.trySend(yuvData).isFailure) resetChannel()
    }

    /**
     * Cadence throttling gate. Compares the incoming cadence against [targetFps] with a 10% tolerance
     * margin before accepting or dropping frames. At [targetFps] = 1, accepts one frame per second.
     * At [targetFps] <= 0, this is a pass-through.
     *
     * Sender-side: drops before the channel.
     */
    private fun acceptForCadence(): Boolean {
        // Read the volatile once so the zero check and the division use the same value.
        val fps = targetFps
        if (fps <= 0) return true
        val targetIntervalNs = 1_000_000_000L / fps
        val toleranceNs = (targetIntervalNs * CADENCE_TOLERANCE).toLong()
        val nowNs = System.nanoTime()
        // A first frame (lastAcceptedNs == 0) always passes. At targetFps = 30 the interval is
        // 33,333,333 ns and the tolerance 3,333,333 ns, so frames less than 30,000,000 ns after
        // the last accepted one are dropped.
        if (lastAcceptedNs != 0L && (nowNs - lastAcceptedNs) < (targetIntervalNs - toleranceNs)) return false
        lastAcceptedNs = nowNs
        return true
    }

    /**
     * Cancels the processing job and cleans up resources.
     */
    fun stop() {
        // Cleared so the first frame after stop is not throttled against an old timestamp.
        lastAcceptedNs = 0L
        job.cancelCoroutine()
        job = null
        runCatching {
            channel.cancelChannel()
        }
        coroutineScope.cancelScope()
        executor?.shutdownGracefully()
        executor = null
        runCatching {
            yPool = null
            uPool = null
            vPool = null
        }
    }

    /**
     * Closes the channel and restarts processing on a fresh one.
     */
    @Synchronized
    private fun resetChannel() {
        // After stop() the scope is cancelled and the source is being disposed: nothing restarts,
        // so no executor thread is left behind.
        if (!coroutineScope.isActive) return
        runBlocking { channel.close() }
        job.cancelCoroutine()
        executor?.shutdownGracefully()
        executor = null
        // The new channel must be assigned before startProcessing, because the consumer loop
        // iterates whatever channel the property holds when it starts.
        channel = Channel(BUFFER_CAPACITY)
        startProcessing()
    }

    /**
     * Starts processing frames from the channel in the background.
     *
     * Creates a single-threaded executor and launches a coroutine on that executor
     * to continuously pull and process frames from the channel.
     */
    private fun startProcessing() {
        val service = Executors.newSingleThreadExecutor()
        executor = service
        job = coroutineScope.launch(service.asCoroutineDispatcher()) {
            for (frame in channel) {
                // A failing frame is dropped without ending the consumer loop.
                runCatching {
                    feedSource(frame)
                }
            }
        }
    }

    /**
     * Feeds a YUV frame to the video source.
     *
     * Converts the YUV data to a VideoFrame and sends it to the video source
     * for encoding and transmission.
     *
     * @param yuvData The YUV frame data dequeued from the buffer
     */
    private fun feedSource(yuvData: YuvData) {
        val videoFrame = convertJobToVideoFrame(yuvData)
        videoSource.capturerObserver.onFrameCaptured(videoFrame)
        // For pooled buffers, release is what eventually runs the wrap callback that returns the
        // buffers to their pools.
        videoFrame.release()
    }

    /** Converts YUV frame data to WebRTC VideoFrame. Supports NV21, YUY2, YUV420_888, YUV444_888 and
     *  RGBA_8888; other formats yield a frame with a null buffer. YUV420_888 uses pooled direct buffers. */
    private fun convertJobToVideoFrame(yuvData: YuvData): VideoFrame {
        val buffer = when (yuvData.mediaFormatDjiName) {
            "NV21" -> {
                val i420 = JavaI420Buffer.allocate(yuvData.width, yuvData.height)
                val (y, u, v) = nv21ToI420(yuvData.frame, yuvData.width, yuvData.height)
                // YuvHelper works through native code on direct buffers, so the arrays are copied
                // into direct ones and rewound after put.
                val yDirect = ByteBuffer.allocateDirect(y.size).put(y).apply { position(0) }
                val uDirect = ByteBuffer.allocateDirect(u.size).put(u).apply { position(0) }
                val vDirect = ByteBuffer.allocateDirect(v.size).put(v).apply { position(0) }
                // The chroma stride is width / 2 because the converted U and V planes are tightly
                // packed.
                YuvHelper.I420Copy(
                    yDirect, yuvData.width,
                    uDirect, yuvData.width / 2,
                    vDirect, yuvData.width / 2,
                    i420.dataY, i420.strideY,
                    i420.dataU, i420.strideU,
                    i420.dataV, i420.strideV,
                    yuvData.width, yuvData.height
                )
                i420
            }
            "YUY2" -> {
                val i420 = JavaI420Buffer.allocate(yuvData.width, yuvData.height)
                val (y, u, v) = yuy2ToI420(yuvData.frame, yuvData.width, yuvData.height)
                val yDirect = ByteBuffer.allocateDirect(y.size).put(y).apply { position(0) }
                val uDirect = ByteBuffer.allocateDirect(u.size).put(u).apply { position(0) }
                val vDirect = ByteBuffer.allocateDirect(v.size).put(v).apply { position(0) }
                YuvHelper.I420Copy(
                    yDirect, yuvData.width,
                    uDirect, yuvData.width / 2,
                    vDirect, yuvData.width / 2,
                    i420.dataY, i420.strideY,
                    i420.dataU, i420.strideU,
                    i420.dataV, i420.strideV,
                    yuvData.width, yuvData.height
                )
                i420
            }
            "YUV420_888" -> {
                val w = yuvData.width
                val h = yuvData.height
                // Tightly packed planar Y, U, V with even dimensions, e.g. 1920x1080: ySize
                // 2,073,600 and uvSize 518,400.
                val ySize = w * h
                val uvSize = ySize / 4

                // Lazy-init pools on first YUV420_888 frame
                if (yPool == null || uPool == null || vPool == null || pooledYSize != ySize) {
                    yPool = DirectBufferPool(ySize, 4)
                    uPool = DirectBufferPool(uvSize, 4)
                    vPool = DirectBufferPool(uvSize, 4)
                    pooledYSize = ySize
                }
                val yPoolRef = yPool!!
                val uPoolRef = uPool!!
                val vPoolRef = vPool!!

                // Take pooled buffers and copy data in
                val yDirect = yPoolRef.take()
                // Y is taken from offset 0, U from ySize, and V from ySize + uvSize; put throws if
                // frame is shorter.
                yDirect.put(yuvData.frame, 0, ySize)
                yDirect.position(0)

                val uDirect = uPoolRef.take()
                uDirect.put(yuvData.frame, ySize, uvSize)
                uDirect.position(0)

                val vDirect = vPoolRef.take()
                vDirect.put(yuvData.frame, ySize + uvSize, uvSize)
                vDirect.position(0)

                // Wrap pooled buffers; they go back to the pools on release
                JavaI420Buffer.wrap(
                    w, h,
                    yDirect, w,
                    uDirect, w / 2,
                    vDirect, w / 2
                ) {
                    // JavaI420Buffer runs this callback once the buffer's reference count reaches
                    // zero.
                    yPoolRef.release(yDirect)
                    uPoolRef.release(uDirect)
                    vPoolRef.release(vDirect)
                }
            }
            "YUV444_888" -> {
                val i420 = JavaI420Buffer.allocate(yuvData.width, yuvData.height)
                val (y, u, v) = yuv444ToI420(yuvData.frame, yuvData.width, yuvData.height)
                val yDirect = ByteBuffer.allocateDirect(y.size).put(y).apply { position(0) }
                val uDirect = ByteBuffer.allocateDirect(u.size).put(u).apply { position(0) }
                val vDirect = ByteBuffer.allocateDirect(v.size).put(v).apply { position(0) }
                YuvHelper.I420Copy(
                    yDirect, yuvData.width,
                    uDirect, yuvData.width / 2,
                    vDirect, yuvData.width / 2,
                    i420.dataY, i420.strideY,
                    i420.dataU, i420.strideU,
                    i420.dataV, i420.strideV,
                    yuvData.width, yuvData.height
                )
                i420
            }
            "RGBA_8888" -> {
                val i420 = JavaI420Buffer.allocate(yuvData.width, yuvData.height)
                // Bytes are expected in R, G, B, A order; libyuv's ABGR names the same layout as a
                // little-endian word. put throws if frame holds more than width * height * 4
                // bytes.
                val rgbaBuffer = ByteBuffer.allocateDirect(yuvData.width * yuvData.height * 4)
                    .put(yuvData.frame).apply { position(0) }
                YuvHelper.ABGRToI420(
                    rgbaBuffer, yuvData.width * 4,
                    i420.dataY, i420.strideY,
                    i420.dataU, i420.strideU,
                    i420.dataV, i420.strideV,
                    yuvData.width, yuvData.height
                )
                i420
            }
            else -> null
        }

        // Rotation is 0. The timestamp marks conversion time, not capture time.
        return VideoFrame(
            buffer, 0, System.nanoTime()
        )
    }

    /**
     * Converts YUV444 (full-chroma planar) to I420.
     *
     * YUV444_888 has full resolution for all three Y, U, and V planes.
     * I420 (YUV420) has quarter resolution for U and V, so one sample is taken per 2×2 block.
     *
     * @param src Source bytes in YUV444 planar format (Y plane, U plane, V plane)
     * @param width Frame width
     * @param height Frame height
     * @return Triple of (y, u, v) byte arrays in I420 format
     */
    private fun yuv444ToI420(src: ByteArray, width: Int, height: Int): Triple<ByteArray, ByteArray, ByteArray> {
        val ySize = width * height
        val y = ByteArray(ySize)
        val uFull = ByteArray(ySize)
        val vFull = ByteArray(ySize)

        // Extract full-resolution planes
        System.arraycopy(src, 0, y, 0, ySize)
        // src must hold 3 * ySize bytes: U starts at ySize and V at 2 * ySize.
        System.arraycopy(src, ySize, uFull, 0, ySize)
        System.arraycopy(src, ySize + ySize, vFull, 0, ySize)

        // Subsample U and V to quarter resolution (all pixels in 2×2 block share the same U,V)
        val uSize = ySize / 4
        val u = ByteArray(uSize)
        val v = ByteArray(uSize)

        // For even sizes the loop writes (width / 2) * (height / 2) samples. For 4x2 that is u[0]
        // = uFull[0] and u[1] = uFull[2].
        var uvIdx = 0
        for (row in 0 until height step 2) {
            for (col in 0 until width step 2) {
                val idx = row * width + col
                // Take the top-left pixel's U,V values for each 2×2 block
                u[uvIdx] = uFull[idx]
                v[uvIdx] = vFull[idx]
                uvIdx++
            }
        }

        return Triple(y, u, v)
    }

    /**
     * Converts YUY2 (packed 4:2:2) to I420 (planar 4:2:0).
     *
     * YUY2 layout per 2-pixel group: [Y0, U, Y1, V]
     *   Y0 = pixel 0 luma, U = chroma shared by both pixels, Y1 = pixel 1 luma, V = chroma shared by both pixels
     *
     * Conversion strategy:
     * - Y plane: extracted directly (every other byte starting at offset 0, plus offset 2)
     * - U plane: average U across vertical pairs of rows (U is shared per 2-pixel group in YUY2,
     *   but per 2×2 block in I420, so we average across the 2×2 block)
     * - V plane: same as U (average across vertical pairs)
     *
     * @param src Source bytes in YUY2 packed format (Y0, U, Y1, V, Y0, U, Y1, V, ...)
     * @param width Frame width
     * @param height Frame height
     * @return Triple of (y, u, v) byte arrays in I420 format
     */
    private fun yuy2ToI420(src: ByteArray, width: Int, height: Int): Triple<ByteArray, ByteArray, ByteArray> {
        val ySize = width * height
        val y = ByteArray(ySize)
        val uvSize = ySize / 4
        val u = ByteArray(uvSize)
        val v = ByteArray(uvSize)

        // Iterate through 2×2 blocks of pixels
        var uvIdx = 0

        for (row in 0 until height step 2) {
            for (col in 0 until width step 2) {
                // Two vertical rows in the same 2×2 block
                val row0 = row * width + col
                val row1 = (row + 1) * width + col
                // YUY2 has 2 bytes per pixel. With width 4 and the block at col 2, row0 = 2 and
                // src0 = 4, so Y comes from src[4] and src[6], U from src[5], and V from src[7].
                val src0 = row0 * 2
                val src1 = row1 * 2

                // Y values for the 4 pixels in the block
                y[row0] = src[src0]       // Y (top-left)
                y[row0 + 1] = src[src0 + 2] // Y (top-right)
                y[row1] = src[src1]       // Y (bottom-left)
                y[row1 + 1] = src[src1 + 2] // Y (bottom-right)

                // Average U and V across the vertical pair (2 rows)
                val uAvg = ((src[src0 + 1].toInt() and 0xFF) + (src[src1 + 1].toInt() and 0xFF)) / 2
                val vAvg = ((src[src0 + 3].toInt() and 0xFF) + (src[src1 + 3].toInt() and 0xFF)) / 2

                u[uvIdx] = uAvg.toByte()
                v[uvIdx] = vAvg.toByte()
                uvIdx++
            }
        }

        return Triple(y, u, v)
    }

    /**
     * Converts NV21 (semi-planar with interleaved VU) to I420 (planar).
     *
     * NV21 layout: Y plane followed by interleaved [V1, U1, V2, U2, ...] in VU order
     * I420 layout: Y plane, then U plane, then V plane
     *
     * The Y plane is copied as-is. Each 4-byte group in the interleaved plane contains
     * two U,V pairs: [V1, U1, V2, U2]. We extract U and V alternately.
     *
     * @param src Source bytes in NV21 format (Y plane + interleaved VU)
     * @param width Frame width
     * @param height Frame height
     * @return Triple of (y, u, v) byte arrays in I420 format
     */
    private fun nv21ToI420(src: ByteArray, width: Int, height: Int): Triple<ByteArray, ByteArray, ByteArray> {
        val ySize = width * height
        val uvSize = ySize / 4

        // Copy Y plane as-is
        val y = src.sliceArray(0 until ySize)

        // De-interleave U and V
        val u = ByteArray(uvSize)
        val v = ByteArray(uvSize)

        // The loop reads 2 * uvSize bytes after the Y plane, so src needs ySize * 3 / 2 bytes. For
        // 4x2: v[0] = src[8], u[0] = src[9], v[1] = src[10], u[1] = src[11].
        var srcIdx = ySize
        for (i in 0 until uvSize) {
            // NV21 is VU order: V first, then U
            v[i] = src[srcIdx++]
            u[i] = src[srcIdx++]
        }

        return Triple(y, u, v)
    }

    companion object {
        /**
         * Small on purpose: an overflow throws away at most two stale frames rather than letting
         * latency build up.
         */
        private const val BUFFER_CAPACITY = 2
        private const val CADENCE_TOLERANCE = 0.1
    }
}
