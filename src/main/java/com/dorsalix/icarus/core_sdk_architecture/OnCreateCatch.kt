/*
 * Takes a flow failure and emits nothing; its shape fits the block that Flow.catch takes.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Boolean>.onCreateCatch(e: Throwable) {}
