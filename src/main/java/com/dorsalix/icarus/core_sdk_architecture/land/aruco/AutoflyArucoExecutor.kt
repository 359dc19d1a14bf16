package com.dorsalix.icarus.core_sdk_architecture.land.aruco

import com.dorsalix.icarus.core_models.local.detection.DetectionRect
import com.dorsalix.icarus.core_models.local.detection.DetectionRectWithInfo
import kotlinx.coroutines.flow.Flow

/**
 * Interface for executing Autofly Aruco functionalities.
 */
interface AutoflyArucoExecutor {

    /**
     * Checks if the Autofly Aruco marker is currently executing.
     *
     * @return `true` if the Autofly Aruco marker is currently executing, `false` otherwise.
     */
    val isExecuting: Boolean

    /**
     * Flow of the current execution state of the Autofly marker.
     */
    val isExecutingFlow: Flow<Boolean>

    /**
     * The ideal rectangle for detection.
     */
    val ideal3MetersRect: DetectionRect

    /**
    * Initiates the landing process for Autofly Aruco.
    *
    * @param callback The [ArucoLandResult] indicating the result of the landing.
    */
    fun land(callback: (ArucoLandResult) -> Unit)

    /**
     * Cancels the landing process for Autofly Aruco.
     */
    fun cancelLand()

    /**
     * The ideal detection rectangle.
     */
    var currentIdealRect: DetectionRectWithInfo?

    /**
     * Flow of the ideal detection rectangle.
     */
    val currentIdealRectFlow: Flow<DetectionRectWithInfo?>

    /**
     * Sets the current ideal detection accuracy.
     */
    var currentIdealDetectionAccuracyPx: Int

    /**
     * Flow of the ideal detection accuracy.
     */
    val currentIdealDetectionAccuracyPxFlow: Flow<Int?>
}
