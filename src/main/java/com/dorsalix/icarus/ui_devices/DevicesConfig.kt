package com.dorsalix.icarus.ui_devices

/**
 * Global settings of the devices screen, set by the app at start like LoginFlowConfig and
 * FreemiumConfig.
 */
object DevicesConfig {
    var isAutostart = false

    /** Offers the in-app updater on Android 11 and later too. */
    var isUnleash = false

    var appVersion: String = ""
}
