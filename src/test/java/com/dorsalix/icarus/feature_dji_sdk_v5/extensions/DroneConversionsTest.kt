/*
 * Pins the extension functions that map between DJI SDK v5 types and the app's own models. Product
 * and camera types become the numeric drone, sub-drone and payload values written into mission
 * files, or null where none is known. A camera DateTime becomes epoch milliseconds. NTRIP,
 * megaphone and RC-link settings go to SDK form and back, and distances become obstacle warning
 * levels. The functions need no Android runtime, so this class runs without Robolectric.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.extensions

import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_models.local.AutoflyNTRIPConfig
import com.dorsalix.icarus.core_models.local.DroneRcConnectionType
import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePayloadIndex
import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePlayMode
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneWorkMode
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleLevel
import dji.sdk.keyvalue.value.camera.CameraType
import dji.sdk.keyvalue.value.camera.DateTime
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.sdk.keyvalue.value.product.ProductType
import dji.v5.manager.aircraft.megaphone.PlayMode
import dji.v5.manager.aircraft.megaphone.WorkMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DroneConversionsTest {

    @Test
    fun `the connected aircraft and camera give the mission file's drone and payload values`() {
        // Waypoint upload: the KMZ names the model inside a series by the camera.
        assertEquals(67, ProductType.M30_SERIES.droneEnumValue())
        // The sub value depends on the camera within a series: M30T gives 1 on the M30 series, M3M
        // gives 2 on the Mavic 3 Enterprise series.
        assertEquals(1, ProductType.M30_SERIES.droneSubEnumValue(CameraType.M30T))
        assertEquals(53, CameraType.M30T.payloadEnumValue())
        assertEquals(77, ProductType.DJI_MAVIC_3_ENTERPRISE_SERIES.droneEnumValue())
        assertEquals(2, ProductType.DJI_MAVIC_3_ENTERPRISE_SERIES.droneSubEnumValue(CameraType.M3M))
        assertEquals(0, ProductType.M350_RTK.droneSubEnumValue(CameraType.ZENMUSE_H20T))
        // No WPML value: the upload is refused rather than sent with a wrong aircraft.
        assertNull(ProductType.OSMO_POCKET.droneEnumValue())
        // With an unsupported product the sub value stays null even when the camera is one the
        // mapping knows.
        assertNull(ProductType.OSMO_POCKET.droneSubEnumValue(CameraType.M3E))
        assertNull(CameraType.MAVIC_AIR.payloadEnumValue())
    }

    @Test
    fun `a camera date is read as local clock time`() {
        // Media from the card is dated and named from this (DJI name pattern).
        val millis = DateTime(2024, 3, 5, 14, 30, 15).toMilliseconds()
        // The expected digits are the input fields in order (year, month, day, hour, minute,
        // second), so any zone shift between toMilliseconds and formatting would show as changed
        // digits.
        assertEquals("20240305143015", DateUtil.dateFormattedPatterned(millis, DateUtil.DJI_V5_NAME_PATTERN))
    }

    @Test
    fun `RTK, megaphone and link settings go to the SDK and come back unchanged`() {
        val ntrip = AutoflyNTRIPConfig(id = "", host = "caster.example", port = 2101, user = "u", password = "p", mountPoint = "MP1")
        val setting = ntrip.toNTRIPConfigV5()
        assertEquals("caster.example", setting.serverAddress)
        assertEquals(2101, setting.port)
        // Compares the whole data class, so user, password and mount point must come back as well,
        // not only address and port.
        assertEquals(ntrip, setting.toAutoflyFormat())

        // App to SDK and back is lossless for every entry, but SDK to app is many-to-one:
        // LEFT_OR_MAIN maps to PORTSIDE, and an index with no app value, such as FPV, maps to
        // UNKNOWN.
        MegaphonePayloadIndex.entries.forEach { assertEquals(it, it.toV5Format().toMegaphonePayloadIndex()) }
        assertEquals(MegaphonePayloadIndex.PORTSIDE, ComponentIndexType.LEFT_OR_MAIN.toMegaphonePayloadIndex())
        assertEquals(MegaphonePayloadIndex.PORT_3, ComponentIndexType.PORT_3.toMegaphonePayloadIndex())
        assertEquals(MegaphonePayloadIndex.UNKNOWN, ComponentIndexType.FPV.toMegaphonePayloadIndex())
        MegaphonePlayMode.entries.forEach { assertEquals(it, it.toV5Format().toAutoflyFormat()) }
        MegaphoneWorkMode.entries.forEach { assertEquals(it, it.toV5Format().toAutoflyFormat()) }
        // SDK UNKNOWN modes fall back to SINGLE and VOICE, since the app enums are given no
        // unknown entry here.
        assertEquals(MegaphonePlayMode.SINGLE, PlayMode.UNKNOWN.toAutoflyFormat())
        assertEquals(MegaphoneWorkMode.VOICE, WorkMode.UNKNOWN.toAutoflyFormat())

        // The first toV5OsuType turns the app type into the SDK type, and the second, an overload
        // on the SDK type, turns it back.
        DroneRcConnectionType.entries.forEach { assertEquals(it, it.toV5OsuType().toV5OsuType()) }
    }

    @Test
    fun `a farther obstacle is never warned of more severely than a nearer one`() {
        // Braking at 2 m and warning from 14 m: 7 m is the farthest band, and 10 m lies beyond it.
        assertEquals(AutoflyObstacleLevel.LEVEL_1, levelBaseOnDistance(7f, 14f, 2f))
        // The same level as at 7 m: a distance past the last band must not be ranked above it.
        assertEquals(AutoflyObstacleLevel.LEVEL_1, levelBaseOnDistance(10f, 14f, 2f))
    }
}
