package com.dorsalix.icarus.core_streaming

/**
 * Configuration for the streaming application.
 * This object holds various configuration settings related to streaming.
 * It is used to determine whether autostart is enabled based on the app version.
 */
object StreamingConfig {
    /**
     * Global and writable; only the exact value "autostart" turns isAutostart on, and any other
     * string leaves it off.
     */
    var appVersion: String = "djiv5"
    /**
     * Indicates whether autostart is enabled based on the app version.
     * If the app version is "autostart", autostart is enabled.
     * If the app version is "djiv5", autostart is disabled.
     *
     * @return true if autostart is enabled, false otherwise.
     */
    val isAutostart: Boolean get() = appVersion == "autostart"
}
