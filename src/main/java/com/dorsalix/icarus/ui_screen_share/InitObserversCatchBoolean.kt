package com.dorsalix.icarus.ui_screen_share

import kotlinx.coroutines.flow.FlowCollector

/**
 * No-op error handler for a Flow<Boolean>: the exception is swallowed and nothing is emitted.
 */
suspend fun FlowCollector<Boolean>.initObserversCatchBoolean(e: Throwable) {
}
