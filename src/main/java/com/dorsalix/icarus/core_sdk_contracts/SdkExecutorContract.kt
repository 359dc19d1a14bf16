/*
 * Declares the coroutine-based command set that a drone SDK adapter implements. It covers photo
 * and video capture, flight actions such as return-to-home and landing, gimbal movement, exposure,
 * focus and zoom, safety limits, lights, storage and thermal imaging. Every operation is a suspend
 * function, so callers must run it from a coroutine. Every member returns a Boolean except
 * getCameraMode, which returns the current mode. Many later members have default bodies that
 * return false, so an adapter overrides only what its hardware supports, and callers receive false
 * for the rest.
 */
package com.dorsalix.icarus.core_sdk_contracts

import com.dorsalix.icarus.core_models.local.AutoflyAEBExposureOffset
import com.dorsalix.icarus.core_models.local.AutoflyAuxiliaryLightMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraFrameRate
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoResolution
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyExposureMode
import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMode
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMoveType
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyPanoramaMode
import com.dorsalix.icarus.core_models.local.AutoflyPhotoFormat
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_models.local.AutoflyRcControlMode
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.AutoflyThermalPalette

/**
 * Members without a body must be implemented by every adapter; members ending in "= false" are
 * optional and answer false if left alone.
 */
interface SdkExecutorContract {
    // Photo/video ops
    suspend fun shootBurstPhoto(): Boolean
    suspend fun startVideoRecording(): Boolean
    suspend fun stopVideoRecording(): Boolean
    suspend fun startShootingPhoto(): Boolean
    suspend fun stopShootingPhoto(): Boolean
    suspend fun startShootingIntervalPhotos(intervalSeconds: Double): Boolean
    suspend fun stopShootingPhotos(): Boolean

    // Flight ops
    suspend fun startRth(): Boolean
    suspend fun cancelRth(): Boolean
    suspend fun startLanding(): Boolean
    suspend fun confirmLanding(): Boolean
    suspend fun cancelLanding(): Boolean
    suspend fun isLanding(): Boolean
    suspend fun enableLandingProtection(enable: Boolean): Boolean
    suspend fun terminateFlight(): Boolean
    suspend fun enablePrecisionLanding(): Boolean

    // Gimbal ops
    suspend fun resetGimbal(): Boolean
    /**
     * Full gimbal move with all three axes, a move type and a duration in seconds. The
     * two-argument overload below takes only pitch and yaw, and each implementation decides what
     * it uses for roll, move type and duration.
     */
    suspend fun moveGimbal(
        pitchDeg: Double,
        yawDeg: Double,
        rollDeg: Double,
        moveType: AutoflyGimbalMoveType,
        durationSeconds: Double
    ): Boolean

    suspend fun moveGimbal(pitchDeg: Double, yawDeg: Double): Boolean
    /**
     * Optional speed-based rotation whose default returns false at once. The arguments are yaw
     * speed then pitch speed, the reverse of moveGimbal's pitch-then-yaw order.
     */
    suspend fun rotateGimbalBySpeed(yawSpeed: Double, pitchSpeed: Double): Boolean = false

    // System toggles / utilities
    suspend fun resetCameraSettings(): Boolean
    suspend fun takePhoto(): Boolean
    suspend fun takeOff(): Boolean

    // Camera mode / exposure / zoom & lens
    suspend fun setCameraMode(mode: AutoflyCameraMode): Boolean
    suspend fun getCameraMode(): AutoflyCameraMode
    /**
     * changeEV only picks a direction through isUp, while centerExposureWithValue takes an
     * integer; neither signature fixes a step size or a range.
     */
    suspend fun changeEV(isUp: Boolean): Boolean
    suspend fun centerExposureWithValue(value: Int): Boolean

    /**
     * Sets the camera zoom ratio.
     */
    suspend fun setCameraZoom(zoom: Float): Boolean

    // Safety / video / lights / formatting
    suspend fun setMaxFlightDistanceEnabled(isEnabled: Boolean): Boolean
    suspend fun setMaxFlightDistance(distance: Int): Boolean
    suspend fun setMaxAltitude(altitude: Int): Boolean
    suspend fun setLockGimbalWhenShooting(lock: Boolean): Boolean
    suspend fun setRthAltitude(altitude: Int): Boolean
    suspend fun setRthSpeed(speed: Double): Boolean
    suspend fun setVideoResolution(resolution: AutoflyCameraVideoResolution): Boolean
    suspend fun setVideoFrameRate(frameRate: AutoflyCameraFrameRate): Boolean
    suspend fun setVideoLedOffWhenShooting(off: Boolean): Boolean
    suspend fun toggleFrontLED(): Boolean
    suspend fun toggleRearLED(): Boolean
    suspend fun toggleStatusLED(): Boolean
    suspend fun toggleNavigationLED(): Boolean
    suspend fun setAuxTopLightMode(mode: AutoflyAuxiliaryLightMode): Boolean
    suspend fun setAuxBottomLightMode(mode: AutoflyAuxiliaryLightMode): Boolean
    suspend fun toggleAuxTopLight(): Boolean
    suspend fun toggleAuxBottomLight(): Boolean
    suspend fun formatSdCard(): Boolean
    suspend fun createMediaFolder(name: String): Boolean = false

