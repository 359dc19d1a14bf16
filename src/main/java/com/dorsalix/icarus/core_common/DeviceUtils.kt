/*
 * Reports whether the device looks like a remote controller by finding any listed keyword,
 * case-insensitively, in any of six build identity strings.
 */
package com.dorsalix.icarus.core_common

import android.os.Build

class DeviceUtils {
    companion object {

        fun isRC(): Boolean {
            // Substrings identifying a DJI remote controller in the build properties
            val rcKeywords = listOf("dji", "rm500", "rm510", "rm330", "pm430")

            return listOf(
                Build.MANUFACTURER,
                Build.BRAND,
                Build.MODEL,
                Build.DEVICE,
                Build.FINGERPRINT,
                Build.PRODUCT
            ).any { value -> rcKeywords.any { value.lowercase().contains(it) } }
        }
    }
}
