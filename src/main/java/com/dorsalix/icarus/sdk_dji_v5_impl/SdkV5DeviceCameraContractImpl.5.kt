package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AutoflyThermalPalette
import com.dorsalix.icarus.core_models.local.AutoflyThermalRegion
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.sdk_dji_v5_impl.util.getCamera
import com.dorsalix.icarus.sdk_dji_v5_impl.util.setCamera
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyThermalPalette
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.value.camera.CameraThermalPalette
import dji.sdk.keyvalue.value.camera.ThermalAreaMetersureTemperature
import dji.sdk.keyvalue.value.camera.ThermalDisplayMode
import dji.sdk.keyvalue.value.camera.ThermalIsothermUnit
import dji.sdk.keyvalue.value.common.CameraLensType
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.et.createCamera
import dji.v5.et.listen
import dji.v5.manager.KeyManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

class SdkV5DeviceCameraContractImpl : SdkDeviceCameraContract {

    //region ---- Thermal ----------------------------------------------------------------------

    /**
     * Cached thermal key + camera so [stopThermalListeners] can cancel them and the init is
     * idempotent. The listener owner is the contract instance itself.
     */
    private var thermalListenersCamera: ComponentIndexType? = null
    private var thermalDisplayModeKey: DJIKey<ThermalDisplayMode>? = null
    private var thermalSpotTempKey: DJIKey<Double>? = null
    private var thermalRegionTempKey: DJIKey<ThermalAreaMetersureTemperature>? = null
    private var thermalPaletteKey: DJIKey<CameraThermalPalette>? = null
    private var thermalPaletteRangeKey: DJIKey<List<CameraThermalPalette>>? = null
    private var isothermEnabledKey: DJIKey<Boolean>? = null
    private var isothermLowerKey: DJIKey<Int>? = null
    private var isothermUpperKey: DJIKey<Int>? = null

    /** Last observed isotherm lower/upper values, kept so they combine into one pair. */
    private var isothermLower: Float? = null
    private var isothermUpper: Float? = null

    private val _thermalPipEnabledFlow = MutableStateFlow(false)

    private val _thermalSpotTemperatureFlow = MutableStateFlow<Double?>(null)

    private val _thermalRegionTemperatureFlow = MutableStateFlow<AutoflyThermalRegion?>(null)

    private val _thermalPalettesFlow = MutableStateFlow<List<AutoflyThermalPalette>>(emptyList())

    private val _currentThermalPaletteFlow = MutableStateFlow<AutoflyThermalPalette?>(null)

    private val _isothermEnabledFlow = MutableStateFlow(false)

    private val _isothermRangeFlow = MutableStateFlow<Pair<Float, Float>?>(null)

    /**
     * (Re)initialise all thermal listeners + defaults for [camera]. Idempotent: a repeat call
     * for the same camera only re-reads values, while a call for a different camera tears the
     * old listeners down first.
     */
    private fun initThermalListeners(camera: ComponentIndexType) {
        // The null check on thermalDisplayModeKey matters because stopThermalListeners clears the
        // camera along with the keys. A camera match alone is not proof that listeners are
        // registered.
        if (thermalListenersCamera == camera && thermalDisplayModeKey != null) {
            refreshThermalValues(camera)
            return
        }
        // Tear down before switching cameras. This stops callbacks from the previous camera
        // writing into the shared flows. It also resets the flows and the cached isotherm bounds
        // to their defaults.
        stopThermalListeners()
        thermalListenersCamera = camera
        val lens = CameraLensType.CAMERA_LENS_THERMAL

        thermalDisplayModeKey = CameraKey.KeyThermalDisplayMode.createCamera(camera, lens).also {
            it.listen(this, false) { mode ->
                _thermalPipEnabledFlow.update { mode == ThermalDisplayMode.PIP }
            }
        }

        thermalSpotTempKey =
            CameraKey.KeyThermalSpotMetersureTemperature.createCamera(camera, lens)
                .also { it.listen(this, false) { temp -> _thermalSpotTemperatureFlow.update { temp } } }

        thermalRegionTempKey =
            CameraKey.KeyThermalRegionMetersureTemperature.createCamera(camera, lens)
                .also {
                    it.listen(this, false) { temp ->
                        _thermalRegionTemperatureFlow.update {
                            // A null reading clears the region flow. Each point is converted to an
                            // (x, y) pair, or to null when the point is missing.
                            temp?.let { t ->
                                AutoflyThermalRegion(
                                    averageAreaTemperature = t.averageAreaTemperature,
                                    minAreaTemperature = t.minAreaTemperature,
                                    maxAreaTemperature = t.maxAreaTemperature,
                                    minTemperaturePoint = t.minTemperaturePoint?.let { p ->
                                        p.x to p.y
                                    },
                                    maxTemperaturePoint = t.maxTemperaturePoint?.let { p ->
                                        p.x to p.y
                                    }
                                )
                            }
                        }
                    }
                }

        thermalPaletteKey =
            CameraKey.KeyThermalPalette.createCamera(camera, lens).also {
                it.listen(this, false) { palette ->
                    _currentThermalPaletteFlow.update { palette.toAutoflyThermalPalette() }
                }
            }

        thermalPaletteRangeKey =
            CameraKey.KeyThermalPaletteRange.createCamera(camera, lens).also {
                it.listen(this, false) { range ->
                    _thermalPalettesFlow.update {
                        // A null range is published as an empty list, so the flow never holds
                        // null.
                        range?.map { p -> p.toAutoflyThermalPalette() } ?: emptyList()
                    }
                }
            }

        isothermEnabledKey =
            CameraKey.KeyThermalIsothermEnabled.createCamera(camera, lens).also {
                // Only an explicit true enables the isotherm. A null value counts as disabled.
                it.listen(this, false) { enabled ->
                    _isothermEnabledFlow.update { enabled == true }
                }
            }

        isothermLowerKey =
            CameraKey.KeyThermalIsothermLowerValue.createCamera(camera, lens).also {
                it.listen(this, false) { value ->
                    isothermLower = value?.toFloat()
                    recomputeIsothermRange()
                }
            }

        isothermUpperKey =
            CameraKey.KeyThermalIsothermUpperValue.createCamera(camera, lens).also {
                it.listen(this, false) { value ->
                    isothermUpper = value?.toFloat()
                    recomputeIsothermRange()
                }
            }

        // One-off reads run after every key is registered, on both the first-init path and the
        // repeat-call path.
        refreshThermalValues(camera)
    }

