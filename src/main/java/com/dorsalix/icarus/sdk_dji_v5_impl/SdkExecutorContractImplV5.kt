/*
 * Implements the executor contract over the DJI MSDK v5 key-value API. Each command converts
 * app-level Autofly values to SDK values and drives a FlightControllerKey, FlightAssistantKey,
 * RemoteControllerKey, GimbalKey or CameraKey through a set, action or get. Callback-based calls
 * suspend in suspendCancellableCoroutine and return true only when the callback's error is null.
 * The injected SdkDeviceCameraContract supplies the cached camera mode, recording flag and
 * storage-lens state, and setCameraMode reports successful changes back to it. The currentCamera
 * and currentLens properties are derived from that contract and pick the component and lens for
 * most camera and gimbal keys. Several methods read a value first and write back a merged value,
 * and the LED toggles share one flag so that only one LED read-modify-write runs at a time.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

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
import com.dorsalix.icarus.core_models.local.toStorageLensSource
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import com.dorsalix.icarus.sdk_dji_v5_impl.util.action
import com.dorsalix.icarus.sdk_dji_v5_impl.util.exposureCompensationValue
import com.dorsalix.icarus.sdk_dji_v5_impl.util.get
import com.dorsalix.icarus.sdk_dji_v5_impl.util.getCamera
import com.dorsalix.icarus.sdk_dji_v5_impl.util.next
import com.dorsalix.icarus.sdk_dji_v5_impl.util.pullCamera
import com.dorsalix.icarus.sdk_dji_v5_impl.util.set
import com.dorsalix.icarus.sdk_dji_v5_impl.util.setCamera
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toApertureLabel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyVideoStreamSources
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toCameraExposureMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toCameraFocusMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toCameraMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toCameraThermalPalette
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toCameraVideoStreamSource
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toCameraVideoStreamSourceList
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toEvLabel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toEvValue
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toIsoLabel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toLensType
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toLocation2D
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toPhotoAEBPhotoCount
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toSDKFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toSdkFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toShutterLabel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toV5FailsafeAction
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toV5GimbalMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.withLedOffWhenShooting

import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.FlightAssistantKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.GimbalKey
import dji.sdk.keyvalue.key.RemoteControllerKey
import dji.sdk.keyvalue.value.camera.CameraExposureMode
import dji.sdk.keyvalue.value.camera.CameraFocusMode
import dji.sdk.keyvalue.value.camera.CameraStorageLocation
import dji.sdk.keyvalue.value.camera.CameraStreamSettingsInfo
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType
import dji.sdk.keyvalue.value.camera.CustomExpandNameSettings
import dji.sdk.keyvalue.value.camera.PhotoIntervalShootSettings
import dji.sdk.keyvalue.value.camera.ThermalDisplayMode
import dji.sdk.keyvalue.value.camera.ThermalIsothermUnit
import dji.sdk.keyvalue.value.camera.ThermalPIPPosition
import dji.sdk.keyvalue.value.camera.ThermalTemperatureMeasureMode
import dji.sdk.keyvalue.value.camera.VideoFrameRate
import dji.sdk.keyvalue.value.camera.VideoResolution
import dji.sdk.keyvalue.value.camera.VideoResolutionFrameRate
import dji.sdk.keyvalue.value.common.CameraLensType
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.sdk.keyvalue.value.common.DoublePoint2D
import dji.sdk.keyvalue.value.common.DoubleRect
import dji.sdk.keyvalue.value.common.EmptyMsg
import dji.sdk.keyvalue.value.common.EnCodingType
import dji.sdk.keyvalue.value.common.RelativePosition
import dji.sdk.keyvalue.value.flightcontroller.LEDsSettings
import dji.sdk.keyvalue.value.gimbal.CtrlInfo
import dji.sdk.keyvalue.value.gimbal.GimbalAngleRotation
import dji.sdk.keyvalue.value.gimbal.GimbalAngleRotationMode
import dji.sdk.keyvalue.value.gimbal.GimbalResetType
import dji.sdk.keyvalue.value.gimbal.GimbalSpeedRotation
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.perception.PerceptionManager

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume
import kotlin.math.abs

import kotlinx.coroutines.suspendCancellableCoroutine

import timber.log.Timber

/**
 * The class keeps no camera state of its own apart from the LED flag. Camera index, lens, mode and
 * storage lenses are read from cameraContract on every call, so results follow whatever that
 * contract holds at the moment of the call.
 */
