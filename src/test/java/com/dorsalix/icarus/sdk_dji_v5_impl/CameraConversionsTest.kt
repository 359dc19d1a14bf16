/*
 * Checks the conversions between the app's camera models and DJI SDK v5 camera values, and how
 * SdkV5DeviceCameraContractImpl turns SDK ranges into label lists with indexes. Round trips go app
 * to SDK and back and must return the same entry; where a mapping is not one to one, only the
 * subset that can round trip is tested. SDK values with no app counterpart map either to an
 * UNKNOWN entry or to null, depending on the function, and the asserts pin which. The last test
 * sets the contract's ranges and current values directly, calls its recompute methods, then reads
 * the flows they publish. It runs as plain JUnit, with no Android runner.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AutoflyCameraFrameRate
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoResolution
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyExposureMode
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.AutoflyPanoramaMode
import com.dorsalix.icarus.core_models.local.AutoflyPhotoFormat
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.AutoflyThermalPalette
import com.dorsalix.icarus.sdk_dji_v5_impl.util.availableStorageLenses
import com.dorsalix.icarus.sdk_dji_v5_impl.util.exposureCompensationValue
import com.dorsalix.icarus.sdk_dji_v5_impl.util.isLedOffWhenShooting
import com.dorsalix.icarus.sdk_dji_v5_impl.util.next
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toApertureLabel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyCameraMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyExposureMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFocusMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyPhotoRatio
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyThermalPalette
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
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toSDKFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toSdkFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toShutterLabel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.withLedOffWhenShooting
import dji.sdk.keyvalue.value.camera.AutoTurnOffLEDMsg
import dji.sdk.keyvalue.value.camera.CameraAperture
import dji.sdk.keyvalue.value.camera.CameraExposureCompensation
import dji.sdk.keyvalue.value.camera.CameraExposureMode
import dji.sdk.keyvalue.value.camera.CameraISO
import dji.sdk.keyvalue.value.camera.CameraMode
import dji.sdk.keyvalue.value.camera.CameraShutterSpeed
import dji.sdk.keyvalue.value.camera.CameraThermalPalette
import dji.sdk.keyvalue.value.camera.CameraType
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType
import dji.sdk.keyvalue.value.camera.PhotoFileFormat
import dji.sdk.keyvalue.value.camera.PhotoPanoramaMode
import dji.sdk.keyvalue.value.camera.PhotoRatio
import dji.sdk.keyvalue.value.camera.VideoFrameRate
import dji.sdk.keyvalue.value.camera.VideoResolution
import dji.sdk.keyvalue.value.common.CameraLensType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CameraConversionsTest {

    @Test
    fun `app camera settings survive the trip to the SDK and back`() {
        // toSDKFormat and toSdkFormat are distinct extension names, each resolved by receiver
        // type; both spellings are used as imported.
        AutoflyPhotoRatio.entries.forEach { assertEquals(it, it.toSDKFormat().toAutoflyPhotoRatio()) }
        AutoflyPhotoFormat.entries.forEach { assertEquals(it, it.toSdkFormat().toAutoflyFormat()) }
        // The video resolution and frame rate cases share the overloaded names toSDKFormat and
        // toAutoflyFormat, picked by receiver type.
        AutoflyCameraVideoResolution.entries.forEach { assertEquals(it, it.toSDKFormat().toAutoflyFormat()) }
        AutoflyCameraFrameRate.entries.forEach { assertEquals(it, it.toSDKFormat().toAutoflyFormat()) }
        AutoflyCameraVideoStreamSource.entries.forEach { assertEquals(it, it.toCameraVideoStreamSource().toAutoflyFormat()) }
        AutoflyThermalPalette.entries.forEach { assertEquals(it, it.toCameraThermalPalette().toAutoflyThermalPalette()) }
        AutoflyPanoramaMode.entries.forEach { assertEquals(it, it.toSdkFormat().toAutoflyFormat()) }
        // Only the three listed exposure modes and, below, three focus modes must round trip, not
        // every entry.
        listOf(AutoflyExposureMode.AUTO, AutoflyExposureMode.MANUAL, AutoflyExposureMode.SHUTTER_PRIORITY)
            .forEach { assertEquals(it, it.toCameraExposureMode().toAutoflyExposureMode()) }
        listOf(AutoflyFocusMode.AF, AutoflyFocusMode.AFC, AutoflyFocusMode.MANUAL)
            .forEach { assertEquals(it, it.toCameraFocusMode().toAutoflyFocusMode()) }
        // Modes with no SDK counterpart become CameraMode.UNKNOWN and would come back as
        // AutoflyCameraMode.UNKNOWN, so they are filtered out first; PLAYBACK is one of them.
        AutoflyCameraMode.entries.filter { it.toCameraMode() != CameraMode.UNKNOWN }
            .forEach { assertEquals(it, it.toCameraMode().toAutoflyCameraMode()) }
    }

    @Test
    fun `SDK values map to the app's names, and values without a counterpart to unknown or null`() {
        assertEquals(AutoflyCameraMode.SHOOT_PHOTO, CameraMode.PHOTO_NORMAL.toAutoflyCameraMode())
        assertEquals(AutoflyCameraMode.RECORD_VIDEO, CameraMode.VIDEO_NORMAL.toAutoflyCameraMode())
        // The SDK's PROGRAM exposure mode maps to the app's AUTO.
        assertEquals(AutoflyExposureMode.AUTO, CameraExposureMode.PROGRAM.toAutoflyExposureMode())
        // The 4096x2160 resolution reads as RES_4K.
        assertEquals(AutoflyCameraVideoResolution.RES_4K, VideoResolution.RESOLUTION_4096x2160.toAutoflyFormat())

        // Camera mode, exposure, focus, thermal palette and stream source fall back to UNKNOWN;
        // photo ratio, format, resolution, frame rate and panorama give null.
        assertEquals(AutoflyCameraMode.UNKNOWN, CameraMode.UNKNOWN.toAutoflyCameraMode())
        assertEquals(CameraMode.UNKNOWN, AutoflyCameraMode.PLAYBACK.toCameraMode())
        assertEquals(AutoflyExposureMode.UNKNOWN, CameraExposureMode.UNKNOWN.toAutoflyExposureMode())
        // The receiver is nullable, so a missing focus mode reads as UNKNOWN rather than null.
        assertEquals(AutoflyFocusMode.UNKNOWN, null.toAutoflyFocusMode())
        assertEquals(AutoflyThermalPalette.UNKNOWN, (null as CameraThermalPalette?).toAutoflyThermalPalette())
        assertEquals(AutoflyCameraVideoStreamSource.UNKNOWN, CameraVideoStreamSourceType.UNKNOWN.toAutoflyFormat())
        assertNull(PhotoRatio.UNKNOWN.toAutoflyPhotoRatio())
        // TIFF_8_BIT and RATE_24FPS are SDK values the app has no entry for, so they give null
        // rather than a nearest match.
        assertNull(PhotoFileFormat.TIFF_8_BIT.toAutoflyFormat())
        assertNull(VideoResolution.UNKNOWN.toAutoflyFormat())
        assertNull(VideoFrameRate.RATE_24FPS.toAutoflyFormat())
        assertNull(PhotoPanoramaMode.UNKNOWN.toAutoflyFormat())
    }

    @Test
    fun `lens and storage choices follow the stream source and the camera type`() {
        // An infrared stream source selects the thermal lens.
        assertEquals(CameraLensType.CAMERA_LENS_THERMAL, CameraVideoStreamSourceType.INFRARED_CAMERA.toLensType())
        // Unknown has no lens, so the contracts fall back to the default lens.
        assertNull(AutoflyCameraVideoStreamSource.UNKNOWN.toCameraVideoStreamSource().toLensType())

        // The M30T offers three storage lenses in this order; the order is part of the expected
        // result.
        assertEquals(
            listOf(AutoflyStorageLensSource.WIDE, AutoflyStorageLensSource.ZOOM, AutoflyStorageLensSource.INFRARED_THERMAL),
            CameraType.M30T.availableStorageLenses(),
        )
        // The M3E offers only VISION.
        assertEquals(listOf(AutoflyStorageLensSource.VISION), CameraType.M3E.availableStorageLenses())
        // Storage lens sources convert to app stream sources and then to SDK types, keeping order:
        // VISION to VISION_CAMERA, INFRARED_THERMAL to INFRARED_CAMERA.
        assertEquals(
            listOf(CameraVideoStreamSourceType.VISION_CAMERA, CameraVideoStreamSourceType.INFRARED_CAMERA),
            listOf(AutoflyStorageLensSource.VISION, AutoflyStorageLensSource.INFRARED_THERMAL)
                .toAutoflyVideoStreamSources().toCameraVideoStreamSourceList(),
        )
    }

    @Test
    fun `exposure labels, EV steps and LED flags`() {
        // Labels carry one decimal and a plus sign when positive; zero, held as NEG_0EV, prints as
        // 0.0 with no sign.
        assertEquals("+1.7", CameraExposureCompensation.POS_1P7EV.toEvLabel())
        assertEquals("0.0", CameraExposureCompensation.NEG_0EV.toEvLabel())
        // toEvValue gives the float, negative for NEG_ values: NEG_0P3EV is -0.3.
        assertEquals(-0.3f, CameraExposureCompensation.NEG_0P3EV.toEvValue())
        // FIXED has no label, so it gives null.
        assertNull(CameraExposureCompensation.FIXED.toEvLabel())
        // next walks the SDK's EV steps: up from 0.0 lands on +0.7, not +0.3, and down from -4.3
        // on -5.0.
        assertEquals(CameraExposureCompensation.POS_0P7EV, CameraExposureCompensation.NEG_0EV.next(isUp = true))
        assertEquals(CameraExposureCompensation.NEG_5P0EV, CameraExposureCompensation.NEG_4P3EV.next(isUp = false))
        // UNKNOWN is not on the step list, so next gives null in either direction.
        assertNull(CameraExposureCompensation.UNKNOWN.next(isUp = true))
        // -4 maps to NEG_4P0EV, while 9 still comes out as POS_5P0EV.
        assertEquals(CameraExposureCompensation.NEG_4P0EV, exposureCompensationValue(-4))
        assertEquals(CameraExposureCompensation.POS_5P0EV, exposureCompensationValue(9))

        // ISO_AUTO reads as AUTO; other ISO values read as their number.
        assertEquals("AUTO", CameraISO.ISO_AUTO.toIsoLabel())
        assertEquals("400", CameraISO.ISO_400.toIsoLabel())
        // Apertures get an f/ prefix with one decimal: F2_8 is f/2.8.
        assertEquals("f/2.8", CameraAperture.F2_8.toApertureLabel())
        // Fractions keep their 1/N form; seconds such as 1.3 get a trailing double quote.
        assertEquals("1/8000", CameraShutterSpeed.SHUTTER_SPEED1_8000.toShutterLabel())
        assertEquals("1.3\"", CameraShutterSpeed.SHUTTER_SPEED1DOT3.toShutterLabel())
        assertNull(CameraShutterSpeed.UNKNOWN.toShutterLabel())

        // withLedOffWhenShooting accepts a null message and still returns one with the flag set,
        // so it works before any message exists.
        assertTrue((null as AutoTurnOffLEDMsg?).withLedOffWhenShooting(true).isLedOffWhenShooting())
        assertFalse(AutoTurnOffLEDMsg().withLedOffWhenShooting(false).isLedOffWhenShooting())
    }

    @Test
    fun `the camera contract indexes the labels it publishes`() {
        // No aircraft is needed: the ranges and current values are fields the test sets directly.
        val camera = SdkV5DeviceCameraContractImpl()
        // UNKNOWN has no label and is dropped, so indexes count in the filtered list: ISO_200 is
        // at 3 in the range but 2 in the labels.
        camera.isoRange = listOf(CameraISO.ISO_AUTO, CameraISO.UNKNOWN, CameraISO.ISO_100, CameraISO.ISO_200)
        camera.currentIso = CameraISO.ISO_200
        camera.recomputeIso()
        val iso = camera.isoRangeFlow.value
        assertEquals(listOf("AUTO", "100", "200"), iso.labels)
        assertEquals(2, iso.selectedIndex)
        // autoIndex is where AUTO sits in the labels, here 0.
        assertEquals(0, iso.autoIndex)

        // FIXED has no label and is dropped, leaving two EV labels.
        camera.evRange = listOf(CameraExposureCompensation.FIXED, CameraExposureCompensation.NEG_0P3EV, CameraExposureCompensation.NEG_0EV)
        // A current value absent from the labels gives the index -1.
        camera.currentEv = CameraExposureCompensation.UNKNOWN
        camera.recomputeEv()
        assertEquals(listOf("-0.3", "0.0"), camera.exposureCompensationLabelsFlow.value)
        assertEquals(-1, camera.currentExposureCompensationIndexFlow.value)
    }
}
