package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.toStorageLensSource
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toCameraVideoStreamSource
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toLensType
import dji.sdk.keyvalue.value.common.CameraLensType
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.manager.datacenter.MediaDataCenter
import dji.v5.manager.interfaces.ICameraStreamManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import timber.log.Timber

/**
 * SDK V5 device camera contract implementation. Handles retrying camera data pulls, tracking
 * which camera and lens is active, recomputing storage lenses, and starting and stopping the
 * frame listener that reports video frame sizes.
 */
internal class SdkV5DeviceCameraContractImpl : SdkDeviceCameraContract {

    private val _cameraTypeFlow = MutableStateFlow<String?>(null)

    private val _storageLensesFlow = MutableStateFlow<List<AutoflyStorageLensSource>?>(null)
    private val _videoFrameSizeFlow = MutableStateFlow<Pair<Int, Int>?>(null)

    private var lastCaptureStreamSources: List<AutoflyCameraVideoStreamSource>? = null

    private var frameListener: ICameraStreamManager.CameraFrameListener? = null
    private var frameListenerCamera: ComponentIndexType? = null

    /**
     * Pull a value with [read], retrying after each delay in [REFRESH_RETRY_DELAYS_MS] until it
     * succeeds, the scope is no longer active, or [isStillCurrent] turns false. On success the
     * value is handed to [apply] if [isStillCurrent] still holds.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> CoroutineScope.retryPull(
        name: String,
        isStillCurrent: () -> Boolean,
        warnOnGiveUp: Boolean,
        read: suspend () -> Result<T>,
        apply: (T) -> Unit
    ) {
        // The attempt count indexes REFRESH_RETRY_DELAYS_MS, so with three delays there are at
        // most four reads: the first, then retries after 0, 500 and 2000 ms.
        var attempt = 0
        try {
            while (isActive) {
                if (!isStillCurrent()) return
                val result = read()
                if (result.isSuccess) {
                    val value = result.getOrNull()
                    Timber.tag("SdkV5CameraImpl").d("$name: $value")
                    // Checked again because read() suspends, and the camera or lens may have
                    // changed meanwhile. A stale value is dropped rather than applied.
                    if (isStillCurrent()) {
                        // A successful Result may hold null when T is nullable, so the cast is
                        // unchecked.
                        apply(value as T)
                    }
                    return
                }
                val delayMs = REFRESH_RETRY_DELAYS_MS.getOrNull(attempt)
                if (delayMs == null) {
                    val message = "$name unavailable after ${REFRESH_RETRY_DELAYS_MS.size} retries: " +
                        result.exceptionOrNull()?.message
                    if (warnOnGiveUp) {
                        Timber.tag("SdkV5CameraImpl").w(message)
                    } else {
                        Timber.tag("SdkV5CameraImpl").d(message)
                    }
                    return
                }
                attempt++
                delay(delayMs)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Timber.tag("SdkV5CameraImpl").w(e, "$name pull failed")
        }
    }

    /**
     * Recompute [_storageLensesFlow] from the cached lens sources + current camera type.
     * Does NOT clear [lastCaptureStreamSources] — callers manage that lifecycle.
     */
    private fun recomputeStorageLenses() {
        val type = _cameraTypeFlow.value
        // Yields null when no lens sources are cached. distinct() collapses sources that map to
        // the same storage lens.
        _storageLensesFlow.update { lastCaptureStreamSources?.mapNotNull { it.toStorageLensSource(type) }?.distinct() }
    }

    /** Returns true if the given camera component index is the one currently active. */
    private fun isCurrentCamera(camera: ComponentIndexType): Boolean {
        // A null or out-of-range currentCamera index counts as LEFT_OR_MAIN.
        val current = currentCamera?.let { ComponentIndexType.entries.getOrNull(it) }
            ?: ComponentIndexType.LEFT_OR_MAIN
        return current == camera
    }

    /** Returns true if the given lens type is the one currently active on the active camera. */
    private fun isCurrentLens(camera: ComponentIndexType, lens: CameraLensType): Boolean {
        if (!isCurrentCamera(camera)) return false
        // With no current lens, CAMERA_LENS_DEFAULT is treated as active.
        val current = currentLens?.toCameraVideoStreamSource()?.toLensType() ?: CameraLensType.CAMERA_LENS_DEFAULT
        return current == lens
    }

    /**
     * Subscribe to live YUV420_888 frames of [camera] to track the video feed dimensions.
     * No-op if a listener for the same [camera] is already registered.
     */
    private fun startFrameListener(camera: ComponentIndexType) {
        if (frameListenerCamera == camera && frameListener != null) return
        // Only one listener is kept. This also clears the frame size, even if the add below fails.
        stopFrameListener()
        val cameraStreamManager = MediaDataCenter.getInstance()?.cameraStreamManager ?: return
        val listener = ICameraStreamManager.CameraFrameListener { _, _, _, width, height, _ ->
            if (width > 0 && height > 0) {
                _videoFrameSizeFlow.update { Pair(width, height) }
            }
        }
        val added = runCatching {
            cameraStreamManager.addFrameListener(
                camera,
                ICameraStreamManager.FrameFormat.YUV420_888,
                listener
            )
        }.isSuccess
        // On failure the fields stay null, so a later call for the same camera tries again.
        if (!added) return
        frameListener = listener
        frameListenerCamera = camera
    }

    /** Remove the active frame listener and clear [_videoFrameSizeFlow]. */
    private fun stopFrameListener() {
        frameListener?.let { listener ->
            runCatching {
                MediaDataCenter.getInstance()?.cameraStreamManager?.removeFrameListener(listener)
            }
        }
        // State is cleared even if removal threw.
        frameListener = null
        frameListenerCamera = null
        _videoFrameSizeFlow.update { null }
    }

    companion object {
        private val REFRESH_RETRY_DELAYS_MS = listOf(0L, 500L, 2_000L)
    }

}
