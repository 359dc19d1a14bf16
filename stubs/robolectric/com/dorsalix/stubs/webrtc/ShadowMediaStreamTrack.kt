/*
 * Stand-in for the native methods of the served WebRTC MediaStreamTrack (see Natives.kt): a track's id,
 * kind and enabled flag.
 */
package com.dorsalix.stubs.webrtc

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.webrtc.MediaStreamTrack

@Implements(MediaStreamTrack::class, isInAndroidSdk = false)
class ShadowMediaStreamTrack {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeGetId(track: Long): String = Natives.get<NativeTrack>(track).id

        @JvmStatic
        @Implementation
        fun nativeGetKind(track: Long): String = Natives.get<NativeTrack>(track).kind

        @JvmStatic
        @Implementation
        fun nativeSetEnabled(track: Long, enabled: Boolean): Boolean {
            Natives.get<NativeTrack>(track).enabled = enabled
            return true
        }
    }
}
