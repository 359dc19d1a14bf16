package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector

/**
 * Ignore error and emit nothing
 */
private suspend fun FlowCollector<Unit>.ignoreUnitFlowErrorAlt(error: Throwable) = Unit
