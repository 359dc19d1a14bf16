/*
 * Gives callers one place to read camera state and send photo, video, storage and settings
 * commands. State reads go to the camera contract and commands go to the executor contract. Most
 * commands come back as a Result: a thrown exception becomes a failure, while a false from the
 * executor stays a successful false. The two combined actions, changeCameraMode and
 * takePictureOrStartStopVideo, read the current mode first and turn a false answer into a failure.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyAEBExposureOffset
import com.dorsalix.icarus.core_models.local.AutoflyCameraFrameRate
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoResolution
import com.dorsalix.icarus.core_models.local.AutoflyPanoramaMode
import com.dorsalix.icarus.core_models.local.AutoflyPhotoFormat
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract

class AutoflyShootPhotoVideoManager(
    private val cameraContract: SdkDeviceCameraContract,
    private val executorContract: SdkExecutorContract
) {

    fun getCameraMode(): AutoflyCameraMode? {
        // Returns the contract's current mode as it is. A null mode means unknown, and both
        // combined actions then do nothing and succeed.
        return cameraContract.cameraMode
    }

    suspend fun setCameraModeSuspend(
        cameraMode: AutoflyCameraMode
    ): Result<Boolean> = runCatching {
        executorContract.setCameraMode(cameraMode)
    }

    suspend fun setIntervalShootIntervalSuspend(seconds: Int): Result<Boolean> =
        runCatching {
            executorContract.setIntervalShootInterval(seconds)
        }

    suspend fun setIntervalShootPhotosCountSuspend(count: Int): Result<Boolean> =
        runCatching {
            executorContract.setIntervalShootPhotosCount(count)
        }

    suspend fun setPhotoRatioSuspend(ratio: AutoflyPhotoRatio): Result<Boolean> =
        runCatching {
            executorContract.setPhotoRatio(ratio)
        }

    suspend fun setPhotoFormatSuspend(format: AutoflyPhotoFormat): Result<Boolean> =
        runCatching {
            executorContract.setPhotoFormat(format)
        }

    suspend fun setAEBExposureOffsetSuspend(offset: AutoflyAEBExposureOffset): Result<Boolean> =
        runCatching {
            executorContract.setAEBExposureOffset(offset)
        }

    suspend fun setAEBPhotoCountSuspend(count: Int): Result<Boolean> =
        runCatching {
            executorContract.setAEBPhotoCount(count)
        }

    suspend fun setPanoramaModeSuspend(mode: AutoflyPanoramaMode): Result<Boolean> =
        runCatching {
            executorContract.setPanoramaMode(mode)
        }

    /** Shoot a single photo */
    suspend fun shootSinglePhoto(): Result<Boolean> = runCatching {
        executorContract.takePhoto()
    }

    /** Start recording video */
    suspend fun startRecordingVideo(): Result<Boolean> = runCatching {
        executorContract.startVideoRecording()
    }

    /** Stop recording video */
    suspend fun stopRecordingVideo(): Result<Boolean> = runCatching {
        executorContract.stopVideoRecording()
    }

    /**
     * Does nothing and still succeeds when the mode is unknown (null). The returned Result
     * also fails when setCameraModeSuspend fails or the device refuses the new mode.
     */
    suspend fun changeCameraMode(): Result<Unit> = runCatching {
        val currentMode = getCameraMode()
        currentMode?.let {
            // The mode only switches between two values: SHOOT_PHOTO becomes RECORD_VIDEO, and any
            // other mode, RECORD_VIDEO included, becomes SHOOT_PHOTO.
            val newCameraModeValue = if ((it == AutoflyCameraMode.SHOOT_PHOTO)) {
                AutoflyCameraMode.RECORD_VIDEO
            } else {
                AutoflyCameraMode.SHOOT_PHOTO
            }
            // getOrThrow rethrows the inner failure, so the outer runCatching returns that same
            // exception as its failure.
            val changed = setCameraModeSuspend(cameraMode = newCameraModeValue).getOrThrow()
            check(changed) { "Camera mode change was refused" }
        }
        Unit
    }

    /**
     * Does nothing and succeeds when the mode is null. Failures or refusals from the photo and
     * video calls are passed on to the caller.
     */
    suspend fun takePictureOrStartStopVideo(): Result<Unit> = runCatching {
        val mode = getCameraMode()
        val result = mode?.let {
            // Every mode other than SHOOT_PHOTO is handled as a video mode, so a video command is
            // sent there.
            when (mode) {
                AutoflyCameraMode.SHOOT_PHOTO -> shootSinglePhoto()
                else -> {
                    // isRecording is read at the moment of the call and picks the command, so the
                    // same call stops a running recording or starts a new one.
                    if (cameraContract.isRecording) {
                        stopRecordingVideo()
                    } else {
                        startRecordingVideo()
                    }
                }
            }
        }
        // result is null only when the mode was null. Otherwise an inner failure is rethrown, and
        // a false answer fails the check.
        result?.let { check(it.getOrThrow()) { "Photo or video command was refused" } }
        Unit
    }

    suspend fun setVideoResolutionSuspend(resolution: AutoflyCameraVideoResolution): Result<Boolean> =
        runCatching {
            executorContract.setVideoResolution(resolution)
        }

    suspend fun setVideoFrameRateSuspend(frameRate: AutoflyCameraFrameRate): Result<Boolean> =
        runCatching {
            executorContract.setVideoFrameRate(frameRate)
        }

    /**
     * Unlike the Result methods, this returns a plain Boolean, so a thrown exception and a refusal
     * both come back as false and can't be told apart.
     */
    suspend fun formatSdCardSuspend(): Boolean {
        return runCatching {
            executorContract.formatSdCard()
        }.getOrDefault(false)
    }

    /**
     * Same collapse to false as formatSdCardSuspend, so the caller gets only true or false.
     */
    suspend fun resetCameraSettingsSuspend(): Boolean {
        return runCatching {
            executorContract.resetCameraSettings()
        }.getOrDefault(false)
    }

    fun getAvailableStorageLenses(): List<AutoflyStorageLensSource> {
        // Reads the flow's current value once as a snapshot. A null value gives an empty list, so
        // callers never get null.
        return cameraContract.availableStorageLensesFlow.value.orEmpty()
    }

    fun getStorageLenses(): List<AutoflyStorageLensSource> {
        // Same snapshot-and-empty rule as getAvailableStorageLenses, but read from the flow of the
        // lenses currently set.
        return cameraContract.storageLensesFlow.value.orEmpty()
    }

    suspend fun setStorageLensSuspend(
        source: AutoflyStorageLensSource,
        isOn: Boolean
    ): Result<Boolean> =
        runCatching {
            // Turns one lens source on or off, depending on isOn. A false answer comes back as a
            // successful false, not as a failure.
            executorContract.setStorageLens(source, isOn)
        }

    suspend fun resetStorageLensToCurrentFeedSuspend(): Result<Boolean> =
        runCatching {
            executorContract.resetStorageLensToCurrentFeed()
        }
}
