/*
 * Base class for marker detection on live video frames. A frame source pushes frames through
 * newFrameReceived, and only the latest is kept. getCurrentYuvData and both getCurrentDetection
 * variants read it. A frame counts as fresh only while under 200 ms old. Subclasses supply the
 * actual detection and calibration.
 */
package com.dorsalix.icarus.core_sdk_architecture

import android.app.Activity
import com.dorsalix.icarus.core_common.AutoflyFramesManager
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.YuvData
import com.dorsalix.icarus.core_common.YuvWithInfo
import com.dorsalix.icarus.core_models.local.detection.DetectionRect
import com.dorsalix.icarus.core_models.local.detection.DetectionRectWithInfo

abstract class AutoflyArucoManager(
    protected val djiManager: AutoflyDJIManager,
    protected val framesManager: AutoflyFramesManager
) : BaseManager() {

    /**
     * Latest frame only; each call to newFrameReceived replaces it, and it stays null until the
     * first frame arrives.
     */
    private var lastFrame : YuvWithInfo? = null

    // Frames older than 200 ms are treated as stale.
    fun getCurrentYuvData(): YuvData? {
        // A frame stamped 1000 is returned at 1150 (150 < 200) but gives null at 1250.
        return lastFrame?.let { if (System.currentTimeMillis() - it.time < 200) it.yuvData else null }
    }

    fun newFrameReceived(frame: YuvWithInfo){
        lastFrame = frame
    }

    suspend fun getCurrentDetection(
        saveResultImage: Boolean = false
    ): DetectionRectWithInfo? {

        // Freshness is measured before detectMarkers runs, so slow detection does not make the
        // frame stale. A stale frame is still processed, and its result is then dropped.
        lastFrame?.let { frame ->
            val goodTime = (System.currentTimeMillis() - frame.time < 200)

            // Only the first detected rect is used; an empty list yields null.
            return detectMarkers(frame.yuvData, saveResultImage = saveResultImage).firstOrNull()?.let {
                if (goodTime) {
                    // Altitude falls back to 0f when no aircraft location is known; time is when
                    // the result is built, not the frame's time.
                    DetectionRectWithInfo(
                        rect = it,
                        frameWidth = frame.yuvData.width,
                        frameHeight = frame.yuvData.height,
                        altitude = djiManager.aircraftLocation3D?.altitude ?: 0f,
                        time = System.currentTimeMillis()
                    )
                } else {
                    null
                }
            }

        } ?: run {
            return null
        }
    }

    suspend fun getCurrentDetection(
        code: Int
    ): DetectionRectWithInfo? {

        lastFrame?.let { frame ->
            val goodTime = (System.currentTimeMillis() - frame.time < 200)

            // This detectMarkers variant may itself return null, which also yields null here.
            return detectMarkers(frame.yuvData, code)?.firstOrNull()?.let {
                if (goodTime) {
                    DetectionRectWithInfo(
                        rect = it,
                        frameWidth = frame.yuvData.width,
                        frameHeight = frame.yuvData.height,
                        altitude = djiManager.aircraftLocation3D?.altitude ?: 0f,
                        time = System.currentTimeMillis()
                    )
                } else {
                    null
                }
            }

        } ?: run {
            return null
        }
    }

    abstract suspend fun addCalibrationImage(yuvData: YuvData)

    abstract suspend fun calibrate(activity: Activity)

    abstract suspend fun detectMarkers(
        yuvData: YuvData,
        saveResultImage: Boolean = false
    ): List<DetectionRect>

    abstract suspend fun detectMarkers(
        yuvData: YuvData,
        code: Int
    ): List<DetectionRect>?
}
