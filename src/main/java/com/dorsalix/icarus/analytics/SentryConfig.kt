/*
 * Exposes needLogging through a getter that always returns true.
 */
package com.dorsalix.icarus.analytics

object SentryConfig {
    val needLogging : Boolean
        get() = true
}
