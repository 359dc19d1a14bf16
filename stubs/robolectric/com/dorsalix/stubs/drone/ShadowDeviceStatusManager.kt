/*
 * Stand-in for the drone maker's DeviceStatusManager (dji.v5.manager.diagnostic), whose status codes
 * come from the aircraft through native code. The plain aircraft has no fault: its status is NORMAL
 * while it is connected (see Aircraft), else AIRCRAFT_DISCONNECT. A listener hears the current status
 * when it is added, as with the SDK.
 */
package com.dorsalix.stubs.drone

import dji.v5.manager.diagnostic.DJIDeviceStatus
import dji.v5.manager.diagnostic.DJIDeviceStatusChangeListener
import dji.v5.manager.diagnostic.DeviceStatusManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(DeviceStatusManager::class, isInAndroidSdk = false)
class ShadowDeviceStatusManager {
    private val listeners = ArrayList<DJIDeviceStatusChangeListener>()

    @Implementation
    fun __constructor__() = Unit

    @Implementation
    fun getCurrentDJIDeviceStatus(): DJIDeviceStatus =
        if (Aircraft.connected) DJIDeviceStatus.NORMAL else DJIDeviceStatus.AIRCRAFT_DISCONNECT

    @Implementation
    fun addDJIDeviceStatusChangeListener(listener: DJIDeviceStatusChangeListener) {
        if (listener in listeners) return
        listeners += listener
        val status = getCurrentDJIDeviceStatus()
        listener.onDeviceStatusUpdate(status, status)
    }

    @Implementation
    fun removeDJIDeviceStatusChangeListener(listener: DJIDeviceStatusChangeListener) {
        listeners -= listener
    }
}
