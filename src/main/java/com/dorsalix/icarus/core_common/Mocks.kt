/*
 * Builds Mission fixtures, some fixed and some random. Both iterator missions start from
 * randomMission, which has a fixed id, name and EGM96 height mode and clock-based timestamps, and
 * then get a hand-written route. getMissionWithWaylines instead clears the route and fills three
 * wayline folders with random points from testRoute. Routes and folders are assigned after
 * construction, so Mission's route and waylineFolders must be mutable properties.
 */
package com.dorsalix.icarus.core_common

import com.dorsalix.icarus.core_models.rest.Action
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_models.rest.MissionFolderDTO
import com.dorsalix.icarus.core_models.rest.MissionHeightMode
import com.dorsalix.icarus.core_models.rest.MissionPoint

import kotlin.random.Random

object Mocks {

    /**
     * Builds three points that share one pitch. The last two are identical, so the route holds a
     * duplicate waypoint.
     */
    fun createIteratorsMission(): Mission {
        val mission = randomMission()

        val missionPoints = mutableListOf<MissionPoint>()
        val gimbalPitchStart = 45f
        missionPoints.add(
            MissionPoint(
                altitude = 55f,
                latitude = 52.210993,
                longitude = 20.953432,
                heading = 202.1f,
                speed = 15f,
                pitch = gimbalPitchStart,
            )
        )

        // Same latitude as the first point, 5 m lower, with a slightly larger longitude and
        // heading.
        missionPoints.add(
            MissionPoint(
                altitude = 50f,
                latitude = 52.210993,
                longitude = 20.953438,
                heading = 212.1f,
                speed = 15f,
                pitch = gimbalPitchStart,
            )
        )

        missionPoints.add(
            MissionPoint(
                altitude = 50f,
                latitude = 52.210993,
                longitude = 20.953438,
                heading = 212.1f,
                speed = 15f,
                pitch = gimbalPitchStart,
            )
        )

        // Replaces the route on the mission that randomMission created.
        mission.route = missionPoints
        return mission
    }

    /**
     * Copies the iterator mission with its wayline folders emptied, then replaces its route with
     * six points that carry actions.
     */
    fun createIteratorsMissionWithActions(): Mission {
        // copy keeps the route set by createIteratorsMission until it is overwritten below.
        val mission = createIteratorsMission()
            .copy(waylineFolders = listOf())

        // These Int values feed the action params. The names do not match every action they are
        // used with.
        val gimbalPitchStart = 45
        val gimbalPitchEnd = 10
        val gimbalYawStart = 90
        val gimbalYawEnd = 5

        val missionPoints = mutableListOf<MissionPoint>()
        // Its actions create a folder and then set gimbal pitch 45, gimbal yaw 90 and aircraft yaw
        // 45 in list order.
        missionPoints.add(
            MissionPoint(
                altitude = 20.0f,
                heading = 20.0f,
                latitude = 52.210786,
                longitude = 20.953402,
                speed = 15f,
                pitch = 4f,
                actions = mutableListOf(
                    MissionActionWithParam(action = Action.CREATE_FOLDER, param = "testFolderName06"),
                    MissionActionWithParam(action = Action.GIMBAL_PITCH, param = gimbalPitchStart),
                    MissionActionWithParam(action = Action.GIMBAL_YAW, param = gimbalYawStart),
                    MissionActionWithParam(action = Action.AIRCRAFT_YAW, param = gimbalPitchStart),
                )
            )
        )

         // Zooms to 10 and hovers with the Int param 5, then starts recording. The next point, at
         // the same latitude and longitude, stops recording.
         missionPoints.add(
            MissionPoint(
                altitude = 21.0f,
                latitude = 52.210993,
                longitude = 20.953432,
                heading = 21f,
                speed = 15f,
                pitch = 45f,
                actions = mutableListOf(
                    MissionActionWithParam(action = Action.CAMERA_ZOOM, param = gimbalPitchEnd),
                    MissionActionWithParam(action = Action.HOVER, param = gimbalYawEnd),
                    MissionActionWithParam(action = Action.START_RECORD),
                )
            )
        )

        // STOP_RECORD is first, so recording ends before the zoom and the hover.
        missionPoints.add(
            MissionPoint(
                altitude = 22.0f,
                latitude = 52.210993,
                longitude = 20.953432,
                heading = 22f,
                speed = 15f,
                pitch = 45f,
                actions = mutableListOf(
                    MissionActionWithParam(action = Action.STOP_RECORD),
                    MissionActionWithParam(action = Action.CAMERA_ZOOM, param = gimbalPitchEnd),
                    MissionActionWithParam(action = Action.HOVER, param = gimbalYawEnd),
                )
            )
        )

        // Starts interval shooting with param 7. STOP_INTERVAL_SHOT comes two points later, so the
        // shots span the hovers of 10 and 20.
        missionPoints.add(
            MissionPoint(
                altitude = 23.0f,
                latitude = 52.210993,
                longitude = 20.953442,
                heading = 23f,
                speed = 15f,
                pitch = 45f,
                actions = mutableListOf(
                    MissionActionWithParam(action = Action.START_TIME_INTERVAL_SHOT, param = 7),
                    MissionActionWithParam(action = Action.HOVER, param = 10f),
                )
            )
        )

        // Uses the same coordinates as the last point and differs only in its actions.
        missionPoints.add(
            MissionPoint(
                altitude = 23.0f,
                latitude = 52.210993,
                longitude = 20.953432,
                heading = 23f,
                speed = 15f,
                pitch = 45f,
                actions = mutableListOf(
                    MissionActionWithParam(action = Action.AIRCRAFT_YAW, param = gimbalPitchStart),
                    MissionActionWithParam(action = Action.HOVER, param = 20f),
                )
            )
        )

        // Stops interval shooting and then hovers with a Float param of 30, unlike the Int hover
        // params earlier.
        missionPoints.add(
            MissionPoint(
                altitude = 23.0f,
                latitude = 52.210993,
                longitude = 20.953432,
                heading = 23f,
                speed = 15f,
                pitch = 45f,
                actions = mutableListOf(
                    MissionActionWithParam(action = Action.STOP_INTERVAL_SHOT),
                    MissionActionWithParam(action = Action.HOVER, param = 30f),
                )
            )
        )

        // Sets the list of six action points as the route on the copied mission.
        mission.route = missionPoints
        return mission
    }

