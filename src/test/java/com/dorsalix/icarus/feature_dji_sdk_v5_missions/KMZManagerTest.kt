/*
 * Writes a two-waypoint mission as KML text, a template file and a waylines file sharing one
 * mission config, zips it into a .kmz, unzips it through ZipManager and parses it with
 * KMZManager.getMissionFromKMZ. Other tests export a parsed mission with convertMissionToKMZ and
 * reimport it to see settings survive, write and read a mapping polygon with Android's XML
 * serializer and pull parser, and confirm that a missing waylines file, truncated XML or missing
 * drone info gives null. The expected values in the assertions come straight from the literals
 * below.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions

import android.app.Application
import android.net.Uri
import android.util.Xml
import org.robolectric.RuntimeEnvironment
import com.dorsalix.icarus.core_common.ZipManager
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.mission.AutoflyMission
import com.dorsalix.icarus.core_models.local.mission.ExitOnRCLost
import com.dorsalix.icarus.core_models.rest.Action
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.MappingPolygonPlacemark
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toMappingPolygonPlacemarkXML
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toPolygonPlacemark
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.StringReader
import java.io.StringWriter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class KMZManagerTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Shared header that opens kml and Document with the default and wpml namespaces; both files
     * start with it and close it with </Document></kml>.
     */
    private val kml = """<?xml version="1.0" encoding="UTF-8"?>
<kml xmlns="http://www.opengis.net/kml/2.2" xmlns:wpml="http://www.dji.com/wpmz/1.0.3"><Document>"""

    /**
     * Included in both files; the parsed mission reads droneEnumValue 77 and payloadEnumValue 67
     * from here, and the RC-lost test removes the exitOnRCLost element from it.
     */
    private val missionConfig = """<wpml:missionConfig>
  <wpml:flyToWaylineMode>safely</wpml:flyToWaylineMode><wpml:finishAction>goHome</wpml:finishAction>
  <wpml:exitOnRCLost>executeLostAction</wpml:exitOnRCLost><wpml:executeRCLostAction>goBack</wpml:executeRCLostAction>
  <wpml:globalTransitionalSpeed>8</wpml:globalTransitionalSpeed>
  <wpml:droneInfo><wpml:droneEnumValue>77</wpml:droneEnumValue><wpml:droneSubEnumValue>1</wpml:droneSubEnumValue></wpml:droneInfo>
  <wpml:payloadInfo><wpml:payloadEnumValue>67</wpml:payloadEnumValue><wpml:payloadSubEnumValue>0</wpml:payloadSubEnumValue><wpml:payloadPositionIndex>0</wpml:payloadPositionIndex></wpml:payloadInfo>
</wpml:missionConfig>"""

    /**
     * Coordinates are written longitude first, as KML orders them, so (11.5, 48.1) parses to
     * latitude 48.1 and longitude 11.5; ellipsoidHeight 60 becomes altitudeWGS and
     * gimbalPitchAngle -45 becomes pitch.
     */
    private fun templatePlacemark(i: Int, lng: Double, lat: Double) = """<Placemark><Point><coordinates>$lng,$lat</coordinates></Point>
  <wpml:index>$i</wpml:index><wpml:ellipsoidHeight>60</wpml:ellipsoidHeight><wpml:height>50</wpml:height>
  <wpml:waypointSpeed>5</wpml:waypointSpeed><wpml:gimbalPitchAngle>-45</wpml:gimbalPitchAngle></Placemark>"""

    /**
     * author becomes username and createTime becomes createdTimestamp; the two placemarks carry
     * indexes 0 and 1.
     */
    internal val template = """$kml<wpml:author>pilot</wpml:author><wpml:createTime>1700000000000</wpml:createTime>
<wpml:updateTime>1700000000500</wpml:updateTime>$missionConfig
<Folder><wpml:templateType>waypoint</wpml:templateType><wpml:templateId>0</wpml:templateId>
  <wpml:autoFlightSpeed>5</wpml:autoFlightSpeed><wpml:globalHeight>50</wpml:globalHeight>
  ${templatePlacemark(0, 11.5, 48.1)}${templatePlacemark(1, 11.6, 48.2)}
</Folder></Document></kml>"""

    /**
     * The heading angle 90 is where the asserted heading comes from; actions defaults to empty, so
     * waypoint 0 gets no action group.
     */
    private fun waylinePlacemark(i: Int, lng: Double, lat: Double, actions: String = "") = """<Placemark><Point><coordinates>$lng,$lat</coordinates></Point>
  <wpml:index>$i</wpml:index><wpml:executeHeight>50</wpml:executeHeight><wpml:waypointSpeed>5</wpml:waypointSpeed>
  <wpml:waypointHeadingParam><wpml:waypointHeadingMode>smoothTransition</wpml:waypointHeadingMode><wpml:waypointHeadingAngle>90</wpml:waypointHeadingAngle></wpml:waypointHeadingParam>
  $actions</Placemark>"""

    /**
     * Start and end index are both 1, so the group belongs only to waypoint 1 and holds a single
     * takePhoto action.
     */
    private val photoGroup = """<wpml:actionGroup><wpml:actionGroupId>0</wpml:actionGroupId>
  <wpml:actionGroupStartIndex>1</wpml:actionGroupStartIndex><wpml:actionGroupEndIndex>1</wpml:actionGroupEndIndex>
  <wpml:actionGroupMode>sequence</wpml:actionGroupMode>
  <wpml:actionTrigger><wpml:actionTriggerType>reachPoint</wpml:actionTriggerType></wpml:actionTrigger>
  <wpml:action><wpml:actionId>0</wpml:actionId><wpml:actionActuatorFunc>takePhoto</wpml:actionActuatorFunc>
    <wpml:actionActuatorFuncParam><wpml:payloadPositionIndex>0</wpml:payloadPositionIndex></wpml:actionActuatorFuncParam></wpml:action>
</wpml:actionGroup>"""

    /**
     * Only the second placemark carries photoGroup, matching its start and end index of 1.
     */
    internal val waylines = """$kml$missionConfig
<Folder><wpml:templateId>0</wpml:templateId><wpml:executeHeightMode>relativeToStartPoint</wpml:executeHeightMode>
  <wpml:waylineId>0</wpml:waylineId><wpml:autoFlightSpeed>5</wpml:autoFlightSpeed>
  ${waylinePlacemark(0, 11.5, 48.1)}${waylinePlacemark(1, 11.6, 48.2, photoGroup)}
</Folder></Document></kml>"""

    /** Zips the entries into a .kmz as a picker would hand it over, and unzips it the way the flight screen does. */
    internal fun importKmz(name: String, entries: Map<String, String>): String {
        // Named after the import, so the separate names used in the refusal test keep their
        // archives apart; a repeated name overwrites the earlier file.
        val kmz = File(app.cacheDir, "$name.kmz")
        // use closes the stream, which writes the zip's central directory; without the close,
        // ZipManager would read an incomplete archive.
        ZipOutputStream(kmz.outputStream()).use { zip ->
            entries.forEach { (path, text) ->
                zip.putNextEntry(ZipEntry(path))
                // toByteArray with no argument encodes as UTF-8, matching the encoding declared in
                // the header.
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
        // unzip returns the folder path as a nullable String; the !! turns a failed unzip into a
        // NullPointerException here rather than a vague null mission later.
        return ZipManager.unzip(app, Uri.fromFile(kmz), app.cacheDir.absolutePath, name)!!
    }

    @Test
    fun kmzIsParsedIntoMissionWithWaypointsAndActions() {
        val folder = importKmz("route", mapOf("wpmz/template.kml" to template, "wpmz/waylines.wpml" to waylines))

        // The second argument comes back as folderNameParam, checked at the end of this test.
        val mission = KMZManager(app).getMissionFromKMZ(folder, "route.kmz")

        assertNotNull(mission)
        // The !! as a statement lets Kotlin smart-cast mission to non-null for the lines below.
        mission!!
        assertEquals("pilot", mission.username)
        assertEquals(77, mission.droneEnumValue)
        assertEquals(67, mission.payloadEnumValue)
        assertEquals(1700000000000L, mission.mission.createdTimestamp)
        val route = mission.mission.missionRoute!!
        assertEquals(2, route.size)
        // A 1e-9 tolerance absorbs the rounding from parsing the decimal text into a Double.
        assertEquals(48.1, route[0].latitude, 1e-9)
        assertEquals(11.5, route[0].longitude, 1e-9)
        assertEquals(48.2, route[1].latitude, 1e-9)
        // Template heights: ellipsoid 60 (WGS), height 50 (EGM); the wayline's execute height 50.
        assertEquals(60f, route[0].altitudeWGS)
        assertEquals(-45f, route[0].pitch)
        // Heading comes from the waylines file while pitch came from the template, so both files
        // are merged per waypoint index.
        assertEquals(90f, route[0].heading.toFloat())
        // Waypoint 0 gets an empty list rather than null, since the !! passes.
        assertEquals(0, route[0].actionGroups!!.size)
        val actions = route[1].actionGroups!!.single().actions!!
        assertEquals(listOf(Action.TAKE_PHOTO), actions.map { it.action })
        assertEquals("route.kmz", mission.folderNameParam)
    }

    /**
     * The same input as the first test, parsed without a folder name argument.
     */
    private fun importedRoute() =
        KMZManager(app).getMissionFromKMZ(importKmz("route", mapOf("wpmz/template.kml" to template, "wpmz/waylines.wpml" to waylines)))!!

    /** Writes the mission to a .kmz as the waypoint manager does before pushing it to the drone, and imports that file back. */
    private fun exportAndImport(mission: AutoflyMission): AutoflyMission {
        // Each !! turns a failed export, unzip or parse into a NullPointerException; the export is
        // unzipped into its own exported folder so it cannot mix with the imported route.
        val kmz = KMZManager(app).convertMissionToKMZ(mission)!!
        return KMZManager(app).getMissionFromKMZ(ZipManager.unzip(app, Uri.fromFile(File(kmz.kmzPath)), app.cacheDir.absolutePath, "exported")!!)!!
    }

    @Test
    fun aMissionWithoutItsOwnConfigIsWrittenWithThePilotsTransitionalSpeed() {
        val imported = importedRoute()
        // The mission's own config is removed while the outer config's transitional speed is set
        // to 3, unlike the file's 8, so the result shows which config the writer used.
        val mission = imported.copy(mission = imported.mission.copy(missionConfig = null), missionConfig = imported.missionConfig.copy(transitionalSpeed = 3f))

        val back = exportAndImport(mission)

        // 3 rather than 8 shows the writer fell back to the outer config and did not keep the
        // imported speed.
        assertEquals(3f, back.missionConfig.transitionalSpeed)
        // After reimport the mission has its own config again (the !! passes), with no take-off
        // reference height, since none was ever given.
        assertNull(back.mission.missionConfig!!.takeOffRefPointAGLHeight)
    }

    @Test
    fun aWaypointOffTheGlobalTurnSettingStaysOffAfterAKmzRoundTrip() {
        val imported = importedRoute()
        // Every waypoint of every wayline folder is set to false before export.
        val folders = imported.mission.waylineFolders!!.map { f -> f.copy(route = f.route!!.map { it.copy(useGlobalTurnParam = false) }) }

        val back = exportAndImport(imported.copy(mission = imported.mission.copy(waylineFolders = folders)))

        // Two waypoints, so two falses; any waypoint read back as true fails.
        assertEquals(listOf(false, false), back.mission.missionRoute!!.map { it.useGlobalTurnParam })
    }

    @Test
    fun aMissionWithoutTheRcLostExitRunsTheLostAction() {
        // The lazy .*? stops at the first closing tag, and without DOTALL it cannot span lines;
        // the element sits on one line, so exactly that element is removed from both files.
        val noExit = Regex("<wpml:exitOnRCLost>.*?</wpml:exitOnRCLost>")
        val folder = importKmz("noexit", mapOf(
            "wpmz/template.kml" to template.replace(noExit, ""), "wpmz/waylines.wpml" to waylines.replace(noExit, "")))

        val mission = KMZManager(app).getMissionFromKMZ(folder, "noexit.kmz")!!

        // A file without the element must parse to EXECUTE_LOST_ACTION.
        assertEquals(ExitOnRCLost.EXECUTE_LOST_ACTION, mission.missionConfig.exitOnRCLost)
    }

    @Test
    fun aMappingPolygonIsWrittenSoThatItsCornersReadBack() {
        val corners = listOf(
            AutoflyLocationCoordinate3D(48.1, 11.5, 50f),
            AutoflyLocationCoordinate3D(48.2, 11.6, 50f),
            AutoflyLocationCoordinate3D(48.2, 11.5, 50f),
        )
        val xml = StringWriter()
        // The serializer writes into the StringWriter; flush pushes out any buffered output before
        // toString is read.
        Xml.newSerializer().apply {
            setOutput(xml)
            MappingPolygonPlacemark(coordinates = corners).toMappingPolygonPlacemarkXML(this)
            flush()
        }
        val parser = Xml.newPullParser().apply {
            // With namespace processing off, element names are seen with their prefix as literal
            // text.
            setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            setInput(StringReader(xml.toString()))
            // nextTag moves to the first start tag, where toPolygonPlacemark begins reading.
            nextTag()
        }

        // List equality checks the count, order and every value of each corner, altitude included.
        assertEquals(corners, parser.toPolygonPlacemark()?.coordinates)
    }

    @Test
    fun malformedOrIncompleteKmzIsRefused() {
        // Each case must return null rather than throw; cutting waylines at half its length drops
        // its closing tags.
        val manager = KMZManager(app)
        // waylines.wpml missing: a template alone does not make a mission.
        assertNull(manager.getMissionFromKMZ(importKmz("nowayline", mapOf("wpmz/template.kml" to template))))
        // Broken XML in the wayline file.
        assertNull(manager.getMissionFromKMZ(importKmz("broken", mapOf(
            "wpmz/template.kml" to template, "wpmz/waylines.wpml" to waylines.substring(0, waylines.length / 2)))))
        // A template without drone info has no mission config and is refused.
        assertNull(manager.getMissionFromKMZ(importKmz("nodrone", mapOf(
            "wpmz/template.kml" to template.replace(Regex("<wpml:droneInfo>.*?</wpml:droneInfo>"), ""),
            "wpmz/waylines.wpml" to waylines))))
    }
}