class SdkExecutorContractImplV5(
    private val cameraContract: SdkDeviceCameraContract
) : SdkExecutorContract {

    /**
     * Guards the four LED toggles, which all read and rewrite the same LEDsSettings value.
     * compareAndSet lets only one toggle proceed, and that toggle must clear the flag both when
     * the read fails and inside the write callback.
     */
    private var isChangingLEDState = AtomicBoolean(false)

    /**
     * Resolves false without touching the SDK when the location cannot be converted. Otherwise it
     * waits for the KeyHomeLocation write. The isActive checks throughout this class skip resuming
     * once the caller has been cancelled, so a late SDK callback has no effect.
     */
    override suspend fun setHomeLocation(location: AutoflyLocationCoordinate2D): Boolean =
        suspendCancellableCoroutine { continuation ->
            val v5Location = location.toLocation2D()
            // A null here means toLocation2D rejected the input, so the method reports failure
            // instead of writing a home point.
            if (v5Location == null) {
                if (continuation.isActive) continuation.resume(false)
                return@suspendCancellableCoroutine
            }

            FlightControllerKey.KeyHomeLocation.set(v5Location) { e ->
                if (continuation.isActive) continuation.resume(e == null)
            }
        }

    /**
     * Writes the altitude straight to KeyGoHomeHeight with no clamping, so any range check is left
     * to the SDK, which reports it through the error argument.
     */
    override suspend fun setRthAltitude(altitude: Int): Boolean =
        suspendCancellableCoroutine {
            FlightControllerKey.KeyGoHomeHeight.set(altitude) { e -> if (it.isActive) it.resume(e == null) }
        }

    override suspend fun setRthSpeed(speed: Double): Boolean =
        suspendCancellableCoroutine {
            FlightControllerKey.KeyGoHomeSpeed.set(speed) { e -> if (it.isActive) it.resume(e == null) }
        }

    override suspend fun setMaxAltitude(altitude: Int): Boolean =
        suspendCancellableCoroutine {
            FlightControllerKey.KeyHeightLimit.set(altitude) { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * The value is passed through unchanged. Whether the limit applies at all is switched
     * separately by setMaxFlightDistanceEnabled.
     */
    override suspend fun setMaxFlightDistance(distance: Int): Boolean =
        suspendCancellableCoroutine {
            FlightControllerKey.KeyDistanceLimit.set(distance) { e -> if (it.isActive) it.resume(e == null) }
        }

    override suspend fun setMaxFlightDistanceEnabled(isEnabled: Boolean): Boolean =
        suspendCancellableCoroutine {
            FlightControllerKey.KeyDistanceLimitEnabled.set(isEnabled) { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * Maps the app failsafe action to the v5 enum before writing. The mapping lives in
     * toV5FailsafeAction.
     */
    override suspend fun setSignalLostAction(action: AutoflyFailsafeAction): Boolean =
        suspendCancellableCoroutine {
            FlightControllerKey.KeyFailsafeAction.set(action.toV5FailsafeAction()) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }

    /**
     * Action keys carry no payload here, so the result reflects only whether the aircraft accepted
     * the command.
     */
    override suspend fun takeOff(): Boolean =
        suspendCancellableCoroutine {
            FlightControllerKey.KeyStartTakeoff.action { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * Reads KeyIsInLandingMode directly without suspending on a callback. An unreadable value
     * counts as not landing.
     */
    override suspend fun isLanding(): Boolean =
        FlightControllerKey.KeyIsInLandingMode.get() ?: false

    override suspend fun startLanding(): Boolean =
        suspendCancellableCoroutine {
            FlightControllerKey.KeyStartAutoLanding.action { e -> if (it.isActive) it.resume(e == null) }
        }

    override suspend fun cancelLanding(): Boolean =
        suspendCancellableCoroutine {
            FlightControllerKey.KeyStopAutoLanding.action { e -> if (it.isActive) it.resume(e == null) }
        }

    override suspend fun confirmLanding(): Boolean =
        suspendCancellableCoroutine {
            FlightControllerKey.KeyConfirmLanding.action { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * Uses PerceptionManager instead of a key. The completion callback maps onSuccess to true and
     * onFailure to false.
     */
    override suspend fun enablePrecisionLanding(): Boolean =
        suspendCancellableCoroutine {
            PerceptionManager.getInstance()?.setPrecisionLandingEnabled(true, object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    if (it.isActive) it.resume(true)
                }

                override fun onFailure(error: IDJIError) {
                    if (it.isActive) it.resume(false)
                }
            })
        }

    /**
     * The write uses FlightAssistantKey, not FlightControllerKey, and returns only whether the SDK
     * accepted it.
     */
    override suspend fun enableLandingProtection(enable: Boolean): Boolean =
        suspendCancellableCoroutine {
            FlightAssistantKey.KeyLandingProtectionEnabled.set(enable) { e -> if (it.isActive) it.resume(e == null) }
        }

    override suspend fun startRth(): Boolean =
        suspendCancellableCoroutine {
            FlightControllerKey.KeyStartGoHome.action { e -> if (it.isActive) it.resume(e == null) }
        }

    override suspend fun cancelRth(): Boolean =
        suspendCancellableCoroutine {
            FlightControllerKey.KeyStopGoHome.action { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * Always reports false, and no SDK call is made.
     */
    override suspend fun terminateFlight(): Boolean =
        false

    /**
     * Converts the mode with toSdkFormat and writes it to the remote controller, not the aircraft.
     */
    override suspend fun setGcsControlMode(mode: AutoflyRcControlMode): Boolean =
        suspendCancellableCoroutine {
            RemoteControllerKey.KeyControlMode.set(mode.toSdkFormat()) { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * The write targets currentCamera. On success the new mode is pushed into cameraContract
     * before resuming, so takePhoto and startVideoRecording see it through
     * cameraContract.cameraMode on their next call.
     */
    override suspend fun setCameraMode(mode: AutoflyCameraMode): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyCameraMode.set(currentCamera, mode.toCameraMode()) { e ->
                if (e == null) cameraContract.onCameraModeApplied(mode)
                if (it.isActive) it.resume(e == null)
            }
        }

    /**
     * Unlike setCameraMode, this addresses the key without currentCamera, so the target is
     * whatever the set helper uses when no index is given.
     */
    override suspend fun setPhotoRatio(ratio: AutoflyPhotoRatio): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyPhotoRatio.set(ratio.toSDKFormat()) { e -> if (it.isActive) it.resume(e == null) }
        }

    override suspend fun setPhotoFormat(format: AutoflyPhotoFormat): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyPhotoFileFormat.set(format.toSdkFormat()) { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * Resolution and frame rate share one key, so the current frame rate is read and kept. If the
     * read fails, 30 fps is paired with the new resolution. For example, a camera at 4K 60 fps
     * asked for 1080p gets 1080p at 60 fps.
     */
    override suspend fun setVideoResolution(resolution: AutoflyCameraVideoResolution): Boolean =
        suspendCancellableCoroutine {
            val currentResolutionAndRate = CameraKey.KeyVideoResolutionFrameRate.get()
            val currentFrameRate = (currentResolutionAndRate?.frameRate) ?: VideoFrameRate.RATE_30FPS
            val newResolutionAndRate = VideoResolutionFrameRate(resolution.toSDKFormat(), currentFrameRate)
            CameraKey.KeyVideoResolutionFrameRate.set(newResolutionAndRate) { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * This mirrors setVideoResolution: the current resolution is kept, and 1920x1080 is used when
     * the combined value cannot be read.
     */
    override suspend fun setVideoFrameRate(frameRate: AutoflyCameraFrameRate): Boolean =
        suspendCancellableCoroutine {
            val currentResolutionAndRate = CameraKey.KeyVideoResolutionFrameRate.get()
            val currentResolution = (currentResolutionAndRate?.resolution) ?: VideoResolution.RESOLUTION_1920x1080
            val newResolutionAndRate = VideoResolutionFrameRate(currentResolution, frameRate.toSDKFormat())
            CameraKey.KeyVideoResolutionFrameRate.set(newResolutionAndRate) { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * The current LED auto-off settings are read before suspending so that only the shooting flag
     * changes. When the read fails, withLedOffWhenShooting receives null and its result is written
     * anyway, which the warning describes as defaults.
     */
    override suspend fun setVideoLedOffWhenShooting(off: Boolean): Boolean {
        val camera = currentCamera
        val currentAndroidSettings = CameraKey.KeyCameraAutoTurnOffLEDs.pullCamera(camera).getOrNull()
        
        return suspendCancellableCoroutine { continuation ->
            if (currentAndroidSettings == null) {
                Timber.tag("AutoTurnOffLEDs").w("Could not read current LED settings on $camera, writing defaults")
            }
            CameraKey.KeyCameraAutoTurnOffLEDs.set(camera,  currentAndroidSettings.withLedOffWhenShooting(off)) { e ->
                if (continuation.isActive) continuation.resume(e == null)
            }
        }
    }

    /**
     * Writes only the lock-during-photo flag on currentCamera. Other shooting settings are
     * untouched.
     */
    override suspend fun setLockGimbalWhenShooting(lock: Boolean): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyLockGimbalDuringShootPhotoEnabled.set(currentCamera, lock) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }

    /**
     * Relies on the mode cached in cameraContract to skip a needless switch. If the switch is
     * needed and fails, no shot is attempted.
     */
    override suspend fun takePhoto(): Boolean {
        // Switch to photo mode first unless the camera is already in it
        val ready = cameraContract.cameraMode == AutoflyCameraMode.SHOOT_PHOTO
                || setCameraMode(AutoflyCameraMode.SHOOT_PHOTO)
        if (!ready) return false
        return startShootingPhoto()
    }

    /**
     * Starts a shot in whatever mode the camera is in. takePhoto is the entry point that ensures
     * single-photo mode first.
     */
    override suspend fun startShootingPhoto(): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyStartShootPhoto.action { e -> if (it.isActive) it.resume(e == null) }
        }

    override suspend fun stopShootingPhoto(): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyStopShootPhoto.action { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * Same pattern as takePhoto. setCameraMode updates the cached mode on success, so a second
     * call goes straight to KeyStartRecord.
     */
    override suspend fun startVideoRecording(): Boolean {
        // Switch to video mode first unless the camera is already in it
        val ready = cameraContract.cameraMode == AutoflyCameraMode.RECORD_VIDEO
                || setCameraMode(AutoflyCameraMode.RECORD_VIDEO)
        if (!ready) return false
        return suspendCancellableCoroutine {
            CameraKey.KeyStartRecord.action { e -> if (it.isActive) it.resume(e == null) }
        }
    }

    override suspend fun stopVideoRecording(): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyStopRecord.action { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * The target key is chosen from currentLens. Zoom and default lenses use KeyCameraZoomRatios
     * on that lens, the thermal lens uses KeyThermalZoomRatios, and every other lens returns false
     * without any SDK call. The Float zoom is widened to Double for both keys.
     */
    override suspend fun setCameraZoom(zoom: Float): Boolean {
        return when (currentLens) {
            CameraLensType.CAMERA_LENS_ZOOM,
            CameraLensType.CAMERA_LENS_DEFAULT -> {
                suspendCancellableCoroutine {
                    CameraKey.KeyCameraZoomRatios.setCamera(currentCamera, currentLens, zoom.toDouble()) { e ->
                        if (it.isActive) it.resume(e == null)
                    }
                }
            }

            CameraLensType.CAMERA_LENS_THERMAL -> {
                suspendCancellableCoroutine {
                    // Thermal zooming
                    CameraKey.KeyThermalZoomRatios.setCamera(
                        currentCamera,
                        CameraLensType.CAMERA_LENS_THERMAL,
                        zoom.toDouble()
                    ) { e ->
                        if (it.isActive) it.resume(e == null)
                    }
                }
            }

            else -> {
                // Zoom not supported on other lenses
                false
            }
        }
    }

    /**
     * Converts the mode with toV5GimbalMode and writes it without a gimbal index, unlike the
     * rotate and reset actions below, which pass currentCamera.
     */
    override suspend fun setGimbalMode(mode: AutoflyGimbalMode): Boolean =
        suspendCancellableCoroutine {
            GimbalKey.KeyGimbalMode.set(mode.toV5GimbalMode()) { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * Tries RECENTER first. Only when that reports an error does it issue PITCH_YAW, and the
     * coroutine then resolves with the retry's outcome, so true means one of the two resets
     * succeeded.
     */
    override suspend fun resetGimbal(): Boolean =
        suspendCancellableCoroutine {
            GimbalKey.KeyGimbalReset.action(GimbalResetType.RECENTER, currentCamera) { e ->
                // Fall back to PITCH_YAW when RECENTER fails
                if (e != null) {
                    GimbalKey.KeyGimbalReset.action(GimbalResetType.PITCH_YAW, currentCamera) { retryError ->
                        if (it.isActive) it.resume(retryError == null)
                    }
                } else {
                    if (it.isActive) it.resume(true)
                }
            }
        }

    /**
     * Rotates to absolute pitch and yaw over 0.25 seconds. Roll is not assigned, so it keeps the
     * GimbalAngleRotation default.
     */
    override suspend fun moveGimbal(pitchDeg: Double, yawDeg: Double): Boolean =
        suspendCancellableCoroutine {
            GimbalKey.KeyRotateByAngle.action(GimbalAngleRotation().apply {
                mode = GimbalAngleRotationMode.ABSOLUTE_ANGLE
                pitch = pitchDeg
                yaw = yawDeg
                duration = 0.25
            }, currentCamera) { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * The full variant takes the rotation mode from moveType and passes duration and roll straight
     * through, with no range checks.
     */
    override suspend fun moveGimbal(
        pitchDeg: Double,
        yawDeg: Double,
        rollDeg: Double,
        moveType: AutoflyGimbalMoveType,
        durationSeconds: Double
    ): Boolean =
        suspendCancellableCoroutine {
            GimbalKey.KeyRotateByAngle.action(GimbalAngleRotation().apply {
                mode = moveType.toSdkFormat()
                pitch = pitchDeg
                yaw = yawDeg
                roll = rollDeg
                duration = durationSeconds
            }, currentCamera) { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * Also sets absolute yaw to 0.0, so changing pitch this way turns the gimbal back to zero yaw
     * as well.
     */
    override suspend fun setGimbalPitchAngle(angleDeg: Int): Boolean =
        suspendCancellableCoroutine {
            GimbalKey.KeyRotateByAngle.action(GimbalAngleRotation().apply {
                mode = GimbalAngleRotationMode.ABSOLUTE_ANGLE
                pitch = angleDeg.toDouble()
                yaw = 0.0
                duration = 0.25
            }, currentCamera) { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * Reads only the cached mode from cameraContract and does not query the camera. A null cache
     * becomes UNKNOWN.
     */
    override suspend fun getCameraMode(): AutoflyCameraMode =
        cameraContract.cameraMode ?: AutoflyCameraMode.UNKNOWN

    /**
     * The result of the mode switch is not checked, so the start-shoot action is sent whether or
     * not burst mode was applied.
     */
    override suspend fun shootBurstPhoto(): Boolean {
        setCameraMode(mode = AutoflyCameraMode.SHOOT_PHOTO_BURST)

        return suspendCancellableCoroutine {
            CameraKey.KeyStartShootPhoto.action { e -> if (it.isActive) it.resume(e == null) }
        }
    }

    /**
     * The interval is truncated to whole seconds before use; for example, 2.9 becomes 2 and 1.5
     * becomes 1, which setIntervalShootInterval then raises to 2. Neither the mode switch nor the
     * interval write is checked before shooting starts.
     */
    override suspend fun startShootingIntervalPhotos(intervalSeconds: Double): Boolean {
        setCameraMode(mode = AutoflyCameraMode.SHOOT_PHOTO_INTERVAL)
        setIntervalShootInterval(intervalSeconds.toInt())

        return suspendCancellableCoroutine {
            CameraKey.KeyStartShootPhoto.action { e -> if (it.isActive) it.resume(e == null) }
        }
    }

    /**
     * Sends the same KeyStopShootPhoto action as stopShootingPhoto.
     */
    override suspend fun stopShootingPhotos(): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyStopShootPhoto.action { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * Pulls the interval settings for the given camera and turns a failed pull into null, so
     * callers can bail out with false.
     */
    private suspend fun currentIntervalShootSettings(camera: ComponentIndexType) =
        CameraKey.KeyPhotoIntervalShootSettings.pullCamera(camera).getOrNull()

    /**
     * Intervals below 2 seconds are raised to 2; for example, 0 and 1 both become 2. The current
     * settings are read first so the existing photo count is kept, and the method returns false
     * without writing if either the settings or their count cannot be read.
     */
    override suspend fun setIntervalShootInterval(seconds: Int): Boolean {
        val clampedSeconds = if (seconds < 2) 2 else seconds
        
        val camera = currentCamera
        val current = currentIntervalShootSettings(camera) ?: return false
        val countValue = current.count ?: return false

        return suspendCancellableCoroutine {
            CameraKey.KeyPhotoIntervalShootSettings.set(camera,
                PhotoIntervalShootSettings().apply {
                    interval = clampedSeconds.toDouble()
                    count = countValue
                }) { e -> if (it.isActive) it.resume(e == null) }
        }
    }

    /**
     * Counts below 1 become 1; for example, -3 becomes 1. The existing interval is read and
     * reused, and a failed read returns false before any write.
     */
    override suspend fun setIntervalShootPhotosCount(count: Int): Boolean {
        val clampedCount = if (count < 1) 1 else count

        val camera = currentCamera
        val current = currentIntervalShootSettings(camera) ?: return false
        val intervalValue = current.interval ?: return false

        return suspendCancellableCoroutine {
            CameraKey.KeyPhotoIntervalShootSettings.set(camera,
                PhotoIntervalShootSettings().apply {
                    interval = intervalValue
                    this.count = clampedCount
                }) { e -> if (it.isActive) it.resume(e == null) }
        }
    }

    /**
     * Reads the whole AEB settings object, changes only its offset and writes it back. If the read
     * fails, nothing is written and the result is false.
     */
    override suspend fun setAEBExposureOffset(offset: AutoflyAEBExposureOffset): Boolean {
        val aebSettings = CameraKey.KeyAEBSettings.get() ?: return false
        
        return suspendCancellableCoroutine {
            // apply mutates the object returned by the read and passes it back to the setter.
            CameraKey.KeyAEBSettings.set(aebSettings.apply { 
                this.offset = offset.toSdkFormat()
            }) { e -> if (it.isActive) it.resume(e == null) }
        }
    }

    /**
     * Same read-modify-write as setAEBExposureOffset, but for the count. toPhotoAEBPhotoCount
     * decides how an Int maps onto the SDK's count value.
     */
    override suspend fun setAEBPhotoCount(count: Int): Boolean {
        val aebSettings = CameraKey.KeyAEBSettings.get() ?: return false
        
        return suspendCancellableCoroutine {
            CameraKey.KeyAEBSettings.set(aebSettings.apply { 
                this.count = count.toPhotoAEBPhotoCount()
            }) { e -> if (it.isActive) it.resume(e == null) }
        }
    }

    override suspend fun setPanoramaMode(mode: AutoflyPanoramaMode): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyPhotoPanoramaMode.set(mode.toSdkFormat()) { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * KeyResetCameraSetting takes an EmptyMsg payload. The result only reports whether the reset
     * was accepted.
     */
    override suspend fun resetCameraSettings(): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyResetCameraSetting.action(EmptyMsg()) { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * Lets the aircraft use its own position instead of coordinates supplied by the app, unlike
     * setHomeLocation.
     */
    override suspend fun setHomeLocationToCurrentAircraftLocation(): Boolean =
        suspendCancellableCoroutine {
            FlightControllerKey.KeyHomeLocationUsingCurrentAircraftLocation.action(
                EmptyMsg()
            ) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }

    /**
     * Switches to continuous autofocus and aims at the frame centre (0.5, 0.5). Both writes are
     * issued without a callback, and true is returned without checking either result.
     */
    override suspend fun autofocusCenter(): Boolean {
        CameraKey.KeyCameraFocusMode.set(CameraFocusMode.AFC)
        CameraKey.KeyCameraFocusTarget.set(DoublePoint2D(0.5, 0.5))
        return true
    }

    /**
     * Succeeds only in MANUAL focus mode with both ring bounds readable. Otherwise it resolves
     * false without writing.
     */
    override suspend fun setManualFocusValue(ringValue: Int): Boolean =
        suspendCancellableCoroutine { continuation ->
            val maxRingValue = CameraKey.KeyCameraFocusRingMaxValue.get()
            val minRingValue = CameraKey.KeyCameraFocusRingMinValue.get()
            val focusMode = CameraKey.KeyCameraFocusMode.get()

            if (focusMode == CameraFocusMode.MANUAL && maxRingValue != null && minRingValue != null) {
                Timber.tag("FocusManager").d(
                    "Setting manual focus ring value: %d; min: %d; max: %d",
                    ringValue,
                    minRingValue,
                    maxRingValue
                )
                // Out-of-range requests are pinned to the ring limits; with min 0 and max 1000, a
                // request of 1200 writes 1000.
                val clampedValue = ringValue.coerceIn(minRingValue, maxRingValue)
                CameraKey.KeyCameraFocusRingValue.set(clampedValue) { e ->
                    if (continuation.isActive) continuation.resume(e == null)
                }
            } else {
                if (continuation.isActive) continuation.resume(false)
            }
        }

    /**
     * Maps a percentage onto the focus ring's own range. The percentage is first limited to
     * 0..100, and the same MANUAL-mode and readable-bounds checks as setManualFocusValue apply.
     */
    override suspend fun setManualFocusPercent(ringValuePercent: Int): Boolean =
        suspendCancellableCoroutine { continuation ->
            val clampedPercent = ringValuePercent.coerceIn(0, 100)
            val maxRingValue = CameraKey.KeyCameraFocusRingMaxValue.get()
            val minRingValue = CameraKey.KeyCameraFocusRingMinValue.get()
            val focusMode = CameraKey.KeyCameraFocusMode.get()

            if (focusMode == CameraFocusMode.MANUAL && maxRingValue != null && minRingValue != null) {
                // Worked example: min 100, max 500 and 25 percent give a range of 400, then 100 +
                // 400 × 0.25 = 200. toInt truncates, so 33 percent gives 100 + 132.0 = 232.
                val ringRange = maxRingValue - minRingValue
                val calculatedRingValue = minRingValue + (ringRange * (clampedPercent / 100f))
                val ringValueInt = calculatedRingValue.toInt()

                Timber.tag("FocusManager").d(
                    "Setting manual focus ring value by percent: %d%%; calculated value: %d; min: %d; max: %d",
                    clampedPercent,
                    ringValueInt,
                    minRingValue,
                    maxRingValue
                )

                CameraKey.KeyCameraFocusRingValue.set(ringValueInt) { e ->
                    if (continuation.isActive) continuation.resume(e == null)
                }
            } else {
                if (continuation.isActive) continuation.resume(false)
            }
        }

    /**
     * Applies four exposure writes in order: program mode, AE lock off, spot metering at the
     * centre, then compensation from exposureCompensationValue(value). None is awaited, and the
     * result is always true.
     */
    override suspend fun centerExposureWithValue(value: Int): Boolean {
        CameraKey.KeyExposureMode.set(CameraExposureMode.PROGRAM)
        CameraKey.KeyAELockEnabled.set(false)
        CameraKey.KeySpotMeteringPoint.set(DoublePoint2D(0.5, 0.5))
        CameraKey.KeyExposureCompensation.set(exposureCompensationValue(value))
        return true
    }

    /**
     * Returns false only if something inside throws. An unreadable EV value still yields true
     * after the metering check.
     */
    override suspend fun changeEV(isUp: Boolean): Boolean = runCatching {
        val currentEvValue = CameraKey.KeyExposureCompensation.get()
        val currentMeteringPoint = CameraKey.KeySpotMeteringPoint.get()

        // A missing point or one at (0, 0) is treated as unset and moved to the frame centre
        // before EV is stepped.
        if (currentMeteringPoint == null || (currentMeteringPoint.x == 0.0 && currentMeteringPoint.y == 0.0)) {
            CameraKey.KeySpotMeteringPoint.set(DoublePoint2D(0.5, 0.5))
        }

        if (currentEvValue != null) {
            // next(isUp) picks the neighbouring compensation step from the current value. The step
            // size comes from that helper.
            CameraKey.KeyExposureCompensation.set(currentEvValue.next(isUp))
        }
        true
    }.getOrElse { false }

    /**
     * Refuses in MANUAL focus mode, where a focus target has no effect. Any other mode, including
     * an unreadable one, writes the point unchanged.
     */
    override suspend fun setFocusTarget(xPercent: Double, yPercent: Double): Boolean =
        suspendCancellableCoroutine { continuation ->
            val currentFocusMode = CameraKey.KeyCameraFocusMode.get()

            if (currentFocusMode == CameraFocusMode.MANUAL) {
                continuation.resume(false)
            } else {
                CameraKey.KeyCameraFocusTarget.set(
                    DoublePoint2D(xPercent, yPercent)
                ) { e ->
                    if (continuation.isActive) continuation.resume(e == null)
                }
            }
        }

    /**
     * Writes the point as given, without clamping, and does not change the exposure or metering
     * mode first.
     */
    override suspend fun setMeteringPoint(xPercent: Double, yPercent: Double): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeySpotMeteringPoint.set(
                DoublePoint2D(xPercent, yPercent)
            ) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }

    /**
     * The index refers to the supported range after dropping options that toEvLabel cannot label,
     * so it lines up with a labelled list. An unreadable range or an out-of-range index resolves
     * false.
     */
    override suspend fun setExposureCompensationByIndex(index: Int): Boolean =
        suspendCancellableCoroutine { continuation ->
            val supportedRange = CameraKey.KeyExposureCompensationRange.get()
            val compensation = supportedRange
                ?.filter { it.toEvLabel() != null }
                ?.getOrNull(index)
                ?: run {
                    if (continuation.isActive) continuation.resume(false)
                    return@suspendCancellableCoroutine
                }

            CameraKey.KeyExposureCompensation.set(compensation) { e ->
                if (continuation.isActive) continuation.resume(e == null)
            }
        }

    /**
     * A payloadPositionIndex is treated as an ordinal into ComponentIndexType.entries. A null or
     * out-of-range index falls back to currentCamera. The lens is always currentLens.
     */
    override suspend fun setExposureCompensation(ev: Float, payloadPositionIndex: Int?): Boolean {
        val camera = payloadPositionIndex?.let { ComponentIndexType.entries.getOrNull(it) } ?: currentCamera
        val lens = currentLens

        val supportedRange = CameraKey.KeyExposureCompensationRange.pullCamera(camera, lens).getOrNull()
        // Picks the supported option whose EV value is closest to the request. If options map to
        // -0.3, 0.3 and 0.7 and ev is 0.5, the last two tie at 0.2, and minByOrNull keeps the
        // first, 0.3. Options that toEvValue cannot convert are skipped.
        val compensation = supportedRange
            ?.mapNotNull { option -> option.toEvValue()?.let { value -> option to value } }
            ?.minByOrNull { (_, value) -> abs(value - ev) }
            ?.first
        // Null covers both an unreadable range and a range with no convertible options. Either way
        // nothing is written.
        if (compensation == null) {
            Timber.tag("ExposureCompensation").w(
                "setExposureCompensation($ev, $camera): EV range unavailable"
            )
            return false
        }

        return suspendCancellableCoroutine { continuation ->
            CameraKey.KeyExposureCompensation.setCamera(
                camera,
                lens,
                compensation
            ) { e ->
                if (e != null) {
                    Timber.tag("ExposureCompensation").w("setExposureCompensation($ev, $camera) to $compensation failed: $e")
                }
                if (continuation.isActive) continuation.resume(e == null)
            }
        }
    }

    /**
     * Arguments go to GimbalSpeedRotation as pitch, yaw, then zero roll, which is the reverse of
     * this method's yaw-then-pitch parameter order. A default CtrlInfo is passed.
     */
    override suspend fun rotateGimbalBySpeed(yawSpeed: Double, pitchSpeed: Double): Boolean =
        suspendCancellableCoroutine { continuation ->
            GimbalKey.KeyRotateBySpeed.action(
                GimbalSpeedRotation(pitchSpeed, yawSpeed, 0.0, CtrlInfo()),
                currentCamera
            ) { e ->
                if (continuation.isActive) continuation.resume(e == null)
            }
        }

    /**
     * Always targets the thermal lens on LEFT_OR_MAIN, not currentCamera. The switch to SPOT mode
     * is issued without waiting, and only the point write decides the result.
     */
    override suspend fun setThermalSpotMeteringPoint(xPercent: Double, yPercent: Double): Boolean {
        CameraKey.KeyThermalTemperatureMeasureMode.setCamera(
            ComponentIndexType.LEFT_OR_MAIN,
            CameraLensType.CAMERA_LENS_THERMAL,
            ThermalTemperatureMeasureMode.SPOT
        )

        return suspendCancellableCoroutine { continuation ->
            CameraKey.KeyThermalSpotMetersurePoint.setCamera(
                ComponentIndexType.LEFT_OR_MAIN,
                CameraLensType.CAMERA_LENS_THERMAL,
                DoublePoint2D(xPercent, yPercent)
            ) { e ->
                if (continuation.isActive) continuation.resume(e == null)
            }
        }
    }

    /**
     * Switches to REGION measurement first, again on LEFT_OR_MAIN's thermal lens, and does not
     * wait for that write.
     */
    override suspend fun setThermalRegionMeteringArea(
        left: Double,
        top: Double,
        right: Double,
        bottom: Double
    ): Boolean {
        CameraKey.KeyThermalTemperatureMeasureMode.setCamera(
            ComponentIndexType.LEFT_OR_MAIN,
            CameraLensType.CAMERA_LENS_THERMAL,
            ThermalTemperatureMeasureMode.REGION
        )

        // Corners may arrive in any order. The rectangle is rebuilt as origin plus size inside
        // 0..1. For example, left 0.8, right 0.2, top 0.1 and bottom 0.5 become origin (0.2, 0.1)
        // with size 0.6 by 0.4.
        val normalizedLeft = minOf(left, right).coerceIn(0.0, 1.0)
        val normalizedTop = minOf(top, bottom).coerceIn(0.0, 1.0)
        // Width and height are capped so the rectangle ends at 1.0; for example, left 0.5 and
        // right 1.4 give a width of 0.5, not 0.9.
        val normalizedWidth = (maxOf(left, right) - normalizedLeft).coerceIn(0.0, 1.0 - normalizedLeft)
        val normalizedHeight = (maxOf(top, bottom) - normalizedTop).coerceIn(0.0, 1.0 - normalizedTop)

        return suspendCancellableCoroutine { continuation ->
            CameraKey.KeyThermalRegionMetersureArea.setCamera(
                ComponentIndexType.LEFT_OR_MAIN,
                CameraLensType.CAMERA_LENS_THERMAL,
                DoubleRect(
                    normalizedLeft,
                    normalizedTop,
                    normalizedWidth,
                    normalizedHeight
                )
            ) { e ->
                if (continuation.isActive) continuation.resume(e == null)
            }
        }
    }

    /**
     * Reads the thermal display mode and flips it. The two writes are not awaited, so the result
     * is false only when a call throws.
     */
    override suspend fun toggleThermalPipMode(): Boolean = runCatching {
        // An unreadable mode is treated as THERMAL_ONLY, so the first toggle then selects PIP.
        val currentMode = CameraKey.KeyThermalDisplayMode.getCamera(
            ComponentIndexType.LEFT_OR_MAIN,
            CameraLensType.CAMERA_LENS_THERMAL
        ) ?: ThermalDisplayMode.THERMAL_ONLY

        // Only THERMAL_ONLY leads to PIP. PIP or any other display mode goes back to THERMAL_ONLY.
        val newMode = if (currentMode == ThermalDisplayMode.THERMAL_ONLY) {
            ThermalDisplayMode.PIP
        } else {
            ThermalDisplayMode.THERMAL_ONLY
        }

        CameraKey.KeyThermalDisplayMode.setCamera(ComponentIndexType.LEFT_OR_MAIN, CameraLensType.CAMERA_LENS_THERMAL, newMode)

        // The position follows the new mode: side by side for PIP and centred otherwise.
        CameraKey.KeyThermalPIPPosition.setCamera(
            ComponentIndexType.LEFT_OR_MAIN,
            CameraLensType.CAMERA_LENS_THERMAL,
            if (newMode == ThermalDisplayMode.PIP) {
                ThermalPIPPosition.SIDE_BY_SIDE
            } else {
                ThermalPIPPosition.CENTER
            }
        )
        true
    }.getOrElse { false }

    /**
     * Converts the palette and writes it to the thermal lens of LEFT_OR_MAIN, whichever camera is
     * current.
     */
    override suspend fun setThermalPalette(palette: AutoflyThermalPalette): Boolean =
        suspendCancellableCoroutine { continuation ->
            CameraKey.KeyThermalPalette.setCamera(
                ComponentIndexType.LEFT_OR_MAIN,
                CameraLensType.CAMERA_LENS_THERMAL,
                palette.toCameraThermalPalette()
            ) { e ->
                if (continuation.isActive) continuation.resume(e == null)
            }
        }

    override suspend fun setThermalIsothermEnabled(enabled: Boolean): Boolean =
        suspendCancellableCoroutine { continuation ->
            CameraKey.KeyThermalIsothermEnabled.setCamera(
                ComponentIndexType.LEFT_OR_MAIN,
                CameraLensType.CAMERA_LENS_THERMAL,
                enabled
            ) { e ->
                if (continuation.isActive) continuation.resume(e == null)
            }
        }

    /**
     * Bounds are truncated to Int, ordered and limited to 0..100. For example, from 80.7 and to
     * 20.0 give lower 20 and upper 80, and from -5 gives 0.
     */
    override suspend fun setThermalIsothermRange(from: Float, to: Float): Boolean {
        val lowerValue = minOf(from.toInt(), to.toInt()).coerceIn(0, 100)
        val upperValue = maxOf(from.toInt(), to.toInt()).coerceIn(0, 100)

        return runCatching {
            // The unit is set to PERCENTAGE first so that the 0..100 bounds written next are read
            // as percentages. None of the three writes is awaited.
            CameraKey.KeyThermalIsothermUnit.setCamera(
                ComponentIndexType.LEFT_OR_MAIN,
                CameraLensType.CAMERA_LENS_THERMAL,
                ThermalIsothermUnit.PERCENTAGE
            )
            CameraKey.KeyThermalIsothermLowerValue.setCamera(
                ComponentIndexType.LEFT_OR_MAIN,
                CameraLensType.CAMERA_LENS_THERMAL,
                lowerValue
            )
            CameraKey.KeyThermalIsothermUpperValue.setCamera(
                ComponentIndexType.LEFT_OR_MAIN,
                CameraLensType.CAMERA_LENS_THERMAL,
                upperValue
            )
            true
        }.getOrElse { false }
    }

    /**
     * Addresses both currentCamera and currentLens, unlike the older unindexed AE lock write in
     * centerExposureWithValue.
     */
    override suspend fun setAeLockEnabled(enabled: Boolean): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyAELockEnabled.setCamera(currentCamera, currentLens, enabled) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }

    /**
     * Converts the mode with toCameraFocusMode and writes it to the current camera and lens,
     * awaiting the SDK result.
     */
    override suspend fun setFocusMode(mode: AutoflyFocusMode): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyCameraFocusMode.setCamera(currentCamera, currentLens, mode.toCameraFocusMode()) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }

    /**
     * Changes the live feed source of currentCamera. The storage lens list is set separately
     * through KeyCaptureCameraStreamSettings.
     */
    override suspend fun setVideoStreamSource(source: AutoflyCameraVideoStreamSource): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyCameraVideoStreamSource.set(
                currentCamera,
                source.toCameraVideoStreamSource()
            ) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }

    /**
     * Rebuilds the stored lens list in the order of the available lenses. The chosen source is
     * included only when isOn is true, and every other lens keeps its current membership. For
     * example, available [A, B, C], stored [A], source B and isOn true give [A, B]. Unknown
     * available lenses return false without writing.
     */
    override suspend fun setStorageLens(source: AutoflyStorageLensSource, isOn: Boolean): Boolean {
        val availableLenses = cameraContract.availableStorageLensesFlow.value ?: return false
        val currentStorage = cameraContract.storageLensesFlow.value ?: emptyList()
        val updatedStorageLenses = availableLenses.filter { if (it == source) isOn else currentStorage.contains(it) }

        return suspendCancellableCoroutine {
            // The current-feed flag is taken from cameraContract so this write changes only the
            // lens list.
            CameraKey.KeyCaptureCameraStreamSettings.set(
                currentCamera,
                CameraStreamSettingsInfo(
                    cameraContract.useCurrentVideoFeedStorageLensFlow.value,
                    updatedStorageLenses.toAutoflyVideoStreamSources().toCameraVideoStreamSourceList()
                )
            ) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }
    }

    /**
     * Keeps the cached storage lens list, with null treated as empty, and changes only the
     * current-feed flag.
     */
    override suspend fun setUseCurrentVideoFeedStorageLens(useCurrent: Boolean): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyCaptureCameraStreamSettings.set(
                currentCamera,
                CameraStreamSettingsInfo(
                    useCurrent,
                    cameraContract.storageLensesFlow.value
                        .orEmpty()
                        .toAutoflyVideoStreamSources()
                        .toCameraVideoStreamSourceList()
                )
            ) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }

    /**
     * Makes sure the lens now on screen is recorded. With fewer than two known lenses there is
     * nothing to choose, so it returns true. When the lens list is unknown, it carries on.
     */
    override suspend fun resetStorageLensToCurrentFeed(): Boolean {
        val availableLenses = cameraContract.availableLenses
        if (availableLenses != null && availableLenses.size < 2) return true

        // This local shadows the currentLens property. It is the contract's lens value, and it
        // must map to a storage lens or the method returns false.
        val currentLens = cameraContract.currentLens ?: return false
        val currentStorageLens = currentLens.toStorageLensSource(cameraContract.cameraType) ?: return false
        val captureSettings = getCaptureCameraStreamSettings()
        val currentStorageSources = captureSettings?.cameraVideoStreamSources ?: emptyList()
        // Stored SDK sources are converted back to storage lenses, and duplicates are removed.
        // Unreadable settings count as nothing stored.
        val currentStorageLenses = if (captureSettings != null) {
            currentStorageSources
                .toAutoflyFormat()
                .mapNotNull { it.toStorageLensSource(cameraContract.cameraType) }
                .distinct()
        } else {
            emptyList()
        }

        // When more than one lens is stored, the list is kept if the current-feed flag is on or
        // the current lens is already in it. Otherwise the current feed's source is appended. For
        // example, stored [A, B] with current C and the flag off become [A, B, C].
        if (currentStorageLenses.size > 1) {
            // Keep multiple storage lenses when they already cover the current feed.
            val currentFeedCovered =
                captureSettings?.requestCurrentScreen == true || currentStorageLenses.contains(currentStorageLens)
            if (currentFeedCovered) {
                Timber.tag("CVIReset").d(
                    "Keeping multiple storage lenses %s (current feed %s covered: %b)",
                    currentStorageLenses,
                    currentStorageLens,
                    currentFeedCovered
                )
                return true
            }

            // Preserve remaining storage lenses and add the current feed.
            val updatedStorageSources = (currentStorageSources + currentLens.toCameraVideoStreamSource()).distinct()
            return setCaptureCameraStreamSettings(updatedStorageSources)
        }

        // With zero or one stored lens, the list is replaced by the current lens alone.
        val updatedStorageSources = listOf(currentStorageLens)
            .toAutoflyVideoStreamSources()
            .toCameraVideoStreamSourceList()
        return setCaptureCameraStreamSettings(updatedStorageSources)
    }

    /**
     * Resolves with the value and ignores the error argument, so a failed read shows up as null.
     */
    private suspend fun getCaptureCameraStreamSettings(): CameraStreamSettingsInfo? =
        suspendCancellableCoroutine {
            CameraKey.KeyCaptureCameraStreamSettings.get(currentCamera) { value, _ ->
                if (it.isActive) it.resume(value)
            }
        }

    /**
     * Always sets the current-feed flag to true alongside the given sources, so both branches of
     * resetStorageLensToCurrentFeed turn that flag on.
     */
    private suspend fun setCaptureCameraStreamSettings(sources: List<CameraVideoStreamSourceType>): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyCaptureCameraStreamSettings.set(
                currentCamera,
                CameraStreamSettingsInfo(true, sources)
            ) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }

    /**
     * Converts the mode with toCameraExposureMode and writes it to the current camera and lens.
     * Unlike centerExposureWithValue, it waits for the result.
     */
    override suspend fun setExposureMode(mode: AutoflyExposureMode): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyExposureMode.setCamera(currentCamera, currentLens, mode.toCameraExposureMode()) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }

    /**
     * The index counts only ISO options that toIsoLabel can label. A missing range or an index
     * past the end resolves false.
     */
    override suspend fun setIsoByIndex(index: Int): Boolean =
        suspendCancellableCoroutine { continuation ->
            val supportedRange = CameraKey.KeyISORange.get()
            val isoValue = supportedRange
                ?.filter { it.toIsoLabel() != null }
                ?.getOrNull(index)
                ?: return@suspendCancellableCoroutine continuation.resume(false)

            CameraKey.KeyISO.set(isoValue) { e -> if (continuation.isActive) continuation.resume(e == null) }
        }

    /**
     * The same indexing rule as setIsoByIndex, applied to apertures that toApertureLabel can
     * label.
     */
    override suspend fun setApertureByIndex(index: Int): Boolean =
        suspendCancellableCoroutine { continuation ->
            val supportedRange = CameraKey.KeyCameraApertureRange.get()
            val apertureValue = supportedRange
                ?.filter { it.toApertureLabel() != null }
                ?.getOrNull(index)
                ?: return@suspendCancellableCoroutine continuation.resume(false)

            CameraKey.KeyAperture.set(apertureValue) { e -> if (continuation.isActive) continuation.resume(e == null) }
        }

    /**
     * The contract's camera number is used as an ordinal into ComponentIndexType.entries. A null
     * or out-of-range number falls back to LEFT_OR_MAIN. The value is recomputed on every access.
     */
    val currentCamera: ComponentIndexType
        get() = cameraContract.currentCamera?.let { ComponentIndexType.entries.getOrNull(it) } ?: ComponentIndexType.LEFT_OR_MAIN

    /**
     * Derives the SDK lens type through the lens's video stream source. A missing lens or a failed
     * mapping gives CAMERA_LENS_DEFAULT, which setCameraZoom treats like the zoom lens.
     */
    val currentLens: CameraLensType
        get() = cameraContract.currentLens?.toCameraVideoStreamSource()?.toLensType() ?: CameraLensType.CAMERA_LENS_DEFAULT

    /**
     * The same indexing rule as setIsoByIndex, applied to shutter speeds that toShutterLabel can
     * label.
     */
    override suspend fun setShutterByIndex(index: Int): Boolean =
        suspendCancellableCoroutine { continuation ->
            val supportedRange = CameraKey.KeyShutterSpeedRange.get()
            val shutterValue = supportedRange
                ?.filter { it.toShutterLabel() != null }
                ?.getOrNull(index)
                ?: return@suspendCancellableCoroutine continuation.resume(false)

            CameraKey.KeyShutterSpeed.set(shutterValue) { e -> if (continuation.isActive) continuation.resume(e == null) }
        }

    /**
     * A toggle that arrives while another LED change is pending returns false at once instead of
     * waiting.
     */
    override suspend fun toggleNavigationLED(): Boolean {
        if (!isChangingLEDState.compareAndSet(false, true)) return false
        // When the read fails, the flag is cleared before returning so later toggles are not
        // locked out.
        val currentSettings = FlightControllerKey.KeyLEDsSettings.get() ?: return false.also {
            isChangingLEDState.set(false)
        }
        // All four flags are copied from the current settings and only the navigation flag is
        // inverted, so the other LEDs keep their state.
        val newSettings = LEDsSettings().apply {
            navigationLEDsOn = !currentSettings.navigationLEDsOn
            frontLEDsOn = currentSettings.frontLEDsOn
            rearLEDsOn = currentSettings.rearLEDsOn
            statusIndicatorLEDsOn = currentSettings.statusIndicatorLEDsOn
        }
        return suspendCancellableCoroutine {
            FlightControllerKey.KeyLEDsSettings.set(newSettings) { e ->
                isChangingLEDState.set(false)
                if (it.isActive) it.resume(e == null)
            }
        }
    }

    /**
     * The same guarded read-modify-write as toggleNavigationLED, inverting only the status
     * indicator flag.
     */
    override suspend fun toggleStatusLED(): Boolean {
        if (!isChangingLEDState.compareAndSet(false, true)) return false
        val currentSettings = FlightControllerKey.KeyLEDsSettings.get() ?: return false.also {
            isChangingLEDState.set(false)
        }
        val newSettings = LEDsSettings().apply {
            navigationLEDsOn = currentSettings.navigationLEDsOn
            frontLEDsOn = currentSettings.frontLEDsOn
            rearLEDsOn = currentSettings.rearLEDsOn
            statusIndicatorLEDsOn = !currentSettings.statusIndicatorLEDsOn
        }
        return suspendCancellableCoroutine {
            FlightControllerKey.KeyLEDsSettings.set(newSettings) { e ->
                isChangingLEDState.set(false)
                if (it.isActive) it.resume(e == null)
            }
        }
    }

    /**
     * The same guarded read-modify-write as toggleNavigationLED, inverting only the front LED
     * flag.
     */
    override suspend fun toggleFrontLED(): Boolean {
        if (!isChangingLEDState.compareAndSet(false, true)) return false
        val currentSettings = FlightControllerKey.KeyLEDsSettings.get() ?: return false.also {
            isChangingLEDState.set(false)
        }
        val newSettings = LEDsSettings().apply {
            navigationLEDsOn = currentSettings.navigationLEDsOn
            frontLEDsOn = !currentSettings.frontLEDsOn
            rearLEDsOn = currentSettings.rearLEDsOn
            statusIndicatorLEDsOn = currentSettings.statusIndicatorLEDsOn
        }
        return suspendCancellableCoroutine {
            FlightControllerKey.KeyLEDsSettings.set(newSettings) { e ->
                isChangingLEDState.set(false)
                if (it.isActive) it.resume(e == null)
            }
        }
    }

    /**
     * The same guarded read-modify-write as toggleNavigationLED, inverting only the rear LED flag.
     */
    override suspend fun toggleRearLED(): Boolean {
        if (!isChangingLEDState.compareAndSet(false, true)) return false
        val currentSettings = FlightControllerKey.KeyLEDsSettings.get() ?: return false.also {
            isChangingLEDState.set(false)
        }
        val newSettings = LEDsSettings().apply {
            navigationLEDsOn = currentSettings.navigationLEDsOn
            frontLEDsOn = currentSettings.frontLEDsOn
            rearLEDsOn = !currentSettings.rearLEDsOn
            statusIndicatorLEDsOn = currentSettings.statusIndicatorLEDsOn
        }
        return suspendCancellableCoroutine {
            FlightControllerKey.KeyLEDsSettings.set(newSettings) { e ->
                isChangingLEDState.set(false)
                if (it.isActive) it.resume(e == null)
            }
        }
    }

    /**
     * Any state other than ON, including an unreadable one (null), turns the light ON. Only a
     * reading of ON turns it OFF.
     */
    override suspend fun toggleAuxTopLight(): Boolean =
        FlightAssistantKey.KeyTopAuxiliaryLightMode.get()?.toAutoflyFormat().let {
            setAuxTopLightMode(
                if (it != AutoflyAuxiliaryLightMode.ON) {
                    AutoflyAuxiliaryLightMode.ON
                } else {
                    AutoflyAuxiliaryLightMode.OFF
                }
            )
        }

    /**
     * Same rule as toggleAuxTopLight, applied to the bottom auxiliary light.
     */
    override suspend fun toggleAuxBottomLight(): Boolean =
        FlightAssistantKey.KeyBottomAuxiliaryLightMode.get()?.toAutoflyFormat().let {
            setAuxBottomLightMode(
                if (it != AutoflyAuxiliaryLightMode.ON) {
                    AutoflyAuxiliaryLightMode.ON
                } else {
                    AutoflyAuxiliaryLightMode.OFF
                }
            )
        }

    /**
     * Converts the mode with toSdkFormat before writing. toggleAuxTopLight uses this method for
     * its write.
     */
    override suspend fun setAuxTopLightMode(mode: AutoflyAuxiliaryLightMode): Boolean =
        suspendCancellableCoroutine {
            FlightAssistantKey.KeyTopAuxiliaryLightMode.set(mode.toSdkFormat()) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }

    override suspend fun setAuxBottomLightMode(mode: AutoflyAuxiliaryLightMode): Boolean =
        suspendCancellableCoroutine {
            FlightAssistantKey.KeyBottomAuxiliaryLightMode.set(mode.toSdkFormat()) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }

    /**
     * Calibration is refused while the motors run. An unreadable motor state is treated as off, so
     * the start action is sent.
     */
    override suspend fun startCompassCalibration(): Boolean {
        val motorsOn = FlightControllerKey.KeyAreMotorsOn.get() ?: false

        return if (motorsOn) {
            false
        } else suspendCancellableCoroutine {
            FlightControllerKey.KeyStartCompassCalibration.action { e -> if (it.isActive) it.resume(e == null) }
        }
    }

    override suspend fun cancelCompassCalibration(): Boolean =
        suspendCancellableCoroutine {
            FlightControllerKey.KeyStopCompassCalibration.action { e -> if (it.isActive) it.resume(e == null) }
        }

    /**
     * Only the SD card location is formatted. The result reports whether the SDK accepted the
     * format action.
     */
    override suspend fun formatSdCard(): Boolean =
        suspendCancellableCoroutine {
            CameraKey.KeyFormatStorage.action(CameraStorageLocation.SDCARD) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }

    /**
     * Refuses while cameraContract reports recording. Otherwise it sets a custom directory name on
     * currentCamera, appended at the end, UTF-8 encoded and with folder creation forced.
     */
    override suspend fun createMediaFolder(name: String): Boolean {
        if (cameraContract.isRecording) return false
        return suspendCancellableCoroutine {
            CameraKey.KeyCustomExpandDirectoryNameSettings.set(
                currentCamera,
                CustomExpandNameSettings().apply {
                    customContent = name
                    forceCreateFolder = true
                    relativePosition = RelativePosition.POSITION_END
                    encodingType = EnCodingType.UTF8
                }
            ) { e ->
                if (it.isActive) it.resume(e == null)
            }
        }
    }
}
