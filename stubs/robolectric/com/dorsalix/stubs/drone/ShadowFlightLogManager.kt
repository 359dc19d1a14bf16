/*
 * Stand-in for the drone maker's FlightLogManager (dji.v5.manager.aircraft.flightrecord), whose
 * folder of the aircraft's flight records is kept by native code: here it is the app's own
 * files/FlightRecord folder, made when asked for, holding what the user puts there.
 */
package com.dorsalix.stubs.drone

import dji.v5.manager.aircraft.flightrecord.FlightLogManager
import dji.v5.utils.common.ContextUtil
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(FlightLogManager::class, isInAndroidSdk = false)
class ShadowFlightLogManager {

    @Implementation
    fun getFlightRecordPath(): String = File(ContextUtil.getContext().filesDir, "FlightRecord").apply { mkdirs() }.path
}
