/*
 * Stand-in for the drone maker's CameraStreamManager (dji.v5.manager.datacenter.camera), which learns
 * the aircraft's cameras from its video links through native code: the plain aircraft, once
 * connected, has one camera, the main one (LEFT_OR_MAIN), told to a listener as it is added and again
 * each time the aircraft links or unlinks. There is no video here, so no frames come.
 */
package com.dorsalix.stubs.drone

import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.common.callback.CommonCallbacks
import dji.v5.manager.datacenter.camera.CameraStreamManager
import dji.v5.manager.interfaces.ICameraStreamManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(CameraStreamManager::class, isInAndroidSdk = false)
class ShadowCameraStreamManager {
    private val onLink = HashMap<ICameraStreamManager.AvailableCameraUpdatedListener, CommonCallbacks.KeyListener<Boolean>>()

    @Implementation
    fun addAvailableCameraUpdatedListener(listener: ICameraStreamManager.AvailableCameraUpdatedListener) {
        listener.onAvailableCameraUpdated(cameras())
        val told = CommonCallbacks.KeyListener<Boolean> { _, _ -> listener.onAvailableCameraUpdated(cameras()) }
        onLink[listener] = told
        Aircraft.listen(KeyTools.createKey(ProductKey.KeyConnection), told, told)
    }

    @Implementation
    fun removeAvailableCameraUpdatedListener(listener: ICameraStreamManager.AvailableCameraUpdatedListener) {
        onLink.remove(listener)?.let { Aircraft.cancelListen(null, it) }
    }

    private fun cameras() = if (Aircraft.connected) mutableListOf(ComponentIndexType.LEFT_OR_MAIN) else mutableListOf()
}
