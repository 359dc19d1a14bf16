/*
 * Process-wide mutable freemium settings; the subscription sheet reads the post-upgrade URL.
 */
package com.dorsalix.icarus.ui_freemium

object FreemiumConfig {
    var isAutostart = false
    var URL_AFTER_UPGRADING_PACKAGE: String = ""
}
