/*
 * Runs the waypoint manager's stopMission and stores whatever it returns in the shared reference,
 * for the caller to read later.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref

class StopMissionSuspendBody(
    private val result: Ref.ObjectRef<Any?>,
    private val manager: AutoflyBaseMissionsManager
) {
    suspend operator fun invoke() {
        manager.waypointManager.stopMission().let { errors ->
            result.element = errors
        }
    }
}
