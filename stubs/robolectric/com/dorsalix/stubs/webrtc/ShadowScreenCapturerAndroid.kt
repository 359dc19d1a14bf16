/*
 * Stand-in for the device's screen projection as the served WebRTC ScreenCapturerAndroid uses it: the
 * system's MediaProjection and its virtual display, which Robolectric has not. Starting, resizing and
 * stopping the capture work on the capturer's surface texture helper as the library does, with the
 * permission result the user gave; no screen is drawn into it here, so the frames are the ones the
 * capturer is handed (the app's keep-alive frames), passed to its observer by the library's onFrame.
 */
package com.dorsalix.stubs.webrtc

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.webrtc.CapturerObserver
import org.webrtc.ScreenCapturerAndroid
import org.webrtc.SurfaceTextureHelper
import org.webrtc.ThreadUtils

@Implements(ScreenCapturerAndroid::class, isInAndroidSdk = false)
class ShadowScreenCapturerAndroid {
    @RealObject
    private lateinit var real: ScreenCapturerAndroid

    private val helper: SurfaceTextureHelper get() = ReflectionHelpers.getField(real, "surfaceTextureHelper")
    private val observer: CapturerObserver get() = ReflectionHelpers.getField(real, "capturerObserver")

    private fun checkNotDisposed() = check(!ReflectionHelpers.getField<Boolean>(real, "isDisposed")) { "capturer is disposed." }

    @Implementation
    fun startCapture(width: Int, height: Int, ignoredFramerate: Int) = synchronized(real) {
        checkNotDisposed()
        resize(width, height)
        observer.onCapturerStarted(true)
        helper.startListening(real)
    }

    @Implementation
    fun changeCaptureFormat(width: Int, height: Int, ignoredFramerate: Int) = synchronized(real) {
        checkNotDisposed()
        resize(width, height)
    }

    @Implementation
    fun stopCapture() = synchronized(real) {
        checkNotDisposed()
        ThreadUtils.invokeAtFrontUninterruptibly(helper.handler) {
            helper.stopListening()
            observer.onCapturerStopped()
        }
    }

    private fun resize(width: Int, height: Int) {
        ReflectionHelpers.setField(real, "width", width)
        ReflectionHelpers.setField(real, "height", height)
        helper.setTextureSize(width, height)
    }
}
