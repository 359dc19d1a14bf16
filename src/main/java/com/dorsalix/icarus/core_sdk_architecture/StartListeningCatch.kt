/*
 * Ignores a failure in a FlyingState flow and emits no replacement value.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.FlyingState
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<FlyingState>.startListeningCatch(e: Throwable) {}
