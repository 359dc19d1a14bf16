/*
 * Wraps a Mixpanel client that exists only after initialize succeeds. Until then, track buffers up
 * to 100 events with their capture time in seconds, drops the oldest on overflow, and initialize
 * replays them with an explicit "time" property. Super-property, identify, reset and flush calls
 * do nothing while the client is null. One lock guards both the buffer and the publishing of the
 * client, and the volatile field serves the unlocked readers. Events are buffered only while
 * MixpanelConfig.enabled is true.
 */
package com.dorsalix.icarus.analytics.mixpanel

import android.app.Application
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject
import timber.log.Timber

class MixpanelAnalyticsTracker(
    private val context: Application,
) {
    private val lock = Any()

    /** Events buffered while [mixpanel] is null; replayed in [initialize]. */
    private val pending = ArrayDeque<Triple<MixpanelEvent, Map<String, Any?>, Long>>()

    @Volatile
    private var mixpanel: MixpanelAPI? = null

    fun initialize() {
        if (!MixpanelConfig.enabled) {
            Timber.tag(TAG).d("Mixpanel is disabled, skipping initialization")
            return
        }

        val token = MixpanelConfig.token
        if (token.isBlank()) {
            Timber.tag(TAG).w("Mixpanel token is empty, skipping initialization")
            return
        }

        val instance = MixpanelAPI.getInstance(
            context,
            token,
            true,
        )
        // These super properties attach to every later event, and blank config values are left out
        // rather than sent as empty strings.
        val baseSuperProperties = JSONObject()
            .put("app_source", APP_SOURCE)
        baseSuperProperties.putIfNotBlank("app_version_name", MixpanelConfig.appVersionName)
        baseSuperProperties.putIfNotBlank("environment", MixpanelConfig.environment)
        baseSuperProperties.putIfNotBlank("store", MixpanelConfig.store)
        baseSuperProperties.putIfNotBlank("app_variant", MixpanelConfig.appVariant)
        instance.registerSuperProperties(baseSuperProperties)

        // Publishing the instance and draining the buffer in one locked step means a concurrent
        // track call either lands in this snapshot or goes straight to the instance, so no event
        // is stranded.
        val toReplay = synchronized(lock) {
            mixpanel = instance
            val buffered = pending.toList()
            pending.clear()
            buffered
        }
        Timber.tag(TAG).d("Mixpanel initialized")
        // Each replayed event keeps its original capture time rather than the replay time.
        toReplay.forEach { (event, properties, timestamp) ->
            instance.track(event.eventName, timestamp.toEventProperties(properties))
        }
        if (toReplay.isNotEmpty()) {
            Timber.tag(TAG).d("Replayed ${toReplay.size} buffered events")
        }
    }

    fun registerSuperProperty(
        key: String,
        value: Any?,
    ) {
        // A null value unregisters the key instead of storing null.
        val instance = mixpanel ?: return
        if (value == null) {
            instance.unregisterSuperProperty(key)
        } else {
            instance.registerSuperProperties(JSONObject().put(key, value))
        }
    }

    /**
     * Null entries are unregistered one by one, while the rest are registered as one batch, which
     * is skipped when every value was null.
     */
    fun registerSuperProperties(properties: Map<String, Any?>) {
        val instance = mixpanel ?: return
        val json = JSONObject()
        properties.forEach { (key, value) ->
            if (value == null) {
                instance.unregisterSuperProperty(key)
            } else {
                json.put(key, value)
            }
        }
        if (json.length() > 0) {
            instance.registerSuperProperties(json)
        }
    }

    fun identify(
        userId: String,
        properties: Map<String, Any?> = emptyMap(),
    ) {
        // Profile properties go to the people profile with nulls dropped, so {"plan" to "pro",
        // "age" to null} sets only "plan".
        val instance = mixpanel ?: return
        instance.identify(userId)
        if (properties.isNotEmpty()) {
            val json = JSONObject()
            properties.forEach { (key, value) ->
                if (value != null) {
                    json.put(key, value)
                }
            }
            instance.people.set(json)
        }
        Timber.tag(TAG).d("Identified user")
    }

    fun track(
        event: MixpanelEvent,
        properties: Map<String, Any?> = emptyMap(),
    ) {
        // Deciding whether to buffer happens under the lock so it can't interleave with the drain
        // in initialize. When disabled, events are discarded, and with 100 already queued the
        // 101st evicts the oldest.
        val instance = synchronized(lock) {
            mixpanel ?: run {
                if (!MixpanelConfig.enabled) return

                if (pending.size >= PENDING_LIMIT) {
                    pending.removeFirst()
                }
                pending.addLast(Triple(event, properties, System.currentTimeMillis() / 1000))
                return
            }
        }

        instance.track(event.eventName, properties.toEventProperties())
        Timber.tag(TAG).d("Tracked: ${event.eventName}")
    }

    fun reset() {
        mixpanel?.reset()
        Timber.tag(TAG).d("Mixpanel reset")
    }

    fun flush() {
        mixpanel?.flush()
    }

    /**
     * An empty map yields null, so no properties object is sent, and null values are skipped.
     */
    private fun Map<String, Any?>.toEventProperties(): JSONObject? {
        if (isEmpty()) {
            return null
        }

        return JSONObject().apply {
            this@toEventProperties.forEach { (key, value) ->
                if (value != null) {
                    put(key, value)
                }
            }
        }
    }

    /**
     * The receiver is the buffered capture time, and it is put after the user properties so it
     * overrides any caller-supplied "time" key.
     */
    private fun Long.toEventProperties(properties: Map<String, Any?>): JSONObject {
        return JSONObject().apply {
            properties.forEach { (key, value) ->
                if (value != null) {
                    put(key, value)
                }
            }
            put("time", this@toEventProperties)
        }
    }

    private fun JSONObject.putIfNotBlank(
        key: String,
        value: String,
    ) {
        if (value.isNotBlank()) {
            put(key, value)
        }
    }

    companion object {
        private const val TAG = "MixpanelTracker"
        private const val APP_SOURCE = "autofly"
        private const val PENDING_LIMIT = 100
    }
}
