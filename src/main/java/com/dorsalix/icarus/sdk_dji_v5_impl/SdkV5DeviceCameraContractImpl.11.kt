package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AutoflyManualFocusState
import com.dorsalix.icarus.core_models.local.AutoflyValueRange
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toApertureLabel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toEvLabel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toIsoLabel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toShutterLabel
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.value.camera.CameraAperture
import dji.sdk.keyvalue.value.camera.CameraExposureCompensation
import dji.sdk.keyvalue.value.camera.CameraISO
import dji.sdk.keyvalue.value.camera.CameraShutterSpeed
import dji.sdk.keyvalue.value.common.CameraLensType
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.manager.KeyManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The last raw SDK values read are cached here and republished as label lists with indices into
 * those lists.
 */
class SdkV5DeviceCameraContractImpl : SdkDeviceCameraContract {

    private var currentShutter: CameraShutterSpeed? = null
    private var currentAperture: CameraAperture? = null
    private var currentIso: CameraISO? = null
    private var currentEv: CameraExposureCompensation? = null

    private var manualFocusMax: Int? = null
    private var manualFocusMin: Int? = null
    private var manualFocusValue: Int? = null

    private val _evLabelsFlow = MutableStateFlow<List<String>>(emptyList())
    /**
     * -1 means there is no current EV label in the published list.
     */
    private val _evIndexFlow = MutableStateFlow(-1)
    private val _manualFocusStateFlow =
        MutableStateFlow(AutoflyManualFocusState(null, null, null, null))
    /**
     * -1 current and auto indices mean nothing is selected and no AUTO entry exists until the
     * first refresh.
     */
    private val _isoRangeFlow = MutableStateFlow(AutoflyValueRange(emptyList(), -1, -1))
    private val _apertureRangeFlow = MutableStateFlow(AutoflyValueRange(emptyList(), -1, -1))
    private val _shutterRangeFlow = MutableStateFlow(AutoflyValueRange(emptyList(), -1, -1))

    private var evRange: List<CameraExposureCompensation> = emptyList()
    private var isoRange: List<CameraISO> = emptyList()
    private var apertureRange: List<CameraAperture> = emptyList()
    private var shutterRange: List<CameraShutterSpeed> = emptyList()

    /**
     * Pulls the value range and current setting of all four exposure params
     * for the given lens and republishes them.
     */
    private fun refreshLensValues(camera: ComponentIndexType, lens: CameraLensType) {
        startLensRefresh {
            val keyManager = KeyManager.getInstance()
            // Each pull is wrapped so a failure for one param doesn't abort the others.
            runCatching {
                // A missing range becomes an empty list, which publishes no labels and an index of
                // -1.
                evRange = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyExposureCompensationRange, camera, lens)
                ) ?: emptyList()
                currentEv = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyExposureCompensation, camera, lens)
                )
                // This runs only if both reads above succeed. If either throws, the flows keep
                // their previous contents.
                recomputeEv()
            }
            runCatching {
                isoRange = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyISORange, camera, lens)
                ) ?: emptyList()
                currentIso = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyISO, camera, lens)
                )
                recomputeIso()
            }
            runCatching {
                apertureRange = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyApertureRange, camera, lens)
                ) ?: emptyList()
                currentAperture = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyAperture, camera, lens)
                )
                recomputeAperture()
            }
            runCatching {
                shutterRange = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyShutterSpeedRange, camera, lens)
                ) ?: emptyList()
                currentShutter = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyShutterSpeed, camera, lens)
                )
                recomputeShutter()
            }
        }
    }

    private fun recomputeManualFocus() {
        val min = manualFocusMin
        val max = manualFocusMax
        val value = manualFocusValue
        // The percent stays null unless min, max and value are all known and the range is
        // non-empty. The raw values are still published so min and max show before a value
        // arrives.
        val percent = if (
            min != null && max != null && value != null && max > min
        ) {
            (((value - min) * 100) / (max - min)).coerceIn(0, 100)
        } else null
        _manualFocusStateFlow.update {
            AutoflyManualFocusState(
                min = min,
                max = max,
                value = value,
                percent = percent,
            )
        }
    }

    private fun recomputeEv() {
        // mapNotNull drops values with no label, so positions can differ from evRange. The index
        // is therefore found by matching labels.
        val labels = evRange.mapNotNull { toEvLabel(it) }
        val current = currentEv?.let { toEvLabel(it) }
        val index = if (current != null) labels.indexOf(current) else -1
        _evLabelsFlow.update { labels }
        _evIndexFlow.update { index }
    }

    private fun recomputeIso() {
        _isoRangeFlow.update {
            val labels = isoRange.mapNotNull { iso -> toIsoLabel(iso) }
            buildValueRange(
                labels,
                currentIso?.let { iso -> toIsoLabel(iso) },
            )
        }
    }

    private fun recomputeAperture() {
        _apertureRangeFlow.update {
            val labels = apertureRange.mapNotNull { aperture -> toApertureLabel(aperture) }
            buildValueRange(
                labels,
                currentAperture?.let { aperture -> toApertureLabel(aperture) },
            )
        }
    }

    private fun recomputeShutter() {
        _shutterRangeFlow.update {
            val labels = shutterRange.mapNotNull { shutter -> toShutterLabel(shutter) }
            buildValueRange(
                labels,
                currentShutter?.let { shutter -> toShutterLabel(shutter) },
            )
        }
    }

    /**
     * Both indices point into the label list, not the raw SDK range. They are -1 when the current
     * label is null or absent, or when no label equals "AUTO".
     */
    private fun buildValueRange(
        labels: List<String>,
        currentLabel: String?,
    ): AutoflyValueRange = AutoflyValueRange(
        labels = labels,
        currentIndex = if (currentLabel != null) labels.indexOf(currentLabel) else -1,
        autoIndex = labels.indexOf("AUTO"),
    )

}
