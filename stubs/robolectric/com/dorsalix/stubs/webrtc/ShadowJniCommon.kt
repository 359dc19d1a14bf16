/*
 * Stand-in for the served WebRTC library's JniCommon natives (see Natives.kt): the counted references
 * behind native handles, and direct buffers for frames.
 */
package com.dorsalix.stubs.webrtc

import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.webrtc.JniCommon

@Implements(JniCommon::class, isInAndroidSdk = false)
class ShadowJniCommon {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeAddRef(handle: Long) = Natives.addRef(handle)

        @JvmStatic
        @Implementation
        fun nativeReleaseRef(handle: Long) = Natives.release(handle)

        @JvmStatic
        @Implementation
        fun nativeAllocateByteBuffer(size: Int): ByteBuffer = ByteBuffer.allocateDirect(size)

        @JvmStatic
        @Implementation
        fun nativeFreeByteBuffer(buffer: ByteBuffer) = Unit
    }
}
