package com.dorsalix.icarus.core_common

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Emits Unit every period, first after one period, for as long as it is collected. Callers name
 * the period periodMs, timeMs, intervalMs or delayInMillis; each name defaults to the one before.
 */
fun repeatingFlow(
    periodMs: Long = 1_000L,
    timeMs: Long = periodMs,
    intervalMs: Long = timeMs,
    delayInMillis: Long = intervalMs,
): Flow<Unit> = flow {
    while (true) {
        delay(delayInMillis)
        emit(Unit)
    }
}
