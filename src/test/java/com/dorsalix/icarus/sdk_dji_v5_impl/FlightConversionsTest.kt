/*
 * Checks the DJI SDK v5 flight conversions: app settings that must round trip through the SDK,
 * aircraft state read into the app's models, and coordinates whose invalid values are dropped.
 * Values the app cannot name come back as UNKNOWN or as null depending on the function, and the
 * asserts pin which. It runs as plain JUnit, with no Android runner.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AirSenseLevel
import com.dorsalix.icarus.core_models.local.AutoflyAuxiliaryLightMode
import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyFlightMode
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMode
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyRcControlMode
import com.dorsalix.icarus.core_models.local.AutoflyWarningLevel
import com.dorsalix.icarus.core_models.local.AutoflyWindDirection
import com.dorsalix.icarus.sdk_dji_v5_impl.util.isForcedLanding
import com.dorsalix.icarus.sdk_dji_v5_impl.util.to100Range
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyAttitude
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyGimbalMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyLocation
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyLocation3D
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyWarningLevel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toLocation2D
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toSdkFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toV5FailsafeAction
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toV5GimbalMode
import dji.sdk.keyvalue.value.common.Attitude
import dji.sdk.keyvalue.value.common.LocationCoordinate2D
import dji.sdk.keyvalue.value.common.LocationCoordinate3D
import dji.sdk.keyvalue.value.flightassistant.AuxiliaryLightMode
import dji.sdk.keyvalue.value.flightcontroller.AirSenseWarningLevel
import dji.sdk.keyvalue.value.flightcontroller.FCAutoRTHReason
import dji.sdk.keyvalue.value.flightcontroller.FailsafeAction
import dji.sdk.keyvalue.value.flightcontroller.FlightMode
import dji.sdk.keyvalue.value.flightcontroller.GPSSignalLevel
import dji.sdk.keyvalue.value.flightcontroller.WindDirection
import dji.sdk.keyvalue.value.gimbal.GimbalMode
import dji.sdk.keyvalue.value.remotecontroller.ControlMode
import dji.v5.manager.diagnostic.WarningLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FlightConversionsTest {

    @Test
    fun `flight settings survive the trip to the SDK and back`() {
        // Every entry of the gimbal mode, failsafe action and auxiliary light enums must return to
        // itself after the SDK round trip.
        AutoflyGimbalMode.entries.forEach { assertEquals(it, it.toV5GimbalMode().toAutoflyGimbalMode()) }
        AutoflyFailsafeAction.entries.forEach { assertEquals(it, it.toV5FailsafeAction().toAutoflyFormat()) }
        AutoflyAuxiliaryLightMode.entries.forEach { assertEquals(it, it.toSdkFormat().toAutoflyFormat()) }
        // The SDK spells it GOHOME, the app GO_HOME.
        assertEquals(FailsafeAction.GOHOME, AutoflyFailsafeAction.GO_HOME.toV5FailsafeAction())
        // Control mode is checked only in the app-to-SDK direction.
        assertEquals(ControlMode.USA, AutoflyRcControlMode.USA.toSdkFormat())
    }

    @Test
    fun `aircraft state maps to the app's models, unknown values to unknown or null`() {
        assertEquals(AutoflyFlightMode.GO_HOME, FlightMode.GO_HOME.toAutoflyFormat())
        assertEquals(AutoflyFlightMode.UNKNOWN, FlightMode.UNKNOWN.toAutoflyFormat())
        // A null gimbal mode reads as UNKNOWN, not null.
        assertEquals(AutoflyGimbalMode.UNKNOWN, (null as GimbalMode?).toAutoflyGimbalMode())
        assertNull(FailsafeAction.UNKNOWN.toAutoflyFormat())
        assertNull(AuxiliaryLightMode.UNKNOWN.toAutoflyFormat())
        // NORTH_EAST becomes NORTHEAST; WINDLESS has no app direction and gives null.
        assertEquals(AutoflyWindDirection.NORTHEAST, WindDirection.NORTH_EAST.toAutoflyFormat())
        assertNull(WindDirection.WINDLESS.toAutoflyFormat())
        assertEquals(AirSenseLevel.WARNING_4, AirSenseWarningLevel.LEVEL_4.toAutoflyFormat())
        assertNull(AirSenseWarningLevel.UNKNOWN.toAutoflyFormat())
        // GPS signal levels scale onto 0 to 100: LEVEL_3 gives 60, and UNKNOWN gives 0 rather than
        // null.
        assertEquals(60, GPSSignalLevel.LEVEL_3.to100Range())
        assertEquals(0, GPSSignalLevel.UNKNOWN.to100Range())
        // Only some return-home reasons count as a forced landing: a battery forced landing does,
        // an app auto landing does not.
        assertTrue(FCAutoRTHReason.BATTERY_FORCE_LANDING.isForcedLanding())
        assertFalse(FCAutoRTHReason.APP_AUTO_LANDING.isForcedLanding())
        // The SDK's SERIOUS_WARNING is the app's ERROR; UNKNOWN has no level and gives null.
        assertEquals(AutoflyWarningLevel.ERROR, WarningLevel.SERIOUS_WARNING.toAutoflyWarningLevel())
        assertNull(WarningLevel.UNKNOWN.toAutoflyWarningLevel())
        // The first constructor argument is read back as pitch, so 1.0 is expected.
        assertEquals(1.0, Attitude(1.0, 2.0, 3.0).toAutoflyAttitude()?.pitch)
        assertNull((null as Attitude?).toAutoflyAttitude())
    }

    @Test
    fun `locations out of range are dropped both ways`() {
        assertEquals(AutoflyLocationCoordinate2D(47.5, 8.5), LocationCoordinate2D(47.5, 8.5).toAutoflyLocation())
        // The altitude 12.5 arrives as a Double and comes back as the Float 12.5f.
        assertEquals(12.5f, LocationCoordinate3D(47.5, 8.5, 12.5).toAutoflyLocation3D()?.altitude)
        // A latitude of 91 is outside -90 to 90, so even the 2D conversion of this 3D point gives
        // null.
        assertNull(LocationCoordinate3D(91.0, 8.5, 0.0).toAutoflyLocation())
        assertEquals(8.5, AutoflyLocationCoordinate2D(47.5, 8.5).toLocation2D()?.longitude)
        // A NaN longitude also gives null on the way to the SDK.
        assertNull(AutoflyLocationCoordinate2D(47.5, Double.NaN).toLocation2D())
    }
}
