/*
 * Takes a collector and an error and returns without emitting or rethrowing.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.flow.FlowCollector

internal class StartListenersErrorHandler {

    suspend operator fun invoke(collector: FlowCollector<Unit>, e: Throwable) {}

}