    // Interval shooting configuration
    suspend fun setIntervalShootInterval(seconds: Int): Boolean
    suspend fun setIntervalShootPhotosCount(count: Int): Boolean

    // GCS / RTH / signal-loss
    suspend fun setGcsControlMode(mode: AutoflyRcControlMode): Boolean
    suspend fun setHomeLocation(location: AutoflyLocationCoordinate2D): Boolean
    suspend fun setHomeLocationToCurrentAircraftLocation(): Boolean
    suspend fun setSignalLostAction(action: AutoflyFailsafeAction): Boolean
    suspend fun startCompassCalibration(): Boolean
    suspend fun cancelCompassCalibration(): Boolean

    // Photo settings
    suspend fun setPhotoFormat(format: AutoflyPhotoFormat): Boolean
    suspend fun setPhotoRatio(ratio: AutoflyPhotoRatio): Boolean
    suspend fun setPanoramaMode(mode: AutoflyPanoramaMode): Boolean
    /**
     * Exposure mode, focus mode and the point setters are optional, while autofocusCenter stays
     * required. Point coordinates are named as x and y percentages.
     */
    suspend fun setExposureMode(mode: AutoflyExposureMode): Boolean = false
    suspend fun setFocusMode(mode: AutoflyFocusMode): Boolean = false
    suspend fun setMeteringPoint(xPercent: Double, yPercent: Double): Boolean = false
    suspend fun autofocusCenter(): Boolean
    suspend fun setFocusTarget(xPercent: Double, yPercent: Double): Boolean = false

    // Gimbal
    suspend fun setGimbalMode(mode: AutoflyGimbalMode): Boolean
    suspend fun setGimbalPitchAngle(angleDeg: Int): Boolean

    // AEB / storage lens / stream source
    suspend fun setAEBPhotoCount(count: Int): Boolean
    suspend fun setAEBExposureOffset(offset: AutoflyAEBExposureOffset): Boolean
    suspend fun resetStorageLensToCurrentFeed(): Boolean = false
    suspend fun setStorageLens(source: AutoflyStorageLensSource, isOn: Boolean): Boolean = false
    suspend fun setUseCurrentVideoFeedStorageLens(useCurrent: Boolean): Boolean = false
    suspend fun setVideoStreamSource(source: AutoflyCameraVideoStreamSource): Boolean = false

    /**
     * Two required ways to set manual focus: one takes a ring value, the other a ring value
     * percent. Both are integers, and neither declares a range.
     */
    suspend fun setManualFocusValue(ringValue: Int): Boolean
    suspend fun setManualFocusPercent(ringValuePercent: Int): Boolean

    suspend fun setAeLockEnabled(enabled: Boolean): Boolean = false

    /**
     * payloadPositionIndex defaults to null at the interface, so a call that omits it passes null
     * to the implementation. Overriding functions cannot declare a different default for it.
     */
    suspend fun setExposureCompensation(ev: Float, payloadPositionIndex: Int? = null): Boolean = false

    /**
     * These four setters choose a value by its position rather than by the value itself. The
     * implementation defines which list each index points into, and all four default to false.
     */
    suspend fun setIsoByIndex(index: Int): Boolean = false
    suspend fun setShutterByIndex(index: Int): Boolean = false
    suspend fun setApertureByIndex(index: Int): Boolean = false
    suspend fun setExposureCompensationByIndex(index: Int): Boolean = false

    suspend fun setThermalPalette(palette: AutoflyThermalPalette): Boolean = false
    suspend fun toggleThermalPipMode(): Boolean = false
    suspend fun setThermalIsothermEnabled(enabled: Boolean): Boolean = false
    suspend fun setThermalIsothermRange(from: Float, to: Float): Boolean = false
    /**
     * Region metering takes four Double edges in left, top, right, bottom order; the interface
     * enforces no ordering between them.
     */
    suspend fun setThermalRegionMeteringArea(
        left: Double,
        top: Double,
        right: Double,
        bottom: Double
    ): Boolean = false
    suspend fun setThermalSpotMeteringPoint(xPercent: Double, yPercent: Double): Boolean = false
}
