/*
 * Tests the core_common extensions and helpers through their visible results: how the Gson
 * coordinate adapter reads and writes, how often repeatingFlow ticks, how FileHelper finds media,
 * how cachedDeviceId picks an id from DataStore, geofence tests against parsed GeoJSON, and the
 * round trip of a mission entity. Robolectric provides the application, its cache directory and
 * the DataStore context. Only the DataStore test starts Koin, and it stops Koin in a finally block
 * so no other test inherits the module.
 */
package com.dorsalix.icarus.core_common

import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_common.extensions.isInsideExclusion
import com.dorsalix.icarus.core_common.extensions.isInsideInclusion
import com.dorsalix.icarus.core_common.extensions.parseGeoJsonModels
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_common.type_adapters.LocationCoordinate2DAdapter
import com.dorsalix.icarus.core_database.models.asEntity
import com.dorsalix.icarus.core_database.models.asExternalModel
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionHeightMode
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode

/**
 * The rules of the shared core_common extensions that flight logs, media sync, missions,
 * geofencing and the devices screen rest on.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SharedExtensionsTest {

    /**
     * Both fields are nullable, so one Log can check a written coordinate and a null one in the
     * same round trip.
     */
    private data class Log(val start: AutoflyLocationCoordinate2D?, val land: AutoflyLocationCoordinate2D?)

    @Test
    fun flightLogCoordinatesRoundTripAndOldLongKeysStillRead() {
        val gson = GsonBuilder()
            .registerTypeAdapter(AutoflyLocationCoordinate2D::class.java, LocationCoordinate2DAdapter())
            .create()
        val log = Log(AutoflyLocationCoordinate2D(52.21, 20.95), null)

        val json = gson.toJson(log)
        /**
         * The adapter writes the short keys lat and lng, and the first constructor argument is the
         * latitude.
         */
        assertTrue(json.contains("\"lat\":52.21") && json.contains("\"lng\":20.95"))
        assertEquals(log, gson.fromJson(json, Log::class.java))
        /**
         * The long keys latitude and longitude are still read into the same coordinate.
         */
        assertEquals(
            AutoflyLocationCoordinate2D(1.5, 2.5),
            gson.fromJson("""{"start":{"latitude":1.5,"longitude":2.5}}""", Log::class.java).start
        )
    }

    @Test
    fun repeatingFlowTicksOncePerPeriodAfterTheFirstPeriod() = runBlocking {
        val started = System.nanoTime()
        // take(3) cancels the flow after three items, so 3 × 40 ms gives the 120 ms lower bound
        // only if the first tick also waits a full period.
        assertEquals(3, repeatingFlow(timeMs = 40).take(3).toList().size)
        assertTrue((System.nanoTime() - started) / 1_000_000 >= 120)
    }

    @Test
    fun mediaListsCountNestedMediaAndSkipOtherFiles() {
        val root = File(RuntimeEnvironment.getApplication().cacheDir, "sd").apply { mkdirs() }
        val session = File(root, "DCIM/100MEDIA").apply { mkdirs() }
        File(session, "DJI_0001.JPG").writeText("x")
        File(session, "DJI_0002.MP4").writeText("x")
        // The .SRT file sits beside the media but is expected to be absent from both lists.
        File(session, "DJI_0002.SRT").writeText("x")
        File(root, "empty").mkdirs()

        assertEquals(setOf("DJI_0001.JPG", "DJI_0002.MP4"), FileHelper.innerMediaFilesList(root).map { it.name }.toSet())
        // With true, the result also lists directories, the root "sd" and the empty folder among
        // them.
        assertEquals(
            setOf("sd", "DCIM", "100MEDIA", "empty", "DJI_0001.JPG", "DJI_0002.MP4"),
            FileHelper.innerMediaFilesList(root, true).map { it.name }.toSet()
        )
        // Only the root's direct child that holds media is returned, not the nested 100MEDIA
        // folder and not the empty folder.
        with(FileHelper) { assertEquals(listOf("DCIM"), root.foldersWithMedia().map { it.name }) }
    }

    @Test
    fun cachedDeviceIdPrefersTheStoredIdThenTheSelectedDevice() = runBlocking {
        // Koin is started here with only dataStoreModule and stopped in the finally block, even
        // when an assert fails.
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(dataStoreModule)
        }
        try {
            val store = KoinJavaComponent.get<DataStoreRepository>(DataStoreRepository::class.java)
            // The DataStore instance lives for the whole test JVM: start from no stored device.
            store.setString("selected_device", null)
            store.setString("selected_device_id", null)
            // With both keys cleared, no id is found and the result is null.
            assertNull(store.cachedDeviceId())
            store.setString("selected_device", """{"id":"device-7","name":"Mavic"}""")
            // The id is read from the JSON stored under selected_device.
            assertEquals("device-7", store.cachedDeviceId())
            store.setString("selected_device_id", "device-9")
            // Once selected_device_id is set, it wins over the id inside selected_device.
            assertEquals("device-9", store.cachedDeviceId())
        } finally {
            stopKoin()
        }
    }

    @Test
    fun taskGeofenceInclusionAndExclusionZones() {
        // GeoJSON positions are [longitude, latitude], while AutoflyLocationCoordinate2D takes
        // latitude first, so the inclusion zone spans latitude 52–53 and longitude 20–21.
        val geoJson = JsonParser.parseString(
            """{"type":"FeatureCollection","features":[
              {"type":"Feature","properties":{"geofence":"inclusion"},
               "geometry":{"type":"Polygon","coordinates":[[[20.0,52.0],[21.0,52.0],[21.0,53.0],[20.0,53.0],[20.0,52.0]]]}},
              {"type":"Feature","properties":{"geofence":"exclusion"},
               "geometry":{"type":"Polygon","coordinates":[[[20.4,52.4],[20.6,52.4],[20.6,52.6],[20.4,52.6],[20.4,52.4]]]}}
            ]}"""
        ).asJsonObject
        // The !! makes the test fail at once if parsing returns null.
        val zones = geoJson.parseGeoJsonModels()!!

        // Point (52.2, 20.2) lies inside the inclusion square and outside the exclusion square,
        // which spans latitude 52.4–52.6 and longitude 20.4–20.6.
        val free = AutoflyLocationCoordinate2D(52.2, 20.2)
        val excluded = AutoflyLocationCoordinate2D(52.5, 20.5)
        // Latitude 54.0 is past the inclusion zone's northern edge at 53.
        val outside = AutoflyLocationCoordinate2D(54.0, 20.5)
        assertTrue(zones.isInsideInclusion(free) && !zones.isInsideExclusion(free))
        assertTrue(zones.isInsideExclusion(excluded))
        assertFalse(zones.isInsideInclusion(outside))
    }

    @Test
    fun missionStoredForTheListKeepsItsFieldsAndRouteSummary() {
        val route = listOf(
            MissionPoint(altitude = 30f, latitude = 52.0, longitude = 20.0),
            MissionPoint(altitude = 30f, latitude = 52.001, longitude = 20.0),
        )
        val mission = Mission(
            id = "m-1", createdTimestamp = 1_000L, updatedTimestamp = 2_000L, missionName = "Bridge",
            route = route, heightMode = MissionHeightMode.ABOVE_GROUND_LEVEL, teamId = "team-1"
        )

        val entity = mission.asEntity()
        // The stored route start comes from the first point's latitude.
        assertEquals(52.0, entity.routeStartLat!!, 0.0)
        assertEquals(2, entity.routeCount)
        // The two points differ by 0.001° of latitude, about 111 m, so the summed distance is
        // above 100.
        assertTrue(entity.routeDistanceM!! > 100)

        val back = entity.asExternalModel()
        // The round trip keeps every field, except that missionType comes back as
        // missionTypeChecked.
        assertEquals(mission.copy(missionType = mission.missionTypeChecked), back)
    }
}
