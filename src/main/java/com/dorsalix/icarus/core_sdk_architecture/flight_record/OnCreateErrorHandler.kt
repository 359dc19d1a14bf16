/*
 * Error hook for a Boolean flow collector whose empty body emits nothing.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Boolean>.onCreateErrorHandler(e: Throwable) {
}
