package com.dorsalix.icarus.ui_login_flow

/**
 * Global mutable settings; LandingFragment reads appVersion and isAutostart in onViewCreated, so
 * set them before that.
 */
object LoginFlowConfig {
    var isAutostart = false

    var DEBUG = false
    var FLAVOR = ""
    var SIGN_UP_URL = ""
    var SIGN_UP_FLOW_URL_AFTER_REGISTER: String = ""
    var appVersion: String = ""
        // Versions containing "cloud" are shortened to the part before the first '-'
        set(value) {
            // Example: "2.4.1-cloud" becomes "2.4.1"; a "cloud" value without '-' is kept whole.
            field = if (value.contains("cloud")) value.substringBefore("-") else value
        }
}
