package com.dorsalix.icarus.core_sdk_architecture.conductor

import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.AutoflyLaserMeasureState
import com.dorsalix.icarus.core_sdk_architecture.AutoflyZoomManager
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import com.dorsalix.icarus.feature_conductor_tracker.autopilot.ConductorFocusTable
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import timber.log.Timber

/**
 * The Conductor's lens handling: it ranges with the laser, then drives the
 * camera with the number from [ConductorFocusTable].
 *
 * Everything here goes through the SDK contracts, and every platform call is
 * a suspend bounded by [STEP_TIMEOUT_MS].
 */
class ConductorFocusController(
    private val cameraContract: SdkDeviceCameraContract,
    private val executorContract: SdkExecutorContract,
    /** Null when there is no laser: [laserDistance] then returns null. */
    private val laserManager: LaserManager?,
    /**
     * Source of the zoom ratio. When null, or without a value, the camera
     * contract's zoom is used.
     */
    private val zoomManager: AutoflyZoomManager?
) {

    val isAvailable: Boolean get() = true

    /** The current zoom ratio: the zoom manager's value, else the camera contract's. */
    val zoomRatio: Float?
        get() = zoomManager?.currentZoom ?: cameraContract.currentZoomFlow.value

    fun laserDistance(): Float? {
        val laser = laserManager ?: return null
        val info = laser.laserInfo ?: return null
        if (info.measureState != AutoflyLaserMeasureState.NORMAL) return null
        val distance = info.targetDistance
        // Zero, negative, NaN or infinite readings give null, just like a missing laser.
        return distance?.takeIf { it > 0f && it.isFinite() }
    }

    /** The lens in use, from the zoom ratio and whether the wide lens is selected. */
    fun lens(): ConductorFocusTable.Lens = ConductorFocusTable.lensFor(
        zoomRatio ?: 1f,
        cameraContract.currentLens == AutoflyCameraVideoStreamSource.WIDE
    )

    /** The focus value for a distance on the lens in use, or null if there is none. */
    fun focusValueFor(distanceM: Float): Int? = ConductorFocusTable.focusValue(lens(), distanceM.toDouble())

    /** Turns the laser on, when there is one and it is supported. */
    suspend fun enableLaser() {
        val laser = laserManager ?: return
        if (laser.laserSupported) {
            // A failure or timeout here is swallowed, so measuring goes on with the laser off.
            withTimeoutOrNull(STEP_TIMEOUT_MS) {
                runCatching { laser.setLaserEnabledSuspend(true) }
            }
        }
    }

    /**
     * Turns the laser on, then moves onto the zoom lens if it is on offer.
     * Returns whether the zoom lens is in use.
     */
    suspend fun prepareForMeasuring(): Boolean {
        enableLaser()
        // Already on the zoom lens, so there is no switch, and the result is true.
        if (cameraContract.currentLens == AutoflyCameraVideoStreamSource.ZOOM) return true

        val lenses = cameraContract.availableLensesFlow.value.orEmpty()
        if (AutoflyCameraVideoStreamSource.ZOOM !in lenses) {
            Timber.tag(TAG).w("no zoom lens on offer ($lenses)")
            return false
        }
        val switched = withTimeoutOrNull(STEP_TIMEOUT_MS) {
            runCatching { executorContract.setVideoStreamSource(AutoflyCameraVideoStreamSource.ZOOM) }
                .getOrDefault(false)
        } ?: false
        Timber.tag(TAG).i("switch to zoom lens: $switched")
        return switched
    }

    sealed interface Outcome {
        data class Set(val value: Int) : Outcome
        /** There is no focus value for the distance on the lens in use. */
        data object TooClose : Outcome
        data object Failed : Outcome
    }

    /**
     * Puts the lens at focus for a measured distance, in manual focus mode.
     * The focus mode from before the first call is kept for [restore].
     */
    suspend fun apply(distanceM: Float): Outcome {
        // A TooClose outcome returns before the focus mode is captured, so restore then has
        // nothing to do.
        val value = focusValueFor(distanceM)
        if (value == null) {
            Timber.tag(TAG).w(String.format("cannot focus at %.1f m on %s", distanceM, lens()))
            return Outcome.TooClose
        }
        // Captured only on the first call, so later calls, which find the camera already in
        // manual, do not overwrite the mode that restore puts back.
        if (previousFocusMode == null) previousFocusMode = cameraContract.focusModeFlow.value

        val manual = withTimeoutOrNull(STEP_TIMEOUT_MS) {
            if (cameraContract.focusModeFlow.value == AutoflyFocusMode.MANUAL) {
                return@withTimeoutOrNull true
            }
            runCatching { executorContract.setFocusMode(AutoflyFocusMode.MANUAL) }
            // The result of setFocusMode is not used; the camera counts as manual only once the
            // flow reports it. If it never does, the timeout returns null and apply fails.
            cameraContract.focusModeFlow.first { it == AutoflyFocusMode.MANUAL }
            true
        } ?: false
        if (!manual) {
            Timber.tag(TAG).w("camera did not enter manual focus")
            return Outcome.Failed
        }

        val applied = withTimeoutOrNull(STEP_TIMEOUT_MS) {
            runCatching { executorContract.setManualFocusValue(value) }.getOrDefault(false)
        } ?: false
        Timber.tag(TAG).i(
            String.format(
                "manual focus %d for %.1f m on %s (zoom %s): %s",
                value, distanceM, lens(), zoomRatio, applied
            )
        )
        return if (applied) Outcome.Set(value) else Outcome.Failed
    }

    /** The exposure compensation index from before [applySurveyExposure], for [restoreExposure]. */
    private var previousExposureIndex: Int? = null

    /** Sets the exposure compensation for the survey, remembering the index it replaces. */
    suspend fun applySurveyExposure(ev: Float): Boolean {
        if (previousExposureIndex == null) {
            // Kept only on the first call, like the focus mode. With a negative index nothing is
            // kept, and restoreExposure does nothing.
            previousExposureIndex = cameraContract.currentExposureCompensationIndexFlow.value
                .takeIf { it >= 0 } // a negative index is not kept
        }
        val applied = withTimeoutOrNull(STEP_TIMEOUT_MS) {
            runCatching { executorContract.setExposureCompensation(ev) }.getOrDefault(false)
        } ?: false
        Timber.tag(TAG).i(
            String.format("survey exposure %+.1f EV: %s (was index %s)", ev, applied, previousExposureIndex)
        )
        return applied
    }

    /** Puts exposure back to what it was before [applySurveyExposure]. */
    suspend fun restoreExposure() {
        // Cleared first, like the focus mode, so a failed restore is not retried.
        val index = previousExposureIndex ?: return
        previousExposureIndex = null
        val restored = withTimeoutOrNull(STEP_TIMEOUT_MS) {
            runCatching { executorContract.setExposureCompensationByIndex(index) }.getOrDefault(false)
        } ?: false
        Timber.tag(TAG).i("exposure restored to index $index: $restored")
    }

    private var previousFocusMode: AutoflyFocusMode? = null

    /**
     * Puts focus mode back to what it was before [apply]. A previous manual or
     * unknown mode is not restored.
     */
    suspend fun restore() {
        // Cleared before the platform call, so a failed or timed-out restore is not retried and
        // the next apply captures the mode afresh.
        val previous = previousFocusMode ?: return
        previousFocusMode = null
        // A previous manual mode needs no restore because apply leaves the camera in manual. An
        // unknown mode has no value to set back.
        if (previous == AutoflyFocusMode.MANUAL || previous == AutoflyFocusMode.UNKNOWN) return
        withTimeoutOrNull(STEP_TIMEOUT_MS) {
            runCatching { executorContract.setFocusMode(previous) }
        }
        Timber.tag(TAG).i("focus mode restored to $previous")
    }

    companion object {
        private const val TAG = "ConductorFocus"
        /**
         * Each step gets its own bound, so apply can wait up to about 4 s: 2 s for manual mode
         * plus 2 s for the value.
         */
        private const val STEP_TIMEOUT_MS = 2_000L
    }
}
