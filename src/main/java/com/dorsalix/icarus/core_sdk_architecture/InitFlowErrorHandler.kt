/*
 * Takes a collector and an error, then does nothing: nothing is emitted or rethrown.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.flow.FlowCollector

private class InitFlowErrorHandler {
  suspend inline operator fun invoke(collector : FlowCollector<Any?>, e : Throwable) {
    /* no-op */
  }
}
