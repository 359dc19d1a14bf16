/*
 * Inverts a mission-finished flag: false gives true, so the result is true while the mission is
 * unfinished.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

internal class MissionFinishedNegation {
    suspend operator fun invoke(isMissionFinished: Boolean):Boolean =
        !isMissionFinished
}
