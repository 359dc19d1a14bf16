package com.dorsalix.icarus.core_common

import com.dorsalix.icarus.core_models.rest.Action
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_models.rest.MissionFolderDTO
import com.dorsalix.icarus.core_models.rest.MissionHeightMode
import com.dorsalix.icarus.core_models.rest.MissionPoint

import kotlin.random.Random

/**
 * Fixed sample missions and random routes for tests.
 */
object Mocks {

    /**
     * Builds a three-point route. The second and third points are identical, so the route has one
     * leg with no length.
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
                velocity = 15f,
                gimbalPitch = gimbalPitchStart,
                gimbalYaw = 170.7f
            )
        )

        missionPoints.add(
            MissionPoint(
                altitude = 50f,
                latitude = 52.210993,
                longitude = 20.953438,
                heading = 212.1f,
                velocity = 15f,
                gimbalPitch = gimbalPitchStart,
                gimbalYaw = 180.7f,
            )
        )

        missionPoints.add(
            MissionPoint(
                altitude = 50f,
                latitude = 52.210993,
                longitude = 20.953438,
                heading = 212.1f,
                velocity = 15f,
                gimbalPitch = gimbalPitchStart,
                gimbalYaw = 180.7f,
            )
        )

        mission.route = missionPoints
        return mission
    }

    /**
     * Drops the wayline folders and replaces the route with six points whose actions cover
     * folders, gimbal, yaw, zoom, hover, recording and interval shots.
     */
    fun createIteratorsMissionWithActions(): Mission {
        val mission = createIteratorsMission()
            .copy(waylineFolders = listOf())

        val gimbalPitchStart = 45
        val gimbalPitchEnd = 10
        val gimbalYawStart = 90
        val gimbalYawEnd = 5

        val missionPoints = mutableListOf<MissionPoint>()
        missionPoints.add(
            MissionPoint(
                altitude = 20.0f,
                heading = 20.0f,
                gimbalYaw = 30f,
                latitude = 52.210786,
                longitude = 20.953402,
                velocity = 15f,
                gimbalPitch = 4,
                actions = listOf(
                    MissionActionWithParam(action = Action.CREATE_FOLDER, value = "testFolderName06"),
                    MissionActionWithParam(action = Action.GIMBAL_PITCH, value = gimbalPitchStart),
                    MissionActionWithParam(action = Action.GIMBAL_YAW, value = gimbalYawStart),
                    MissionActionWithParam(action = Action.AIRCRAFT_YAW, value = gimbalPitchStart),
                )
            )
        )

         // Recording starts here and stops at the next point.
         missionPoints.add(
            MissionPoint(
                altitude = 21.0f,
                latitude = 52.210993,
                longitude = 20.953432,
                heading = 21f,
                gimbalYaw = 31f,
                velocity = 15f,
                gimbalPitch = 45f,
                actions = listOf(
                    MissionActionWithParam(action = Action.CAMERA_ZOOM, value = gimbalPitchEnd),
                    MissionActionWithParam(action = Action.HOVER, value = gimbalYawEnd),
                    MissionActionWithParam(action = Action.START_RECORD),
                )
            )
        )

        missionPoints.add(
            MissionPoint(
                altitude = 22.0f,
                latitude = 52.210993,
                longitude = 20.953432,
                heading = 22f,
                gimbalYaw = 32f,
                velocity = 15f,
                gimbalPitch = 45f,
                actions = listOf(
                    MissionActionWithParam(action = Action.STOP_RECORD),
                    MissionActionWithParam(action = Action.CAMERA_ZOOM, value = gimbalPitchEnd),
                    MissionActionWithParam(action = Action.HOVER, value = gimbalYawEnd),
                )
            )
        )

        // Interval shooting starts here and stops two points later. Across these three points the
        // hover time grows from 10 to 20 to 30.
        missionPoints.add(
            MissionPoint(
                altitude = 23.0f,
                latitude = 52.210993,
                longitude = 20.953442,
                heading = 23f,
                gimbalYaw = 33f,
                velocity = 15f,
                gimbalPitch = 45f,
                actions = listOf(MissionActionWithParam(action = Action.START_TIME_INTERVAL_SHOT, value = 7)),
                hoverTime = 10f
            )
        )

        missionPoints.add(
            MissionPoint(
                altitude = 23.0f,
                latitude = 52.210993,
                longitude = 20.953432,
                heading = 23f,
                gimbalYaw = 33f,
                velocity = 15f,
                gimbalPitch = 45f,
                actions = listOf(MissionActionWithParam(action = Action.AIRCRAFT_YAW, value = gimbalPitchStart)),
                hoverTime = 20f
            )
        )

        missionPoints.add(
            MissionPoint(
                altitude = 23.0f,
                latitude = 52.210993,
                longitude = 20.953432,
                heading = 23f,
                gimbalYaw = 33f,
                velocity = 15f,
                gimbalPitch = 45f,
                actions = listOf(MissionActionWithParam(action = Action.STOP_INTERVAL_SHOT)),
                hoverTime = 30f
            )
        )

        mission.route = missionPoints
        return mission
    }

    /**
     * The id and name are fixed, so only the timestamps differ between calls.
     */
    private fun randomMission(): Mission = Mission(
        id = "someId",
        creationTime = System.currentTimeMillis(),
        updateTime = System.currentTimeMillis(),
        name = "Random mission",
        designedBy = "Autofly",
        heightMode = MissionHeightMode.EGM96
    )

    /**
     * Seeded with the current millisecond, so calls made in the same millisecond give the same
     * point. Upper bounds are exclusive: altitude 0..29, latitude 40..59, longitude 15..29,
     * velocity 1..9, gimbal pitch -90..14.
     */
    private fun randomMissionPoint(): MissionPoint = Random(System.currentTimeMillis()).let {
        MissionPoint(
            altitude = it.nextInt(0, 30),
            latitude = it.nextInt(40, 60),
            longitude = it.nextInt(15, 30),
            velocity = it.nextInt(1, 10).toDouble(),
            gimbalPitch = it.nextInt(-90, 15).toDouble()
        )
    }

    /**
     * A size of zero gives an empty list. Points made within one millisecond may repeat.
     */
    fun testRoute(size: Int): List<MissionPoint> {
        val route = mutableListOf<MissionPoint>()
        repeat(size) {
            route += randomMissionPoint()
        }
        return route
    }

    /**
     * The waypoints are in the route field, not in wayline folders.
     */
    fun getMissionWithoutWaylines(): Mission {
        return createIteratorsMission()
    }

    /**
     * The route is null, so the waypoints exist only in three folders of 10, 2 and 5 random
     * points.
     */
    fun getMissionWithWaylines(): Mission {
        val mission = randomMission()
        mission.route = null

        val waylineFolderDTO1 = MissionFolderDTO(waypoints = testRoute(10))
        val waylineFolderDTO2 = MissionFolderDTO(waypoints = testRoute(2))
        val waylineFolderDTO3 = MissionFolderDTO(waypoints = testRoute(5))

        mission.waylineFolders = listOf(
            waylineFolderDTO1,
            waylineFolderDTO2,
            waylineFolderDTO3
        )
        return mission
    }
}
