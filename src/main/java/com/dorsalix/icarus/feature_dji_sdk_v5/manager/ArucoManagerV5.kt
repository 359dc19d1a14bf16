package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import android.app.Activity
import android.content.Context
import com.dorsalix.icarus.core_common.AutoflyFramesManager
import com.dorsalix.icarus.core_common.YuvData
import com.dorsalix.icarus.core_common.YuvDataFrameCallback
import com.dorsalix.icarus.core_common.YuvWithInfo
import com.dorsalix.icarus.core_models.local.detection.DetectionPoint
import com.dorsalix.icarus.core_models.local.detection.DetectionRect
import com.dorsalix.icarus.core_sdk_architecture.AutoflyArucoManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import java.io.File
import org.opencv.android.OpenCVLoader
import org.opencv.calib3d.Calib3d
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint3f
import org.opencv.core.Point3
import org.opencv.core.Size
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.objdetect.ArucoDetector
import org.opencv.objdetect.Objdetect
import timber.log.Timber

/**
 * Finds the landing markers (ArUco, 4x4 dictionary) in the camera frames with OpenCV's ArUco detector.
 * Every frame of the frames manager is kept, with the aircraft's altitude and its time, for
 * [getCurrentDetection].
 */
class ArucoManagerV5(
    djiManager: AutoflyDJIManager,
    framesManager: AutoflyFramesManager,
    private val context: Context,
) : AutoflyArucoManager(djiManager, framesManager) {

    companion object {
        private const val TAG = "ArucoManagerV5"
    }

    private val detector by lazy { ArucoDetector(Objdetect.getPredefinedDictionary(Objdetect.DICT_4X4_50)) }

    // One view of a marker's four corners per calibration image, and the frame size they were seen in.
    private val calibrationCorners = mutableListOf<Mat>()
    private var calibrationFrameSize: Size? = null

    /** The camera's matrix and distortion coefficients, once [calibrate] has run. */
    var cameraMatrix: Mat? = null
        private set
    var distCoeffs: Mat? = null
        private set

    init {
        if (!OpenCVLoader.initDebug()) Timber.tag(TAG).e("OpenCV init failed")
        framesManager.addCallback(object : YuvDataFrameCallback {
            override fun onDataReceive(data: YuvData) =
                newFrameReceived(YuvWithInfo(data, djiManager.aircraftLocation3D?.altitude ?: 0f, System.currentTimeMillis()))
        })
    }

    /** The markers in the frame's brightness (its first width x height bytes): their ids and corners. */
    private fun markers(yuvData: YuvData, draw: Boolean = false): List<Pair<Int, Mat>> {
        val gray = Mat(yuvData.height, yuvData.width, CvType.CV_8UC1)
        val corners = mutableListOf<Mat>()
        val ids = Mat()
        try {
            gray.put(0, 0, yuvData.frame, 0, yuvData.width * yuvData.height)
            detector.detectMarkers(gray, corners, ids)
            if (draw && corners.isNotEmpty()) {
                Objdetect.drawDetectedMarkers(gray, corners, ids)
                Imgcodecs.imwrite(File(context.cacheDir, "aruco_${System.currentTimeMillis()}.jpg").path, gray)
            }
            return corners.mapIndexed { i, c -> ids.get(i, 0)[0].toInt() to c }
        } finally {
            gray.release()
            ids.release()
        }
    }

    // OpenCV gives the corners clockwise from the top left; the rect takes top left, top right,
    // bottom left, bottom right.
    private fun Mat.toRect(): DetectionRect {
        fun p(i: Int) = get(0, i).let { DetectionPoint(it[0].toInt(), it[1].toInt()) }
        return DetectionRect(p(0), p(1), p(3), p(2))
    }

    override suspend fun detectMarkers(yuvData: YuvData, saveResultImage: Boolean): List<DetectionRect> =
        markers(yuvData, saveResultImage).map { m -> m.second.toRect().also { m.second.release() } }

    override suspend fun detectMarkers(yuvData: YuvData, code: Int): List<DetectionRect>? =
        markers(yuvData).let { all ->
            all.filter { it.first == code }.map { it.second.toRect() }.also { all.forEach { m -> m.second.release() } }
        }

    override suspend fun addCalibrationImage(yuvData: YuvData) {
        markers(yuvData).firstOrNull()?.let {
            calibrationCorners += it.second
            calibrationFrameSize = Size(yuvData.width.toDouble(), yuvData.height.toDouble())
        }
    }

    /** Calibrates the camera from the marker views added so far, the marker's side being the unit. */
    override suspend fun calibrate(activity: Activity) {
        val size = calibrationFrameSize ?: return
        val square = List(calibrationCorners.size) {
            MatOfPoint3f(Point3(0.0, 0.0, 0.0), Point3(1.0, 0.0, 0.0), Point3(1.0, 1.0, 0.0), Point3(0.0, 1.0, 0.0))
        }
        val matrix = Mat()
        val coeffs = Mat()
        val error = Calib3d.calibrateCamera(square, calibrationCorners, size, matrix, coeffs, mutableListOf(), mutableListOf())
        cameraMatrix = matrix
        distCoeffs = coeffs
        Timber.tag(TAG).i("calibrated from ${calibrationCorners.size} images, reprojection error $error")
    }
}
