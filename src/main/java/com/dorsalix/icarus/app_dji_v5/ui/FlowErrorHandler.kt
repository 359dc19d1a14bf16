package com.dorsalix.icarus.app_dji_v5.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * The catch block of the flight screen's flow collections: the error is dropped and nothing is
 * emitted, so collection just ends until the lifecycle restarts it.
 */
internal class FlowErrorHandler : suspend (FlowCollector<Any?>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, e: Throwable) {
    }
}