    /**
     * One-off pull of the palette range, the active palette and the isotherm state for
     * [camera]. The isotherm unit is set to PERCENTAGE first, then the bounds are read into
     * [isothermLower]/[isothermUpper].
     */
    private fun refreshThermalValues(camera: ComponentIndexType) {
        val lens = CameraLensType.CAMERA_LENS_THERMAL

        // Pull the palette range, and the currently-active palette, so the colour selector
        // can reflect them.
        CameraKey.KeyThermalPaletteRange.getCamera(camera, lens) { list, e ->
            Timber.tag("SdkV5CameraImpl").d("Thermal palette range on $camera: ${list?.size ?: e}")
            // On error the previous palette list is kept instead of being replaced with an empty
            // one.
            if (e != null) {
                return@getCamera
            }
            val palettes = list?.map { p -> p.toAutoflyThermalPalette() } ?: emptyList()
            _thermalPalettesFlow.update { palettes }
        }
        CameraKey.KeyThermalPalette.getCamera(camera, lens) { palette, _ ->
            if (palette != null) {
                _currentThermalPaletteFlow.update { palette.toAutoflyThermalPalette() }
            }
        }
        // Seed the current isotherm enabled state.
        CameraKey.KeyThermalIsothermEnabled.getCamera(camera, lens) { enabled, _ ->
            if (enabled != null) _isothermEnabledFlow.update { enabled }
        }
        // The unit is set to PERCENTAGE before the bounds are read, so both bounds arrive in that
        // unit. If the set fails, the bounds are not pulled here and the range depends on the
        // listeners alone.
        CameraKey.KeyThermalIsothermUnit.setCamera(camera, lens, ThermalIsothermUnit.PERCENTAGE) { e ->
            if (e != null) {
                Timber.tag("SdkV5CameraImpl").d("Thermal isotherm unit set failed: $e")
                return@setCamera
            }
            CameraKey.KeyThermalIsothermLowerValue.getCamera(camera, lens) { value, _ ->
                if (value != null) {
                    // These writes share isothermLower/isothermUpper with the listeners, so
                    // whichever callback runs last determines the emitted range.
                    isothermLower = value.toFloat()
                    recomputeIsothermRange()
                }
            }
            CameraKey.KeyThermalIsothermUpperValue.getCamera(camera, lens) { value, _ ->
                if (value != null) {
                    isothermUpper = value.toFloat()
                    recomputeIsothermRange()
                }
            }
        }
    }

    /**
     * A pair is emitted only when both bounds are known. For example, lower 20 and upper 80 give
     * (20.0, 80.0). If either bound is null, the range becomes null.
     */
    private fun recomputeIsothermRange() {
        val lower = isothermLower
        val upper = isothermUpper
        _isothermRangeFlow.update {
            if (lower != null && upper != null) lower to upper else null
        }
    }

    private fun stopThermalListeners() {
        // Each cancel uses `this` as the owner, matching the owner passed to every listen call, so
        // only this instance's listeners are removed.
        thermalDisplayModeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        thermalSpotTempKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        thermalRegionTempKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        thermalPaletteKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        thermalPaletteRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        isothermEnabledKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        isothermLowerKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        isothermUpperKey?.let { KeyManager.getInstance().cancelListen(it, this) }

        thermalDisplayModeKey = null
        thermalSpotTempKey = null
        thermalRegionTempKey = null
        thermalPaletteKey = null
        thermalPaletteRangeKey = null
        isothermEnabledKey = null
        isothermLowerKey = null
        isothermUpperKey = null
        // Cached bounds are cleared so a later camera never pairs a new bound with a stale one.
        isothermLower = null
        isothermUpper = null
        thermalListenersCamera = null

        // Flows return to their initial defaults so observers don't keep showing the last camera's
        // readings.
        _thermalPipEnabledFlow.update { false }
        _thermalSpotTemperatureFlow.update { null }
        _thermalRegionTemperatureFlow.update { null }
        _thermalPalettesFlow.update { emptyList() }
        _currentThermalPaletteFlow.update { null }
        _isothermEnabledFlow.update { false }
        _isothermRangeFlow.update { null }
    }
    //endregion
}
