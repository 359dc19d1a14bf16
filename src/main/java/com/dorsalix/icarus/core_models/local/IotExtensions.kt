/*
 * Parses parameters out of the command strings defined in IotCommand. The is*Command predicates
 * are null-safe prefix tests. The other functions split on single spaces, read a token by position
 * and convert it, turning any failure into null; lensParam gives 0 instead. Apart from
 * moveJoystickParams they do not check the command word, so the prefix must be matched first.
 */
package com.dorsalix.icarus.core_models.local

import com.dorsalix.icarus.core_models.local.mission.BaseMissionFinishAction

fun String?.isLoadMissionCommand() = this?.startsWith(IotCommand.MISSION_LOAD) == true
fun String?.isSetLensCommand() = this?.startsWith(IotCommand.SET_LENS) == true
/**
 * "lens 2" gives 2, while "lens wide" or a bare "lens" throws and gives 0.
 */
fun String.lensParam() = try {
    this.split(" ".toRegex()).toTypedArray()[1].toInt()
} catch (t: Exception) {
    0
}

fun String?.isMoveCommand() = this?.startsWith(IotCommand.MOVE_ACTIONS) == true

// Third token holds single-digit action indexes, e.g. "[1,2,3]"
fun String.moveActions(): List<Int>? = try {
    // Every character left after stripping brackets and commas must be a digit: "move actions
    // [3,1,3]" yields [3, 1] after distinct, "[10]" yields [1, 0], and a minus sign makes the
    // result null.
    this.split(" ")[2]
        .replace("[", "")
        .replace("]", "")
        .replace(",", "")
        .toList().map {
            it.toString().toInt()
        }
        .distinct()
} catch (e: Exception) {
    null
}

fun String.aircraftMoveActions(): List<ParallelMovements>? {
    try {
        return moveActions()
            ?.filter { it < ParallelMovements.GIMBAL_MOVE_UP.ordinal }
            ?.map { ParallelMovements.entries[it] }
    } catch (e: Exception) {
        println("Error parsing aircraftMoveActions $this : ${e.message}")
    }
    return null
}

fun String.gimbalMoveActions(): List<ParallelMovements>? {
    try {
        // Only indexes from GIMBAL_MOVE_UP to GIMBAL_MOVE_RIGHT are kept, so those entries must
        // stay consecutive in ParallelMovements.
        return moveActions()
            ?.filter { it >= ParallelMovements.GIMBAL_MOVE_UP.ordinal && it <= ParallelMovements.GIMBAL_MOVE_RIGHT.ordinal }
            ?.map { ParallelMovements.entries[it] }
    } catch (e: Exception) {
        println("Error parsing aircraftMoveActions $this : ${e.message}")
    }
    return null
}

fun String.resolutionFromIOT(): Resolution? = try {
    this.split(" ".toRegex()).toTypedArray()[1].toInt().toResolution()
} catch (t: Exception) {
    null
}

fun String.fpsFromIOT(): FrameRate? = try {
    this.split(" ".toRegex()).toTypedArray()[1].toInt().toFPS()
} catch (t: Exception) {
    null
}

fun String.streamTypeFromIOT(): StreamType? = try {
    when (this.split(" ").last().lowercase()) {
        "cdn" -> StreamType.RTC_STREAM
        "whip" -> StreamType.RTC_STREAM_WHIP
        else -> null
    }
} catch (e: Exception) {
    null
}

fun String.exposureOrFocusPointFromIot(): ScreenCoordinate? = try {
    // The coordinates follow a three-word prefix: "set focus at 0.5 0.25" gives (0.5, 0.25).
    val x = this.split(" ")[3]
    val y = this.split(" ")[4]

    ScreenCoordinate(x.toDouble(), y.toDouble())
} catch (e: Exception) {
    null
}

fun String.lastSplitParam(): String? = try {
    this.split(" ").lastOrNull()
} catch (t: Exception) {
    null
}

fun String.lastSplitParamDouble(): Double? = try {
    this.split(" ").lastOrNull()?.toDouble()
} catch (t: Exception) {
    null
}

fun String.gimbalModeFromIOT(): AutoflyGimbalMode? = try {
    val modeString = this.split(" ")[3].lowercase()
    AutoflyGimbalMode.entries.firstOrNull { it.name.lowercase() == modeString }
} catch (e: Exception) {
    null
}

// Expects "move a b c d" with four integer axes in -660..660
fun String.moveJoystickParams(): List<Int>? = runCatching {
    val parts = this.split(" ")
    // runCatching is inline, so this return exits moveJoystickParams itself with null.
    if (parts.size != 5 || parts.firstOrNull() != IotCommand.MOVE_JOYSTICK) return null

    // mapNotNull drops any token that is not an integer in range, so the size check rejects the
    // whole command: "move 0 700 0 0" gives null.
    parts.subList(1, parts.size)
        .mapNotNull { s ->
            s.toIntOrNull()?.takeIf { it in -660..660 }
        }
        .takeIf { it.size == 4 }
}.getOrNull()

fun String?.isMissionFinishActionCommand() = this?.startsWith(IotCommand.SET_MISSION_FINISH_ACTION) == true

fun String?.missionFinishAction(): BaseMissionFinishAction? {
    // The last token is compared case-insensitively with each entry's value; a null receiver or no
    // match gives null.
    val string = this?.lastSplitParam()?.trim()?.lowercase() ?: return null

    return BaseMissionFinishAction.entries.firstOrNull { it.value.lowercase() == string }
}
