/*
 * Catch handler for a Boolean flow; it discards the throwable and emits nothing.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Boolean>.onActivityCreateBooleanCatch(it: Throwable) {
    // Errors are ignored.
}
