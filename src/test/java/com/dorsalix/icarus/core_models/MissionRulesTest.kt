/*
 * Checks derived properties of Mission values built by the mission helper. These cover which route
 * is used, how the height mode and mission type are normalised, and where the media folder name
 * comes from. They also cover whether copies share state with the original, and how action params
 * are parsed by position or as JSON. The helper fixes id and timestamps, and every field it does
 * not take from a caller is left null.
 */
package com.dorsalix.icarus.core_models

import com.dorsalix.icarus.core_common.extensions.formattedStringId
import com.dorsalix.icarus.core_models.local.BaseMissionHeadingMode
import com.dorsalix.icarus.core_models.local.WaypointTurnMode
import com.dorsalix.icarus.core_models.rest.Action
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_models.rest.MissionFolderDTO
import com.dorsalix.icarus.core_models.rest.MissionHeightMode
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.copyMission
import com.dorsalix.icarus.core_models.rest.isSame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Rules the waypoint flight rests on: which route, height mode and type a mission has, where its
 * media goes, and how action params are read.
 */
class MissionRulesTest {
    private fun mission(
        name: String? = "Site A-1",
        route: List<MissionPoint>? = null,
        folders: List<MissionFolderDTO>? = null,
        heightMode: MissionHeightMode? = null,
        smartInspect: Boolean? = null,
        type: MissionTypeDTO? = null,
    ) = Mission(
        id = "m1", createdTimestamp = 1, updatedTimestamp = 2, missionName = name, route = route,
        waylineFolders = folders, heightMode = heightMode, isSmartInspect = smartInspect, missionType = type
    )

    @Test
    fun newFormatRouteComesFromTheFoldersInOrder() {
        val a = MissionPoint(latitude = 1.0)
        val b = MissionPoint(latitude = 2.0)
        val c = MissionPoint(latitude = 3.0)
        // With non-empty folders, missionRoute joins the folders' routes in order (a then b) and
        // ignores the top-level route c. With an empty folder list, the top-level route is used.
        val m = mission(route = listOf(c), folders = listOf(MissionFolderDTO(route = listOf(a)), MissionFolderDTO(route = listOf(b))))
        assertEquals(listOf(a, b), m.missionRoute)
        assertEquals(listOf(c), mission(route = listOf(c), folders = emptyList()).missionRoute)
    }

    @Test
    fun heightModeAndTypeAreNormalised() {
        // fixedHeightMode reports a WGS84 mission as EGM96.
        assertEquals(MissionHeightMode.EGM96, mission(heightMode = MissionHeightMode.WGS84).fixedHeightMode)
        assertTrue(mission(heightMode = MissionHeightMode.ABOVE_GROUND_LEVEL).isAGL)
        // A mission with no height mode counts as relative to its start point.
        assertTrue(mission().isModeRelativeToStartPoint())
        // isSmartInspect true overrides a WAYPOINT type; when neither is set, the type falls back
        // to WAYPOINT.
        assertEquals(MissionTypeDTO.SMART_INSPECT, mission(smartInspect = true, type = MissionTypeDTO.WAYPOINT).missionTypeChecked)
        assertEquals(MissionTypeDTO.WAYPOINT, mission().missionTypeChecked)
    }

    @Test
    fun eachHeadingModeHasALabelOfItsOwn() {
        val labels = BaseMissionHeadingMode.entries.map { it.formattedStringId() }
        // If two heading modes shared a string id, the set would be smaller than the number of
        // entries.
        assertEquals(BaseMissionHeadingMode.entries.size, labels.toSet().size)
    }

