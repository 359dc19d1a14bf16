/*
 * Turns live aircraft position, gimbal attitude and camera zoom into a street-map camera state
 * plus an overlay opacity, and re-exposes many of the main map manager's flows for the street-map
 * UI. init() combines the source flows, throttles them, and feeds each sample to updateState.
 * updateState writes both the state flow and the opacity flow. It also keeps the last bearing and
 * a restore job between calls, so it can dim the overlay during fast gimbal turns. Nothing is
 * tracked until init() runs, and destroy() cancels the scopes that init() and the restore job
 * launch into.
 */
package com.dorsalix.icarus.ui_map.street_map

import android.app.Application
import android.graphics.Bitmap
import com.dorsalix.icarus.core_common.AutoflyMapHelper
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.asAutoflyLocation2D
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_models.local.AutoflyAttitude
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.CameraFOV
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMapDataProvider
import com.dorsalix.icarus.ui_map.map.AutoflyMapDataManager
import com.dorsalix.icarus.ui_map.utils.adjustLocationOffset
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.tan

class StreetMapManager(
    private val context: Application,
    private val dataProvider: AutoflyMapDataProvider,
    private val mainMapManager: AutoflyMapDataManager
) : BaseManager() {
    companion object {
        private const val TAG = "StreetMapManager"
        const val ATLAS_DISPLAY_RADIUS_METERS = 10_000.0 // 10 km

        // Constants for rotation-aware opacity
        private const val FAST_ROTATION_THRESHOLD_DEG_PER_SEC = 25.0
        /**
         * Opacity (5%) used while the gimbal turns at or above the threshold rate.
         */
        private const val ROTATION_OPACITY = 0.05
        /**
         * Time without fast rotation before the normal opacity comes back.
         */
        private const val ROTATION_RESTORE_DELAY_MS = 500L

        // Minimum depression angle to avoid tan() tending to infinity (causing jumps).
        private const val MIN_DEPRESSION_ANGLE = 1.0 

        private const val DEFAULT_VIEWPORT_WIDTH_PX = 1920.0
        private const val DEFAULT_VIEWPORT_HEIGHT_PX = 1080.0

        /**
         * Opacity before the first update runs, 50%.
         */
        private const val DEFAULT_OPACITY_PERCENTAGE = 0.5
        /**
         * Upper bound for the tilt, so a level gimbal gives 85 instead of 90.
         */
        private const val MAX_FREE_CAMERA_PITCH = 85.0
    }

    /**
     * Null means the street view is hidden.
     */
    private val _stateFlow = MutableStateFlow<StreetMapState?>(null)
    val stateFlow = _stateFlow.asStateFlow()

    // Manager flows
    val waypointsFlow = mainMapManager.waypointsFlow
    val dronePathPointsFlow = mainMapManager.pathPointsFlow
    val suggestedStartMissionPointIndexFlow = mainMapManager.suggestedStartMissionPointIndexFlow
    val homeLocationFlow = mainMapManager.homePointFlow
    val gcsLocationFlow = mainMapManager.autoflyMapDataProvider.gcsLocationFlow
    val suggestedStartMissionCoordinateFlow = mainMapManager.suggestedStartMissionCoordinateFlow
    val windTurbineLocationFlow = mainMapManager.windTurbinePointFlow
    val flightPathPointsFlow = mainMapManager.flightPathFlow
    val flightPathHistoryRoutesFlow = mainMapManager.flightPathHistoryRoutesFlow
    val taskGeoJsonFlow = mainMapManager.taskGeoJsonFlow
    val taskMaxDistanceFlow = mainMapManager.taskMaxDistanceFlow
    val mappingPolygonFlow = mainMapManager.mappingPolygonFlow
    val mappingPathsFlow = mainMapManager.mappingPathsFlow
    val aircraftLimitDataFlow = mainMapManager.aircraftLimitDataFlow

    // Other flows
    val atlasOpacityFlow = mainMapManager.atlasOpacityFlow
    val singleMarkersOpacityFlow = mainMapManager.singleMarkersOpacityFlow

    // Intelligent Flights
    val intelligentFlightStateFlow = mainMapManager.intelligentFlightStateFlow
    /**
     * A getter, so every access reads the main manager's current value.
     */
    val intelligentFlightState get() = mainMapManager.intelligentFlightState

    val atlasDataReadyFlow = mainMapManager.atlasLayerDataReadyFlow
    val atlasRemoveFlow = mainMapManager.removeAtlasLayerEventFlow

    private val _opacityFlow = MutableStateFlow(DEFAULT_OPACITY_PERCENTAGE)
    val opacityFlow = _opacityFlow.asStateFlow()

    // State for rotation-aware opacity
    private var lastBearing: Double? = null
    private var lastBearingTime: Long = 0L
    private var rotationRestoreJob: Job? = null

    /**
     * The UI-state flow's value is not read in the transform; it only triggers a recompute,
     * because updateState reads the UI state directly. Samples are throttled to at most one every
     * 50 ms.
     */
    fun init() {
        combine(
            // drone tracking
            dataProvider.aircraftLocationFlow,
            dataProvider.aircraftGimbalHeadingFlow,
            // camera tracking
            dataProvider.gimbalAttitudeFlow,
            dataProvider.cameraFovFlow,
            dataProvider.cameraZoomRatioFlow,
            // Emits only when the street view settings change, not on other UI state changes.
            mainMapManager.autoflyMapDataProvider.uiStateFlow.distinctUntilChanged { old, new ->
                old.screenUIState.streetViewState == new.screenUIState.streetViewState
            }
        ) { values ->
            SourceStreetData(
                location = values[0] as? AutoflyLocationCoordinate3D,
                gimbalYawAbs = values[1] as? Double,
                gimbalAttitude = values[2] as? AutoflyAttitude,
                cameraFov = values[3] as? CameraFOV,
                cameraZoomRatio = values[4] as? Float
            )
        }
            .throttleLatest(50)
            .onEach { data ->
                updateState(data)
            }
            // Errors are swallowed; the tracking simply stops.
            .catch { }
            .launchIn(defaultCoroutineScope)
    }

    fun destroy() {
        cancelScopes()
    }

    /**
     * Projects the camera view onto the street map.
     * Street View is hidden when it is switched off, data is missing, the gimbal
     * pitches up (pitch > 0) or the altitude is not positive.
     * The center is shifted along the gimbal heading according to the zoom ratio,
     * and the opacity drops briefly while the gimbal rotates fast.
     */
    private fun updateState(sourceData: SourceStreetData) {
        // Reads the current UI state rather than the combined value, so the latest settings are
        // always used.
        val mapDataProvider = mainMapManager.autoflyMapDataProvider
        val streetViewState = mapDataProvider.uiState.screenUIState.streetViewState
        val isShowingStreetImages = streetViewState.isStreetViewOn == true

        val targetCoordinate = sourceData.location.asAutoflyLocation2D()
        val altitude = sourceData.location?.altitude
        val gimbalPitchAbs = sourceData.gimbalAttitude?.pitch
        val gimbalYawAbs = sourceData.gimbalYawAbs

        // Render conditions:
        // 1. Must be on.
        // 2. Must have valid data points.
        // 3. Gimbal must not pitch up.
        // 4. Altitude must be positive.
        if (!isShowingStreetImages ||
            targetCoordinate == null ||
            altitude == null ||
            gimbalPitchAbs == null ||
            gimbalPitchAbs > 0.0 ||
            gimbalYawAbs == null ||
            altitude.toDouble() <= 0.0
        ) {
            // Hiding also cancels any pending restore and forgets the bearing, so the first frame
            // after reappearing never computes a rotation rate across the gap.
            _stateFlow.value = null
            _opacityFlow.value = 0.0
            rotationRestoreJob?.cancel()
            rotationRestoreJob = null
            lastBearing = null
            return
        }

        val zoomLevel = altitude.toDouble()
        // A null zoom or a zoom below 1 counts as 1. For example, altitude 100 with zoom 4 gives a
        // scaledAltitude of 25.
        val zoom = sourceData.cameraZoomRatio?.toDouble()?.coerceAtLeast(1.0) ?: 1.0
        val scaledAltitude = zoomLevel / zoom

        // Only apply compensation when not near-vertical.
        var adjustedCameraCenter: AutoflyLocationCoordinate2D = targetCoordinate

        // At depressions over 89° the camera looks almost straight down, so the center stays on
        // the aircraft.
        val depressionAngle = abs(gimbalPitchAbs)
        if (!(depressionAngle > 89.0)) {
            // The shift is (altitude / tan(depression)) × (1 − 1/zoom). For example, 100 m at
            // pitch −45° and zoom 2 gives 100 / 1 × 0.5 = 50 m along the gimbal heading. At zoom 1
            // the factor is 0, so there is no shift. The 1° floor limits the shift to about 57 ×
            // altitude.
            val cameraOrScaleFactor = zoomLevel /
                tan(Math.toRadians(depressionAngle.coerceAtLeast(MIN_DEPRESSION_ANGLE))) * (1.0 - (1.0 / zoom))

            adjustedCameraCenter = adjustLocationOffset(targetCoordinate, gimbalYawAbs, cameraOrScaleFactor)
        }

        // --- Create StreetMapState ---
        val rotation = -gimbalYawAbs
        // A pitch of −90 (straight down) gives tilt 0, and −30 gives 60. Pitch is already known to
        // be at most 0 here.
        val tilt = (gimbalPitchAbs + 90.0).coerceIn(0.0, MAX_FREE_CAMERA_PITCH)
        _stateFlow.update { StreetMapState(adjustedCameraCenter, rotation, tilt, scaledAltitude) }

        // --- Rotation-Aware Opacity Logic ---
        val baseOpacity = (streetViewState.streetOpacity ?: 50) / 100.0

        val now = System.currentTimeMillis()
        val prevBearing = lastBearing
        val prevTime = lastBearingTime
        lastBearing = gimbalYawAbs
        lastBearingTime = now

        // The now > prevTime check avoids dividing by zero when two samples share a millisecond.
        if (prevBearing != null && now > prevTime) {
            val timeDelta = (now - prevTime) / 1000.0
            // This takes the shortest angular difference, in 0..180. For example, going from 350
            // to 10 gives (10 − 350 + 540) % 360 − 180 = 20.
            val bearingDelta = abs((gimbalYawAbs - prevBearing + 540.0) % 360.0 - 180.0)
            // For example, 20° over 0.05 s gives 400°/s.
            val rotationRate = bearingDelta / timeDelta

            // The overlay is only dimmed if its normal opacity is above the rotation opacity.
            if (rotationRate >= FAST_ROTATION_THRESHOLD_DEG_PER_SEC && baseOpacity > ROTATION_OPACITY) {
                rotationRestoreJob?.cancel() // Cancel any previous restore job
                _opacityFlow.value = ROTATION_OPACITY

                // Each fast frame restarts the timer, so opacity returns 500 ms after the last
                // fast frame, using the base opacity read on that frame.
                rotationRestoreJob = defaultCoroutineScope.launch {
                    delay(ROTATION_RESTORE_DELAY_MS)
                    _opacityFlow.value = baseOpacity
                }
                // Returning here keeps the later baseOpacity assignment from undoing the dimming.
                return
            }
        }

        // A pending restore job will set the opacity itself.
        if (rotationRestoreJob?.isActive != true) {
            // Runs only when no restore is pending, so slow frames during the 500 ms wait do not
            // cut the dimming short.
            _opacityFlow.value = baseOpacity
        }
    }

    /**
     * Returns null instead of throwing if the drawable cannot be turned into a bitmap.
     */
    fun bitmapByRes(resId: Int, tintColor: Int? = null): Bitmap? {
        return runCatching {
            AutoflyMapHelper.bitmapFromDrawableRes(resId, tintColor, context)
        }.getOrNull()
    }
}
