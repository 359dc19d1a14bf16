/*
 * Build stand-in: the served aws-android-sdk-iot 2.15.2 (the newest served) reads the clock offset from
 * SDKGlobalConfiguration.getGlobalTimeOffset() as an int; the served aws-android-sdk-core 2.81.1 gives it
 * as a long. tools/iot-offset.py points that call here.
 */
package com.amazonaws

object IotGlobalTimeOffset {
    @JvmStatic
    fun getGlobalTimeOffset(): Int = SDKGlobalConfiguration.getGlobalTimeOffset().toInt()
}
