/*
 * Runs the waypoint manager's startMission and stores whatever it returns in the shared reference,
 * for the caller to read later.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref

class StartMissionSuspendBody(
    private val result: Ref.ObjectRef<Any?>,
    private val manager: AutoflyBaseMissionsManager
) {
    suspend operator fun invoke() {
        manager.waypointManager.startMission().let { errors ->
            result.element = errors
        }
    }
}
