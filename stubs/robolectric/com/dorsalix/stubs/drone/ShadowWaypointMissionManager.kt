/*
 * Stand-in for the drone maker's WaypointMissionManager (dji.v5.manager.aircraft.waypoint3), which
 * sends a waypoint mission (KMZ file) to the aircraft through native code: the pushed file's path
 * joins the Aircraft state's uploaded missions. With no aircraft connected the push fails.
 */
package com.dorsalix.stubs.drone

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.DJICommonError
import dji.v5.manager.aircraft.waypoint3.WaypointMissionManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(WaypointMissionManager::class, isInAndroidSdk = false)
class ShadowWaypointMissionManager {

    @Implementation
    fun pushKMZFileToAircraft(path: String, callback: CommonCallbacks.CompletionCallbackWithProgress<Double>?) {
        if (!Aircraft.connected) return callback?.onFailure(DJICommonError.FACTORY.build(DJICommonError.DISCONNECTED)) ?: Unit
        Aircraft.uploadedMissions += path
        callback?.onProgressUpdate(100.0)
        callback?.onSuccess()
    }
}
