/*
 * Keeps a state flow of the current camera field of view and recomputes it each time the
 * product-connection flow emits. onCreate must run first to start that listener, and onDestroy
 * cancels it. Errors from the upstream flow are dropped by catch, so collection just stops.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.CameraCMOS
import com.dorsalix.icarus.core_models.local.CameraFOV

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.math.atan
import kotlin.math.sqrt

class AutoflyFOVUseCase(
    private val djiManager: AutoflyDJIManager
) : BaseManager() {

    private val _cameraFOVFlow = MutableStateFlow<CameraFOV?>(null)
    val cameraFOVFlow: StateFlow<CameraFOV?> = _cameraFOVFlow.asStateFlow()

    fun getCurrentCameraFOV(): CameraFOV? = _cameraFOVFlow.value

    fun onCreate() {
        djiManager.isProductConnectedFlow
            .onEach {
                // The emitted connection value is ignored; the default argument re-reads the CMOS
                // from djiManager, so this yields null whenever no CMOS is available.
                _cameraFOVFlow.value = getCameraFOV()
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
    }

    fun onDestroy() {
        cancelScopes()
    }

    /**
     * Each angle is 2·atan(size/(2·focal)); for example, width 36 and focal 18 give atan(1)=45°,
     * so 90° horizontal.
     */
    fun getCameraFOV(cmos: CameraCMOS? = djiManager.getCameraCmos()): CameraFOV? {
        cmos ?: return null

        // When this flag is set, all three known values must be non-null, or !! throws.
        if (cmos.knownAllFoV) {
            val horizontalFov = cmos.knownHorizontalFov!!
            val verticalFov = cmos.knownVerticalFov!!
            val diagonalFov = cmos.knownDiagonalFov!!
            return CameraFOV(horizontalFov, verticalFov, diagonalFov)
        }

        // Calculate FOV based on camera CMOS size and focal length.

        // Horizontal field of view (degrees)
        val horizontalFov: Float = 2 * Math.toDegrees(
            atan((cmos.cmosWidth / (2 * cmos.focalLengthMm)).toDouble())
        ).toFloat()
        // Vertical field of view (degrees)
        val verticalFov: Float = 2 * Math.toDegrees(
            atan((cmos.cmosHeight / (2 * cmos.focalLengthMm)).toDouble())
        ).toFloat()
        // Sensor diagonal
        val diagonal = sqrt(
            (cmos.cmosWidth * cmos.cmosWidth + cmos.cmosHeight * cmos.cmosHeight).toDouble()
        ).toFloat()

        // Diagonal field of view (degrees)
        val diagonalFov: Float = 2 * Math.toDegrees(
            atan((diagonal / (2 * cmos.focalLengthMm)).toDouble())
        ).toFloat()

        return CameraFOV(horizontalFov, verticalFov, diagonalFov)
    }
}
