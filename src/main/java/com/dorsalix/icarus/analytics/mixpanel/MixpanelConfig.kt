package com.dorsalix.icarus.analytics.mixpanel

/**
 * Holds the configuration values required for Mixpanel initialization.
 */
object MixpanelConfig {
    /** Whether Mixpanel tracking is active. */
    var enabled: Boolean = false

    /** The Mixpanel project token. */
    var token: String = ""

    /** The application version name sent as a Mixpanel super property. */
    var appVersionName: String = ""

    /** The build environment name sent as a Mixpanel super property. */
    var environment: String = ""

    /** The store key sent as a Mixpanel super property. */
    var store: String = ""

    /** The app variant name sent as a Mixpanel super property. */
    var appVariant: String = ""
}
