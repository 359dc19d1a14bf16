package com.dorsalix.icarus.core_common.app_events

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Coalesces bursts of UI/app events into a single, delayed emission.
 *
 * Keyed [debounce] delays are per-key and re-arm: every new call with the same key restarts
 * the delay and replaces the pending action, so only the last one fires after it goes quiet.
 * [coalesce] instead batches the pending count under a key and fires once with that count.
 *
 * Thread-safe: state is guarded by a lock and the scheduled work runs on provided
 * [CoroutineScope]. Cancel delayed work via [flush] (emit immediately) or [cancelAll]
 * (drop silently).
 */
class EventDebouncer(
    private val scopeProvider: () -> CoroutineScope,
) {
    companion object {
        /** Default quiet period for keyed [debounce]. */
        const val DEFAULT_DEBOUNCE_MS = 500L

        /** Default quiet period for [coalesce] (longer window batches more events). */
        const val DEFAULT_COALESCE_MS = 2000L
    }

    /**
     * Entry identity tells a scheduled coroutine whether it is still the current one for its key.
     */
    private class Pending(val emit: () -> Unit) {
        /**
         * The job is set after the entry is already in the map, outside the lock. If cancelAll or
         * flush runs in that gap, the identity check in schedule stops the late coroutine from
         * firing.
         */
        @Volatile
        var job: Job? = null
    }

    private val lock = Any()
    private val pending = mutableMapOf<String, Pending>()
    private val counts = mutableMapOf<String, Int>()

    private val handler = CoroutineExceptionHandler { _, _ ->
        // swallowed: a failure in a debounced action must not crash the scope
    }

    /**
     * Runs [action] once [delayMs] after the most recent call with the same [key].
     *
     * Each new call replaces the pending action for [key] (re-arming the delay), so rapid
     * events collapse: only the last action fires, after the stream has been quiet for
     * [delayMs].
     *
     * @param key coalescing bucket; events sharing a key share one delay
     * @param delayMs quiet period after the last event before firing
     * @param action the emission to perform when the delay elapses
     */
    fun debounce(
        key: String,
        delayMs: Long = DEFAULT_DEBOUNCE_MS,
        action: () -> Unit,
    ) {
        schedule(key, delayMs, action)
    }

    /**
     * Folds a burst into a single action carrying the event count.
     *
     * Each call increments a counter for [key] and re-arms a [quietMs] delay; once the
     * stream is quiet, [action] fires once with the total number of events in the burst.
     * Use this when the number of arrivals matters more than each one's payload.
     *
     * @param key coalescing bucket
     * @param quietMs quiet period after the last event before firing
     * @param action invoked with the number of events folded into the emission
     */
    fun coalesce(
        key: String,
        quietMs: Long = DEFAULT_COALESCE_MS,
        action: (count: Int) -> Unit,
    ) {
        synchronized(lock) {
            // The count is raised before rescheduling, so the replaced action's total carries into
            // the new one. Three calls within quietMs give one action(3).
            counts[key] = (counts[key] ?: 0) + 1
        }
        schedule(key, quietMs) {
            // Removing resets the next burst to zero. A null count means the counts were cleared,
            // and nothing fires.
            val count = synchronized(lock) { counts.remove(key) }
            if (count != null) action(count)
        }
    }

    /**
     * Emits every pending action immediately (in insertion order) and clears all state.
     */
    fun flush() {
        val pendingItems = synchronized(lock) {
            // The entries are taken and cleared under the lock but emitted outside it, so slow
            // actions don't block other callers.
            val items = pending.values.toList()
            pending.clear()
            items
        }
        pendingItems.forEach { entry ->
            entry.job?.cancel()
            entry.emit()
        }
        // Counts are cleared only after the emits, so coalesce actions flushed above still read
        // their totals.
        synchronized(lock) { counts.clear() }
    }

    /** Drops all pending work without emitting anything. */
    fun cancelAll() {
        val pendingItems = synchronized(lock) {
            val items = pending.values.toList()
            pending.clear()
            counts.clear()
            items
        }
        pendingItems.forEach { it.job?.cancel() }
    }

    private fun schedule(
        key: String,
        delayMs: Long,
        emit: () -> Unit,
    ) {
        val entry = Pending(emit)
        val replaced = synchronized(lock) { pending.put(key, entry) }
        // Cancelling the replaced job makes a burst re-arm the delay instead of firing every
        // earlier action.
        replaced?.job?.cancel()

        // The scope is fetched on every call, so each emission runs in whatever scope the provider
        // returns at that time.
        entry.job = scopeProvider().launch(handler) {
            delay(delayMs)
            val fire = synchronized(lock) {
                // Only the entry still mapped to the key fires. A replaced, flushed or cancelled
                // entry finds another entry or none.
                if (pending[key] === entry) {
                    pending.remove(key)
                    true
                } else {
                    false
                }
            }
            if (fire) entry.emit()
        }
    }
}
