/*
 * Stand-in for the drone maker's CameraStreamManager (dji.v5.manager.datacenter.camera), which learns
 * the aircraft's cameras from its video links through native code: the plain aircraft, once
 * connected, has one camera, the main one (LEFT_OR_MAIN), told to a listener as it is added and again
 * each time the aircraft links or unlinks. Its video is the grey image a test gives the aircraft
 * (Aircraft.cameraImage): while a frame listener is added and the aircraft connected, the stream hands
 * it that image twenty times a second as a 4:2:0 YUV frame (the brightness, then neutral colour); with
 * no image, no frames come.
 */
package com.dorsalix.stubs.drone

import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.common.callback.CommonCallbacks
import dji.v5.manager.datacenter.camera.CameraStreamManager
import dji.v5.manager.interfaces.ICameraStreamManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(CameraStreamManager::class, isInAndroidSdk = false)
class ShadowCameraStreamManager {
    private val onLink = HashMap<ICameraStreamManager.AvailableCameraUpdatedListener, CommonCallbacks.KeyListener<Boolean>>()

    private val frameListeners = ConcurrentHashMap<ICameraStreamManager.CameraFrameListener, ScheduledFuture<*>>()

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

    @Implementation
    fun addFrameListener(
        camera: ComponentIndexType,
        format: ICameraStreamManager.FrameFormat,
        listener: ICameraStreamManager.CameraFrameListener,
    ) {
        frameListeners[listener] = video.scheduleWithFixedDelay({
            val image = Aircraft.cameraImage
            if (Aircraft.connected && image != null) {
                val frame = image.luma.copyOf(image.width * image.height * 3 / 2)
                frame.fill(128.toByte(), image.luma.size, frame.size)
                // a listener's failure loses that frame, not the video
                runCatching { listener.onFrame(frame, 0, frame.size, image.width, image.height, format) }
            }
        }, 0, 50, TimeUnit.MILLISECONDS)
    }

    @Implementation
    fun removeFrameListener(listener: ICameraStreamManager.CameraFrameListener) {
        frameListeners.remove(listener)?.cancel(false)
    }

    private fun cameras() = if (Aircraft.connected) mutableListOf(ComponentIndexType.LEFT_OR_MAIN) else mutableListOf()

    companion object {
        private val video = Executors.newSingleThreadScheduledExecutor { Thread(it, "camera stream").apply { isDaemon = true } }
    }
}
