/*
 * Stand-in for the drone maker's DeviceHealthManager (dji.v5.manager.diagnostic), whose reports come
 * from the aircraft through native code. The plain aircraft reports no health messages; listeners
 * are kept and told nothing.
 */
package com.dorsalix.stubs.drone

import dji.v5.manager.diagnostic.DJIDeviceHealthInfo
import dji.v5.manager.diagnostic.DJIDeviceHealthInfoChangeListener
import dji.v5.manager.diagnostic.DeviceHealthManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(DeviceHealthManager::class, isInAndroidSdk = false)
class ShadowDeviceHealthManager {
    private val listeners = ArrayList<DJIDeviceHealthInfoChangeListener>()

    @Implementation
    fun __constructor__() = Unit

    @Implementation
    fun addDJIDeviceHealthInfoChangeListener(listener: DJIDeviceHealthInfoChangeListener) {
        listeners += listener
    }

    @Implementation
    fun removeDJIDeviceHealthInfoChangeListener(listener: DJIDeviceHealthInfoChangeListener) {
        listeners -= listener
    }

    @Implementation
    fun getCurrentDJIDeviceHealthInfos(): List<DJIDeviceHealthInfo> = emptyList()
}
