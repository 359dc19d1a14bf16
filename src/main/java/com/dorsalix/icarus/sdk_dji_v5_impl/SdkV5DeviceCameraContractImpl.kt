package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AutoflyExposureMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyExposureMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFocusMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyPhotoRatio

import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.value.common.CameraLensType
import dji.sdk.keyvalue.value.common.ComponentIndexType

import kotlinx.coroutines.CoroutineScope

internal fun SdkV5DeviceCameraContractImpl.refreshLensValues(
    scope: CoroutineScope,
    camera: ComponentIndexType,
    lens: CameraLensType
) {

    scope.pullLensKey(CameraKey.KeyPhotoRatio, camera, lens) { ratio ->
        _photoRatioFlow.value = ratio?.toAutoflyPhotoRatio()
    }
    // Several SDK values can map to one Autofly value, so duplicates are removed after unmapped
    // ones are dropped.
    scope.pullLensKey(CameraKey.KeyPhotoRatioRange, camera, lens) { ratios ->
        _photoRatioRangeFlow.value = ratios?.mapNotNull { it.toAutoflyPhotoRatio() }?.distinct()
    }
    scope.pullLensKey(CameraKey.KeyPhotoFileFormat, camera, lens) { fmt ->
        _photoFormatFlow.value = fmt?.toAutoflyFormat()
    }
    scope.pullLensKey(CameraKey.KeyPhotoFileFormatRange, camera, lens) { fmts ->
        _photoFormatRangeFlow.value = fmts?.mapNotNull { it!!.toAutoflyFormat() }?.distinct()
    }
    // Resolution and frame rate share one key, so a null value clears both flows.
    scope.pullLensKey(CameraKey.KeyVideoResolutionFrameRate, camera, lens) { v ->
        _videoResolutionFlow.value = v?.resolution?.toAutoflyFormat()
        _videoFrameRateFlow.value = v?.frameRate?.toAutoflyFormat()
    }
    scope.pullLensKey(CameraKey.KeyVideoResolutionFrameRateRange, camera, lens) { range ->
        _videoResolutionRangeFlow.value = range
            ?.mapNotNull { it?.resolution?.toAutoflyFormat() }
            ?.distinct()
        _videoFrameRateRangeFlow.value = range
            ?.mapNotNull { it?.frameRate?.toAutoflyFormat() }
            ?.distinct()
    }
    // Focus and auto-exposure lock
    scope.pullLensKey(CameraKey.KeyCameraFocusMode, camera, lens) { mode ->
        _focusModeFlow.value = mode.toAutoflyFocusMode()
    }
    // A missing value counts as unlocked.
    scope.pullLensKey(CameraKey.KeyAELockEnabled, camera, lens) { locked ->
        _aeLockedFlow.value = locked == true
    }
    scope.pullLensKey(CameraKey.KeyIsAFCSupported, camera, lens) { supported ->
        _afcSupportedFlow.value = supported == true
    }

    // Exposure mode + sub-params
    scope.pullLensKey(CameraKey.KeyExposureMode, camera, lens) { mode ->
        _exposureModeFlow.value = mode?.toAutoflyExposureMode()
            ?: AutoflyExposureMode.UNKNOWN
    }
    // UNKNOWN is dropped, so the range lists only mapped modes. A missing range becomes an empty
    // list.
    scope.pullLensKey(CameraKey.KeyExposureModeRange, camera, lens) { modes ->
        _exposureModeRangeFlow.value = modes
            ?.map { it!!.toAutoflyExposureMode() }
            ?.filter { it != AutoflyExposureMode.UNKNOWN }
            ?.distinct()
            .orEmpty()
    }
    scope.pullLensKey(CameraKey.KeyExposureCompensation, camera, lens) { ev ->
        currentEv = ev
        // A value and its range arrive as separate pulls in any order, so each side stores its
        // part and recomputes from the latest pair.
        recomputeEv()
    }
    scope.pullLensKey(CameraKey.KeyExposureCompensationRange, camera, lens) { l ->
        evRange = l ?: emptyList()
        recomputeEv()
    }
    scope.pullLensKey(CameraKey.KeyISO, camera, lens) { iso ->
        currentIso = iso
        recomputeIso()
    }
    scope.pullLensKey(CameraKey.KeyISORange, camera, lens) { l ->
        isoRange = l ?: emptyList()
        recomputeIso()
    }
    scope.pullLensKey(CameraKey.KeyAperture, camera, lens) { ap ->
        currentAperture = ap
        recomputeAperture()
    }
    scope.pullLensKey(CameraKey.KeyCameraApertureRange, camera, lens) { l ->
        apertureRange = l ?: emptyList()
        recomputeAperture()
    }
    scope.pullLensKey(CameraKey.KeyShutterSpeed, camera, lens) { s ->
        currentShutter = s
        recomputeShutter()
    }
    scope.pullLensKey(CameraKey.KeyShutterSpeedRange, camera, lens) { l ->
        shutterRange = l ?: emptyList()
        recomputeShutter()
    }

    // Manual-focus ring raw values
    scope.pullLensKey(CameraKey.KeyCameraFocusRingMinValue, camera, lens) { v ->
        manualFocusMin = v
        // Min, max and current ring value are pulled separately, and any one of them triggers a
        // recompute.
        recomputeManualFocus()
    }
    scope.pullLensKey(CameraKey.KeyCameraFocusRingMaxValue, camera, lens) { v ->
        manualFocusMax = v
        recomputeManualFocus()
    }
    scope.pullLensKey(CameraKey.KeyCameraFocusRingValue, camera, lens) { v ->
        manualFocusValue = v
        recomputeManualFocus()
    }

    // The thermal lens reports zoom and focal length under its own keys, so the zoom, focal-length
    // and gear keys below switch on this flag.
    val isThermal = lens == CameraLensType.CAMERA_LENS_THERMAL

    scope.pullLensKey(if (isThermal) CameraKey.KeyThermalZoomRatios else CameraKey.KeyCameraZoomRatios, camera, lens) { r ->
        _currentZoomFlow.value = r?.toFloat()
    }
    // Focal length is reported in tenths of a millimetre
    scope.pullLensKey(if (isThermal) CameraKey.KeyThermalFocalLength else CameraKey.KeyCameraZoomFocalLength, camera, lens) { raw ->
        _focalLengthFlow.value = raw?.let { it.toInt() / 10f }
    }

    // An empty or missing gear list clears the zoom range to null, not to an empty range. The
    // bounds come from the min and max of the gears, so order doesn't matter: gears 2, 1, 4 give
    // 1.0..4.0.
    scope.pullLensKey(if (isThermal) CameraKey.KeyThermalZoomRatiosRange else CameraKey.KeyCameraZoomRatiosRange, camera, lens) { range ->
        val gears = range?.gears?.map(Int::toFloat) ?: emptyList()
        _zoomGearsFlow.value = gears

        val min = gears.minOrNull()
        val max = gears.maxOrNull()
        _zoomRangeFlow.value = if (min != null && max != null) min..max else null
    }
}
