/*
 * Holds app-wide settings as mutable singleton properties. appNameAutofly maps "djiv4" and "djiv5"
 * to their autofly names and returns any other appName unchanged.
 */
package com.dorsalix.icarus.core_sdk_architecture

object CoreConfig {
    var appCode: Int = 0

    var appName: String = ""
    val appNameAutofly: String
        get() {
            return if (appName == "djiv4") {
                "autoflyV4"
            } else if(appName == "djiv5") {
                "autoflyV5"
            } else {
                appName
            }
        }

    var isAutostart: Boolean = false

    var canConnectAutomatically: Boolean = false

    var SHARE_WATCHPAGE_URL: String = ""
}
