/*
 * Stand-in for com.cySdkyc.clx.Helper, the drone maker's loader that the Application calls
 * (feature_dji_sdk_v5/DJIStarter.kt) to unpack and load the SDK's native code for an Android device.
 * There is no such code to load here: the SDK's parts are the shadows beside this file.
 */
package com.dorsalix.stubs.drone

import android.app.Application
import com.cySdkyc.clx.Helper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Helper::class, isInAndroidSdk = false)
class ShadowHelper {
    companion object {
        @JvmStatic
        @Implementation
        fun install(application: Application) = Unit
    }
}
