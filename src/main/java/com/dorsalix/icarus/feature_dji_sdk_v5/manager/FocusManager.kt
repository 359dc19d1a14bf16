/*
 * Mirrors the camera's focus and exposure keys into observable state and turns focus and exposure
 * requests into key writes. init registers listeners through DJIKeyManager with this manager as
 * owner: the focus mode key feeds focusModeFlow, the three focus ring keys each recompute a 0–100
 * percent from whatever min, max and ring value manualFocusStateFlow already holds, and exposure
 * compensation is cached in currentEV. The manual focus setters read that cached state to reject
 * or clamp requests, so they do nothing until the listeners have delivered a manual mode and a
 * ring range. destroy cancels every listener registered under this owner and is what init calls
 * before it registers again.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFocusManager
import com.dorsalix.icarus.core_sdk_architecture.ManualFocusState
import com.dorsalix.icarus.sdk_dji_v5_impl.util.exposureCompensationValue
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFocusMode

import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.value.camera.CameraExposureCompensation
import dji.sdk.keyvalue.value.camera.CameraExposureMode
import dji.sdk.keyvalue.value.camera.CameraFocusMode
import dji.sdk.keyvalue.value.common.DoublePoint2D

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import timber.log.Timber

class FocusManager(
    private val keyManager: DJIKeyManager
) : AutoflyFocusManager() {

    private val _manualFocusStateFlow = MutableStateFlow(ManualFocusState())
    override val manualFocusStateFlow: StateFlow<ManualFocusState> = _manualFocusStateFlow.asStateFlow()

    private val _focusModeFlow = MutableStateFlow(AutoflyFocusMode.UNKNOWN)
    override val focusModeFlow: StateFlow<AutoflyFocusMode> = _focusModeFlow.asStateFlow()

    /**
     * Guards against registering the listeners twice; destroy uses it to skip cancelListen when
     * nothing was registered.
     */
    private var isListening: Boolean = false
    /**
     * Last compensation reported by the listener; changeEV prefers it over a direct key read.
     */
    private var currentEV: CameraExposureCompensation? = null

    override fun init() {
        // A repeated init first drops the earlier listeners and cancels scopes, so each key keeps
        // a single callback.
        if (isListening) destroy()
        isListening = true
        keyManager.listen<CameraFocusMode?>(CameraKey.KeyCameraFocusMode, this) { mode ->
            _focusModeFlow.update { mode.toAutoflyFocusMode() }
        }
        keyManager.listen<Int?>(CameraKey.KeyCameraFocusRingMinValue, this) { minFocusRingValue ->
            _manualFocusStateFlow.update { manualFocusState ->
                val focusMax = manualFocusState.manualFocusMaxValue
                val focusRing = manualFocusState.manualFocusRingValue
                // Integer percent of the ring's position within its range, e.g. min 0, max 200,
                // ring 50 gives 50*100/200 = 25 (division truncates); equal min and max give 0 to
                // avoid dividing by zero, and any missing value gives null.
                val percent = if (minFocusRingValue != null && focusMax != null && focusRing != null) {
                    if (minFocusRingValue == focusMax) 0 else {
                        val range = focusRing - minFocusRingValue
                        val maxValue = focusMax - minFocusRingValue
                        ((range * 100) / maxValue)
                    }
                } else null
                // The new minimum is stored even when the percent cannot be computed yet.
                manualFocusState.copy(manualFocusMinValue = minFocusRingValue, manualFocusRingValuePercents = percent)
            }
        }
        keyManager.listen<Int?>(CameraKey.KeyCameraFocusRingMaxValue, this) { maxFocusRingValue ->
            _manualFocusStateFlow.update { manualFocusState ->
                val focusMin = manualFocusState.manualFocusMinValue
                val focusRing = manualFocusState.manualFocusRingValue
                // Same formula as for the minimum, using the stored minimum and the newly reported
                // maximum.
                val percent = if (maxFocusRingValue != null && focusMin != null && focusRing != null) {
                    if (focusMin == maxFocusRingValue) 0 else {
                        val range = focusRing - focusMin
                        val maxValue = maxFocusRingValue - focusMin
                        ((range * 100) / maxValue)
                    }
                } else null
                manualFocusState.copy(manualFocusMaxValue = maxFocusRingValue, manualFocusRingValuePercents = percent)
            }
        }
        keyManager.listen<Int?>(CameraKey.KeyCameraFocusRingValue, this) { focusRingValue ->
            Timber.tag("FocusManager").d("Focus ring value changed: $focusRingValue; state: ${_manualFocusStateFlow.value}")
            _manualFocusStateFlow.update { manualFocusState ->
                val focusMin = manualFocusState.manualFocusMinValue
                val focusMax = manualFocusState.manualFocusMaxValue
                // The ring value is not clamped, so a reading outside min..max yields a percent
                // below 0 or above 100; e.g. min 100, max 300, ring 250 gives 150*100/200 = 75.
                val percent = if (focusMax != null && focusMin != null && focusRingValue != null) {
                    if (focusMin == focusMax) 0 else {
                        val current = focusRingValue - focusMin
                        val range = focusMax - focusMin
                        ((current * 100) / range)
                    }
                } else null
                manualFocusState.copy(manualFocusRingValue = focusRingValue, manualFocusRingValuePercents = percent)
            }
        }
        keyManager.listen(CameraKey.KeyExposureCompensation, this) { value ->
            currentEV = value
        }
    }

    override fun destroy() {
        // cancelScopes runs even when no listeners were active.
        if (isListening) keyManager.cancelListen(this)
        isListening = false
        cancelScopes()
    }

    override fun autofocusCenter() {
        // The mode is switched to AFC before the target is written, and the target is the point
        // (0.5, 0.5).
        keyManager.set(CameraKey.KeyCameraFocusMode, CameraFocusMode.AFC)
        keyManager.set(CameraKey.KeyCameraFocusTarget, DoublePoint2D(0.5, 0.5))
    }

    override fun setManualFocusValue(ringValue: Int) {
        runCatching {
            val max = _manualFocusStateFlow.value.manualFocusMaxValue
            val min = _manualFocusStateFlow.value.manualFocusMinValue
            // Outside manual mode, or before both range ends are known, the request is dropped
            // silently; runCatching also swallows any exception thrown by the key write.
            if (_focusModeFlow.value != AutoflyFocusMode.MANUAL || max == null || min == null) return@runCatching
            Timber.tag("FocusManager").d("Setting manual focus ring value: $ringValue; min: $min; max: $max")
            // Out-of-range requests are clamped, e.g. 250 with range 0..200 sends 200.
            keyManager.set(CameraKey.KeyCameraFocusRingValue, ringValue.coerceIn(min, max))
        }
    }

    override fun setManualFocusPercent(ringValuePercent: Int) {
        runCatching {
            // Percent is clamped first, so -10 acts as 0 and 150 as 100.
            val percent = ringValuePercent.coerceIn(0, 100)
            val max = _manualFocusStateFlow.value.manualFocusMaxValue
            val min = _manualFocusStateFlow.value.manualFocusMinValue
            if (_focusModeFlow.value != AutoflyFocusMode.MANUAL || max == null || min == null) return@runCatching
            // Linear map onto the ring range, truncated by toInt: min 100, max 300, 40% gives 100
            // + 200*0.4 = 180.
            val calculatedValue = (min + ((max - min) * (percent / 100.0f))).toInt()
            Timber.tag("FocusManager").d("Setting manual focus ring value by percent: $percent%; calculated value: $calculatedValue; min: $min; max: $max")
            keyManager.set(CameraKey.KeyCameraFocusRingValue, calculatedValue)
        }
    }

    override fun centerExposureWithValue(value: Int) {
        // Writes go in this order: program exposure mode, AE lock off, spot metering at (0.5,
        // 0.5), then the compensation derived from value.
        keyManager.set(CameraKey.KeyExposureMode, CameraExposureMode.PROGRAM)
        keyManager.set(CameraKey.KeyAELockEnabled, false)
        keyManager.set(CameraKey.KeySpotMeteringPoint, DoublePoint2D(0.5, 0.5))
        keyManager.set(CameraKey.KeyExposureCompensation, exposureCompensationValue(value))
    }

    override fun changeEV(isUp: Boolean) {
        runCatching {
            // Uses the cached listener value, falling back to a key read when nothing has arrived
            // yet.
            val ev = currentEV ?: keyManager.get(CameraKey.KeyExposureCompensation)
            val point = keyManager.get(CameraKey.KeySpotMeteringPoint)
            // A missing spot metering point, or one at (0, 0), is reset to (0.5, 0.5) before the
            // compensation changes.
            if (point == null || (point.x == 0.0 && point.y == 0.0)) {
                keyManager.set(CameraKey.KeySpotMeteringPoint, DoublePoint2D(0.5, 0.5))
            }
            // With no known compensation only the metering point may change.
            if (ev != null) {
                val newEV = ev.next(isUp)
                keyManager.set(CameraKey.KeyExposureCompensation, newEV)
            }
        }
    }

    // Moves two entries up or down the compensation list, clamped to the -5.0/+5.0 EV ends.
    private fun CameraExposureCompensation?.next(isUp: Boolean): CameraExposureCompensation? = runCatching {
        // FIXED, UNKNOWN and null have no neighbour to step to and yield null.
        if (this == null || this == CameraExposureCompensation.FIXED || this == CameraExposureCompensation.UNKNOWN) null
        else {
            val values = CameraExposureCompensation.entries
            val current = values.indexOf(this)
            val max = values.indexOf(CameraExposureCompensation.POS_5P0EV)
            // Works on enum indices: going down from index 2 or below returns NEG_5P0EV, going up
            // from within two places of POS_5P0EV returns POS_5P0EV, otherwise index 7 becomes 9
            // going up or 5 going down.
            if (current <= 2 && (!isUp)) CameraExposureCompensation.NEG_5P0EV
            else if (current >= (max - 2) && isUp) CameraExposureCompensation.POS_5P0EV 
            else { values[if (isUp) (current + 2) else (current - 2)] }
        }
    }.getOrNull()
}
