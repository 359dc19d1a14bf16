package com.dorsalix.icarus.feature_conductor_tracker

import com.dorsalix.icarus.core_common.AutoflyFramesManager
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.YuvData
import com.dorsalix.icarus.core_common.YuvDataFrameCallback
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.opencv.android.OpenCVLoader
import org.opencv.core.CvType
import org.opencv.core.Mat
import timber.log.Timber
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * HEADLESS lifecycle manager wrapping the pure [ConductorDetector].
 *
 * Subscribes to [AutoflyFramesManager] provider callbacks, converts NV21
 * bytes to a grayscale OpenCV [Mat], runs detection on a dedicated daemon
 * thread, and publishes a [StateFlow] of [TrackState].
 *
 * The detection thread is a single-thread executor that processes the
 * latest available frame; if the camera delivers faster than we can
 * process, the older pending frame is silently dropped. No frame is ever
 * queued behind another.
 */
class ConductorTrackerManager(
    private val framesManager: AutoflyFramesManager,
    private val detectEvery: Int = DEFAULT_DETECT_EVERY,
) : BaseManager() {

    companion object {
        private const val TAG = "ConductorTracker"
        const val DEFAULT_DETECT_EVERY = 4
        private const val CADENCE_LOG_INTERVAL_MS = 5_000L
    }

    // ------------------------------------------------------------------
    // StateFlows
    // ------------------------------------------------------------------

    private val _isTracking = MutableStateFlow(false)
    val isTracking: StateFlow<Boolean> = _isTracking.asStateFlow()

    private val _trackState = MutableStateFlow(TrackState())
    val trackState: StateFlow<TrackState> = _trackState.asStateFlow()

    // ------------------------------------------------------------------
    // Threading — single-thread executor for frame processing
    // ------------------------------------------------------------------

    private val frameExecutor = Executors.newSingleThreadExecutor { r ->
        Thread(r, TAG).apply { isDaemon = true }
    }

    // ------------------------------------------------------------------
    // Per-pipeline state (lazily created on first frame when dimensions known)
    // ------------------------------------------------------------------

    private var detector: ConductorDetector? = null
    /**
     * Pipeline fields are touched only on the frame executor thread (processFrame,
     * releasePipeline), so they need no locking.
     */
    private var tracker: LineTracker? = null
    // Whether the most recent detection was partial; carried onto propagate-only frames.
    private var lastDetectionPartial = false
    // Preallocated buffers, reused across frames for the same size
    private var grayMat: Mat? = null
    private var yuvMat: Mat? = null
    private var lastFrameW = 0
    private var lastFrameH = 0

    // Frame counter used for cadence (detect every Nth frame)
    private val frameIdx = AtomicLong(0)

    // Pending raw frame for the executor to pick up.
    // Only the LATEST submitted frame is kept; older unconsumed frames
    // are dropped so we never build a queue behind the camera.
    private val pendingFrame = AtomicReference<YuvData?>(null)

    // ------------------------------------------------------------------
    // Cadence / performance stats (logged at INFO level)
    // ------------------------------------------------------------------
    private var cadenceWindowStartMs = 0L   // when current window started
    /**
     * Also confined to the executor thread; reset by releasePipeline and after each logged window.
     */
    private var cadenceFrames = 0           // frames received in window
    private var cadenceDetections = 0       // full detect() calls in window
    private var cadenceDetectMs = 0L        // total ms spent in detect() in window

    // ------------------------------------------------------------------
    // TrackState — pure data emitted to downstream consumers
    // ------------------------------------------------------------------

    data class TrackState(
        val fits: Array<ConductorDetector.Fit>? = null,
        val status: String = "IDLE",
        val width: Int = 0,
        val height: Int = 0,
        val detectMs: Long = 0L,
        val staleCount: Int = 0,
    )

    // ------------------------------------------------------------------
    // AutoflyFramesManager subscription
    // ------------------------------------------------------------------

    private val frameCallback = object : YuvDataFrameCallback {
        override fun onDataReceive(data: YuvData) {
            onFrame(data)
        }
    }

    init {
        if (!OpenCVLoader.initDebug()) {
            Timber.e("ConductorTracker: OpenCV init failed \u2014 detection will produce nulls")
        }
        Timber.tag(TAG).v("ConductorTrackerManager init: detectEvery=$detectEvery")
    }

    fun start() {
        framesManager.addCallback(frameCallback)
        _isTracking.value = true
    }

    fun stop() {
        runCatching { framesManager.removeCallback(frameCallback) }
        _isTracking.value = false
        // Downstream consumers see the default IDLE state as soon as tracking stops.
        _trackState.value = TrackState()
        // Drop any pending frame and queue the (idempotent) pipeline release on the
        // single detection thread. Running it there means it can't race an in-flight
        // drainPendingFrame, and it can never run before a frame already queued; the
        // pipeline is rebuilt lazily on the next frame.
        pendingFrame.set(null)
        // execute throws once onDestroy has shut the executor down; the release is then skipped
        // and only logged.
        runCatching { frameExecutor.execute { releasePipeline() } }
            .onFailure { Timber.tag(TAG).w(it, "could not queue pipeline release") }
    }

    /** Release the per-dimension pipeline state. Runs on the single frame-processing thread. */
    private fun releasePipeline() {
        // Starting at 0 means the first frame after a restart always runs a full detection.
        frameIdx.set(0)
        detector = null
        tracker = null
        grayMat?.release(); yuvMat?.release()
        grayMat = null; yuvMat = null
        lastFrameW = 0; lastFrameH = 0
        cadenceWindowStartMs = 0
        cadenceFrames = 0; cadenceDetections = 0; cadenceDetectMs = 0
        lastDetectionPartial = false
        // Runs after any frame that was in flight when tracking stopped, so IDLE is restored.
        if (!_isTracking.value) _trackState.value = TrackState()
    }

    // ------------------------------------------------------------------
    // Frame handling
    // ------------------------------------------------------------------

    private fun onFrame(yuv: YuvData) {
        // A non-null previous value means a drain task is already queued and will pick up this
        // newer frame. Scheduling only when the slot was empty keeps at most one task queued.
        val prev = pendingFrame.getAndSet(yuv)
        if (prev != null) return
        // executor.execute() throws RejectedExecutionException once the executor has
        // been shut down (onDestroy). Drop the frame silently instead of crashing.
        runCatching { frameExecutor.execute(::drainPendingFrame) }.onFailure {
            Timber.tag(TAG).v("frame dropped: executor is shut down")
        }
    }

    private fun drainPendingFrame() {
        // Null when stop() cleared the slot or an earlier drain already took it.
        val yuv = pendingFrame.getAndSet(null) ?: return
        // Check after dequeue: if stop() was called between onFrame and here,
        // skip this frame rather than processing it against stale dimensions.
        if (!_isTracking.value) return
        processFrame(yuv)
    }

    private fun processFrame(yuv: YuvData) {
        Timber.tag(TAG).v("processFrame: frame ${frameIdx.get()} ${yuv.width}x${yuv.height} ${yuv.frame.size} bytes")
        val w = yuv.width
        val h = yuv.height
        if (w <= 0 || h <= 0) return

        // Guard NV21 buffer size — Y plane (w*h) + interleaved UV (w*h/2).
        val expected = w * h * 3 / 2
        if (yuv.frame.size < expected) {
            Timber.w("ConductorTracker: dropping short frame (${yuv.frame.size} < $expected)")
            return
        }

        try {
            // Ensure per-size buffers are allocated (reused across frames)
            ensureBuffers(w, h)
            val yuvM = yuvMat!!

            // Copy raw NV21 bytes into the Mat (row-major, CV_8UC1)
            yuvM.put(0, 0, yuv.frame)

            val trk = tracker!!

            val idx = frameIdx.getAndIncrement()
            // With detectEvery = 4, frames 0, 4, 8, … run detect(); the rest only propagate the
            // tracker.
            if (idx % detectEvery == 0L) {
                val t0 = System.currentTimeMillis()
                val det = detector!!
                val grayM = grayMat!!
                val fits = det.detect(grayM, trk.current())
                val detectMs = System.currentTimeMillis() - t0
                trk.update(fits)
                // A partial flag counts only when detection actually returned fits.
                val partialFrame = fits != null && det.lastWasPartial
                lastDetectionPartial = partialFrame
                publish(trk, w, h, detectMs, partialFrame)
                cadenceDetections++
                cadenceDetectMs += detectMs
            } else {
                // Non-detection frames publish detectMs 0, so it reflects only the frame that
                // detected.
                trk.propagate()
                publish(trk, w, h, 0, lastDetectionPartial)
            }
            logCadence()
        } catch (e: Throwable) {
            // Catch Throwable so a bad frame can't kill the detection thread.
            Timber.w(e, "ConductorTracker: processFrame error")
        }
    }

    /**
     * Accumulates per-window stats and emits a single INFO line every
     * [CADENCE_LOG_INTERVAL_MS] so the frame-rate / detect-rate / detect
     * cost is visible in logcat without flooding it.
     */
    private fun logCadence() {
        cadenceFrames++
        val now = System.currentTimeMillis()
        // Zero marks an unstarted window; it opens on the first frame after start or release.
        if (cadenceWindowStartMs == 0L) cadenceWindowStartMs = now
        val windowMs = now - cadenceWindowStartMs
        if (windowMs >= CADENCE_LOG_INTERVAL_MS) {
            // For example, 150 frames in a 5,000 ms window logs 30.0 fps.
            val secs = windowMs / 1000.0
            Timber.tag(TAG).i(
                "cadence: %.1f fps, %.1f detections/s (every %d frames), %d ms avg per detection",
                cadenceFrames / secs,
                cadenceDetections / secs,
                detectEvery,
                if (cadenceDetections > 0) cadenceDetectMs / cadenceDetections else 0L,
            )
            cadenceWindowStartMs = now
            cadenceFrames = 0; cadenceDetections = 0; cadenceDetectMs = 0
        }
    }

    /**
     * Allocate (or reuse) the Mats that match the frame dimensions.
     * Only reallocates when the resolution changes.
     */
    private fun ensureBuffers(w: Int, h: Int) {
        // The null check forces a rebuild after releasePipeline even when the resolution is
        // unchanged.
        if (w == lastFrameW && h == lastFrameH && detector != null) return
        // Resolution changed or first frame — (re)create everything
        lastFrameW = w
        lastFrameH = h
        grayMat?.release()
        yuvMat?.release()

        // YUV buffer: h * 3/2 rows, w columns (NV21 row-major)
        val yuvRows = h + h / 2
        yuvMat = Mat(yuvRows, w, CvType.CV_8UC1)
        // Gray is zero-copy view into the upper h rows of the YUV buffer
        grayMat = yuvMat!!.submat(0, h, 0, w)

        detector = ConductorDetector(w)
        tracker = LineTracker(h, detectEvery = detectEvery)
        // Resetting means the new detector's first frame is a detection frame.
        frameIdx.set(0)
    }

    private fun publish(
        trk: LineTracker,
        w: Int, h: Int,
        detectMs: Long,
        partialFrame: Boolean = false,
    ) {
        val fits = trk.current()
        // "TRACKING (2/3)" marks a tracked frame whose last detection was partial.
        val status = when {
            fits == null -> "NO LINES"
            trk.isTracking && !partialFrame -> "TRACKING"
            trk.isTracking -> "TRACKING (2/3)"
            else -> "COASTING (${trk.staleCount})"
        }
        val state = TrackState(
            fits = fits,
            status = status,
            width = w,
            height = h,
            detectMs = detectMs,
            staleCount = trk.staleCount,
        )
        Timber.v("ConductorTracker: publish $state")
        _trackState.value = state
    }

    fun onDestroy() {
        stop()
        // shutdown() still runs already-queued tasks, so the release queued by stop() completes.
        frameExecutor.shutdown()
        cancelDefaultScope()
    }
}