    @Test
    fun folderNameComesFromCreateFolderActionElseFromTheName() {
        // The folder name is the CREATE_FOLDER param up to its first ';': "inspection_7;0" gives
        // "inspection_7".
        val point = MissionPoint(actions = mutableListOf(MissionActionWithParam(Action.CREATE_FOLDER, "inspection_7;0")))
        assertEquals("inspection_7", mission(route = listOf(point)).missionFolderName)
        // Without that action, the name is derived from the mission name: "Site A-1" loses its
        // space and hyphen and becomes "SiteA1".
        assertEquals("SiteA1", mission(route = listOf(MissionPoint())).missionFolderName)
    }

    @Test
    fun copyIsSameAndKeepsTurnModeButEditsDoNotLeak() {
        // turnMode is set after construction, through apply, and the copy is still expected to
        // carry it.
        val point = MissionPoint(latitude = 1.0, actions = mutableListOf(MissionActionWithParam(Action.TAKE_PHOTO, "0")))
            .apply { turnMode = WaypointTurnMode.COUNTER_CLOCKWISE }
        val original = mission(route = listOf(point))
        val copy = original.copyMission()
        assertTrue(copy.isSame(original))
        assertEquals(WaypointTurnMode.COUNTER_CLOCKWISE, copy.route!![0].turnMode)
        // The original stays at latitude 1.0, so the copy's points are not shared with it. The
        // changed copy is then no longer isSame.
        copy.route!![0].latitude = 5.0
        assertEquals(1.0, original.route!![0].latitude, 0.0)
        assertFalse(copy.isSame(original))
    }

    @Test
    fun editsToACopysFolderRouteDoNotLeak() {
        val original = mission(folders = listOf(MissionFolderDTO(route = listOf(MissionPoint(latitude = 1.0)))))
        val copy = original.copyMission()
        // The same isolation holds for points nested in wayline folders.
        copy.waylineFolders!![0].route!![0].latitude = 5.0
        assertEquals(1.0, original.waylineFolders!![0].route!![0].latitude, 0.0)
    }

    @Test
    fun actionParamsAreReadByPosition() {
        // "1;shot;0;" splits on ';' into payload index 1, suffix "shot" and "0", read as false for
        // the global-lens flag. The empty last field leaves the lens list null.
        val photo = MissionActionWithParam(Action.TAKE_PHOTO, "1;shot;0;").takePhotoParam!!
        assertEquals(1, photo.payloadPositionIndex)
        assertEquals("shot", photo.fileSuffix)
        assertEquals(false, photo.useGlobalPayloadLensIndex)
        assertNull(photo.payloadLensIndex)

        // From "absolute;1;-30;...": the second field gives payloadPositionIndex 1 and the third
        // gives pitch -30. The eighth and ninth give rotateTime 2 and headingYawBase "north". roll
        // is null even though its neighbouring fields hold zeros.
        val rotate = MissionActionWithParam(Action.GIMBAL_ROTATE, "absolute;1;-30;0;0;0;0;2;north;1").gimbalRotateParsedParam!!
        assertEquals(-30f, rotate.pitch)
        assertNull(rotate.roll)
        assertEquals(2, rotate.rotateTime)
        assertEquals("north", rotate.headingYawBase)
        assertEquals(1, rotate.payloadPositionIndex)

        // A single number is read as aircraft yaw: 270 comes back as -90, that is 270 - 360.
        assertEquals(-90, MissionActionWithParam(Action.GIMBAL_ROTATE, "270").aircraftYawParam!!.yaw)
    }

    @Test
    fun photoLensesComeFromJsonOrFromKeywords() {
        // The JSON form lists the lenses directly; in the semicolon form the suffix "thermal" maps
        // to the lens "ir".
        val fromJson = MissionActionWithParam(Action.TAKE_PHOTO, """{"lenses":["wide","ir"]}""").takePhotoParam!!
        assertEquals(listOf("wide", "ir"), fromJson.payloadLensIndex)
        val fromKeywords = MissionActionWithParam(Action.TAKE_PHOTO, "0;thermal;0;").takePhotoParam!!
        assertEquals(listOf("ir"), fromKeywords.payloadLensIndex)
    }
}
