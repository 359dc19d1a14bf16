/*
 * Stand-in for loading the served WebRTC library's native code (org.webrtc.NativeLibrary): the native
 * side is the shadows of this package (see Natives.kt), so the library counts as loaded once the app
 * initialises it, and not before.
 */
package com.dorsalix.stubs.webrtc

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.webrtc.NativeLibraryLoader

@Implements(className = "org.webrtc.NativeLibrary", isInAndroidSdk = false)
class ShadowNativeLibrary {
    companion object {
        @Volatile private var loaded = false

        @JvmStatic
        @Implementation
        fun initialize(loader: NativeLibraryLoader?, libraryName: String?) {
            loaded = true
        }

        @JvmStatic
        @Implementation
        fun isLoaded(): Boolean = loaded

        @JvmStatic
        @Resetter
        fun reset() {
            loaded = false
        }
    }
}
