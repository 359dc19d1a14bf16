/*
 * Thin wrappers over Sentry for events, breadcrumbs and exceptions, each doing nothing when
 * SentryConfig.needLogging is false. The shorter log overloads all end in the three-argument
 * log(throwable, message, tag).
 */
package com.dorsalix.icarus.analytics

import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.protocol.Message

object SentryLogger {
    @JvmStatic
    fun logEvent(message: String, tags: Map<String, String>? = null, extras: Map<String, Any>? = null) {
        if (!SentryConfig.needLogging) return
        // The event text is also added as a breadcrumb before the event is captured.
        log(message)
        val event = SentryEvent().apply {
            this.message = Message().apply { this.message = message }
            level = SentryLevel.INFO
            tags?.forEach { (key, value) -> setTag(key, value) }
            extras?.forEach { (key, value) -> setExtra(key, value) }
        }
        Sentry.captureEvent(event)
    }

    @JvmStatic
    fun log(throwable: Throwable? = null, message: String? = null, tag: String? = null) {
        if (SentryConfig.needLogging) {
            // A message becomes only a breadcrumb and a throwable becomes a captured exception;
            // with both null, nothing is sent.
            message?.let { Sentry.addBreadcrumb(it) }
            throwable?.let { Sentry.captureException(it) }
        }
    }

    @JvmStatic
    fun log(throwable: Throwable? = null) {
        if (!SentryConfig.needLogging) return
        log(throwable, null, null)
    }

    @JvmStatic
    fun log(message: String? = null) {
        if (!SentryConfig.needLogging) return
        log(null, message)
    }

    @JvmStatic
    fun log(error : String?, message: String?, tag: String?) {
        if (!SentryConfig.needLogging) return
        // The error string is wrapped in a new Throwable so it is captured as an exception. A null
        // message becomes the text "null", so log("x", null, null) captures Throwable("x") and
        // adds a "null" breadcrumb.
        log(Throwable(error), message.toString(), tag)
    }
}