    /**
     * Both timestamps read the clock separately, so they can differ by a millisecond.
     */
    private fun randomMission(): Mission = Mission(
        id = "someId",
        createdTimestamp = System.currentTimeMillis(),
        updatedTimestamp = System.currentTimeMillis(),
        missionName = "Random mission",
        heightMode = MissionHeightMode.EGM96
    )

    /**
     * Seeded with the current millisecond, so calls made in the same millisecond give the same
     * point. Upper bounds are exclusive: altitude 0..29, latitude 40..59, longitude 15..29,
     * speed 1..9, pitch -90..14.
     */
    private fun randomMissionPoint(): MissionPoint = Random(System.currentTimeMillis()).let {
        MissionPoint(
            altitude = it.nextInt(0, 30).toFloat(),
            latitude = it.nextInt(40, 60).toDouble(),
            longitude = it.nextInt(15, 30).toDouble(),
            speed = it.nextInt(1, 10).toDouble(),
            pitch = it.nextInt(-90, 15).toFloat()
        )
    }

    /**
     * Builds size random points, or an empty list for zero or a negative size. Points made in the
     * same millisecond come out identical.
     */
    fun testRoute(size: Int): List<MissionPoint> {
        val route = mutableListOf<MissionPoint>()
        repeat(size) {
            route += randomMissionPoint()
        }
        return route
    }

    /**
     * Returns the three-point iterator mission, whose waylineFolders keep the Mission default.
     */
    fun getMissionWithoutWaylines(): Mission {
        return createIteratorsMission()
    }

    /**
     * Clears the route so that the points exist only in the folders, 10 + 2 + 5 = 17 in total.
     */
    fun getMissionWithWaylines(): Mission {
        val mission = randomMission()
        mission.route = null

        // The folders are built in sequence, so all three may be filled with one repeated point
        // each.
        val waylineFolderDTO1 = MissionFolderDTO(route = testRoute(10))
        val waylineFolderDTO2 = MissionFolderDTO(route = testRoute(2))
        val waylineFolderDTO3 = MissionFolderDTO(route = testRoute(5))

        mission.waylineFolders = listOf(
            waylineFolderDTO1,
            waylineFolderDTO2,
            waylineFolderDTO3
        )
        return mission
    }
}
